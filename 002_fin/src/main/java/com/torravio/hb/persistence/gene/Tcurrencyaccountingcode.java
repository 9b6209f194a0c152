package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Codigo contable de una moneda (la clave es el codigo de la moneda).
 */
@Entity
public class Tcurrencyaccountingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the currency code as a String, so lookups pass the code itself.
	 */
	@Id
	private String pk;

	private String codigocontable;

	public Tcurrencyaccountingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
