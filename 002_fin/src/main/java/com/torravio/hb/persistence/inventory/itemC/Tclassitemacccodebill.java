package com.torravio.hb.persistence.inventory.itemC;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de venta de una clase de item (comodin CV).
 */
@Entity
public class Tclassitemacccodebill implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TclassitemacccodebillKey pk;

	/**
	 * The sale code is at class level. The key includes the line, so the same class code under two
	 * lines holds two separate codes.
	 */
	private String codigocontable;

	public Tclassitemacccodebill() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
