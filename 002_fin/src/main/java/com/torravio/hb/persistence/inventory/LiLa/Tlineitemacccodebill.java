package com.torravio.hb.persistence.inventory.LiLa;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de venta de una linea de item (comodin LV).
 */
@Entity
public class Tlineitemacccodebill implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TlineitemacccodebillKey pk;

	/**
	 * The key allows one sale code per company and item line, with no second row for the same
	 * pair.
	 */
	private String codigocontable;

	public Tlineitemacccodebill() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
