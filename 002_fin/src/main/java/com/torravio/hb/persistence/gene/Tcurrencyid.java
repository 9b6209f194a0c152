package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Moneda (la clave es el codigo de la moneda) con su numero de decimales.
 */
@Entity
public class Tcurrencyid implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String pk;

	/**
	 * This is an Integer, so it is null when the column is null, and unboxing it then throws.
	 */
	private Integer numerodecimales;

	public Tcurrencyid() {
	}

	public Integer getNumerodecimales() {
		return numerodecimales;
	}
}
