package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Codigo contable de un activo fijo; la clave es el codigo del activo fijo.
 */
@Entity
public class Tfixedassetsaccountingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a single String key, not an embedded key object, so lookups take the fixed asset
	 * code directly.
	 */
	@Id
	private String pk;

	private String codigocontable;

	public Tfixedassetsaccountingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
