package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Categoria y grupo de balance definidos para un subsistema (TGRUPOCATEGORIASUBSISTEMA).
 */
@Entity
@Table(name = "TGRUPOCATEGORIASUBSISTEMA")
public class Tsubsystemcategorygroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no column besides the key, so a row exists or not for each combination of
	 * categoria, grupo, subsistema, compania and fhasta.
	 */
	@EmbeddedId
	private TsubsystemcategorygroupKey pk;

	public Tsubsystemcategorygroup() {
	}
}
