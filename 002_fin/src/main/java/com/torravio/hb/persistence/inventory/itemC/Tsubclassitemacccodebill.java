package com.torravio.hb.persistence.inventory.itemC;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de venta de una subclase de item (comodin SC).
 */
@Entity
public class Tsubclassitemacccodebill implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TsubclassitemacccodebillKey pk;

	/**
	 * The sale code is at subclass level. The key carries line, class and subclass, so the same
	 * subclass under another class is a different row.
	 */
	private String codigocontable;

	public Tsubclassitemacccodebill() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
