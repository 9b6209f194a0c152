package com.torravio.hb.persistence.wildcard;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de liquidacion de una sucursal y oficina (comodin PV).
 */
@Entity
public class Tbranchofficeliquidationaccounts implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key has no setter. Only codigocontable has a getter; both fields are filled from the row
	 * by company, branch and office.
	 */
	@EmbeddedId
	private TbranchofficeliquidationaccountsKey pk;

	private String codigocontable;

	public Tbranchofficeliquidationaccounts() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
