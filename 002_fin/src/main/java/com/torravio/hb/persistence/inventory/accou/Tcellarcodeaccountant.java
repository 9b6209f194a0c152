/*
 * Maps a company's warehouse to its accounting code; the provider fills the key, and only
 * codigocontable is exposed to callers.
 */
package com.torravio.hb.persistence.inventory.accou;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de una bodega (comodin CB).
 */
@Entity
public class Tcellarcodeaccountant implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcellarcodeaccountantKey pk;

	private String codigocontable;

	public Tcellarcodeaccountant() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
