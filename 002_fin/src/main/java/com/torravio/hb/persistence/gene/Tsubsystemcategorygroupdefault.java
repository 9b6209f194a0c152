package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Categoria y grupo de balance de mora de una categoria de un subsistema.
 */
@Entity
public class Tsubsystemcategorygroupdefault implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TsubsystemcategorygroupdefaultKey pk;

	/**
	 * These are separate from the key's categoria_mora and cgrupobalance_mora; the row links one
	 * pair to the other.
	 */
	private String categoria;

	private String cgrupobalance;

	public Tsubsystemcategorygroupdefault() {
	}
}
