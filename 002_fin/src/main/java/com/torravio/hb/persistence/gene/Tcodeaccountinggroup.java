package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Codigo contable de una agrupacion contable (la clave es el codigo de la agrupacion).
 */
@Entity
public class Tcodeaccountinggroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the plain String code of the agrupacion, so lookups pass the code directly rather
	 * than a key object.
	 */
	@Id
	private String pk;

	private String codigocontable;

	private String usacache;

	public Tcodeaccountinggroup() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}

	public String getUsacache() {
		return usacache;
	}
}
