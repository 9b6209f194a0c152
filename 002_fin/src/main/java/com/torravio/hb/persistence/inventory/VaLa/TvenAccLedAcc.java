/*
 * Holds the accounting code for a supplier type within a company; the provider sets
 * codigocontable, and the class offers it read-only.
 */
package com.torravio.hb.persistence.inventory.VaLa;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de un tipo de proveedor (comodin CP).
 */
@Entity
public class TvenAccLedAcc implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TvenAccLedAccKey pk;

	private String codigocontable;

	public TvenAccLedAcc() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
