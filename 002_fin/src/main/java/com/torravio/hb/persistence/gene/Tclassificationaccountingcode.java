package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable que reemplaza el comodin CC segun la clasificacion contable.
 */
@Entity
public class Tclassificationaccountingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by subsistema and clasificacion, so there is one code per pair.
	 */
	@EmbeddedId
	private TclassificationaccountingcodeKey pk;

	private String codigocontable;

	public Tclassificationaccountingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
