/*
 * Read-only view of an item line's accounting code, keyed by company and line; the persistence
 * provider fills both fields through field access.
 */
package com.torravio.hb.persistence.inventory.LiLa;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de una linea de item (comodin LL).
 */
@Entity
public class TlineItemLedAcc implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TlineItemLedAccKey pk;

	private String codigocontable;

	public TlineItemLedAcc() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
