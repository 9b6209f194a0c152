/*
 * Office tariff entity, shaped like Tbranchtariff but keyed by TofficetariffKey, which adds
 * coficina; montominimo and montomaximo are exposed through getters.
 */
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario por oficina, para un rango de montos.
 */
@Entity
public class Tofficetariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TofficetariffKey pk;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tofficetariff() {
	}

	public BigDecimal getMontominimo() {
		return montominimo;
	}

	public BigDecimal getMontomaximo() {
		return montomaximo;
	}
}
