/*
 * Branch tariff entity: the key selects branch and transaction, and montominimo and montomaximo,
 * exposed by getters, bound its amounts; BigDecimal being immutable, returning them shares no
 * mutable state.
 */
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario por sucursal, para un rango de montos.
 */
@Entity
public class Tbranchtariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TbranchtariffKey pk;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tbranchtariff() {
	}

	public BigDecimal getMontominimo() {
		return montominimo;
	}

	public BigDecimal getMontomaximo() {
		return montomaximo;
	}
}
