/*
 * Maps one amount-range row of a per-product tariff. Its charge columns come from Ttariffvalues,
 * and JPA reads the fields directly because @EmbeddedId is placed on a field.
 */
package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario por producto, para un rango de montos.
 */
@Entity
public class Tproducttariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TproducttariffKey pk;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tproducttariff() {
	}

	public BigDecimal getMontominimo() {
		return montominimo;
	}

	public BigDecimal getMontomaximo() {
		return montomaximo;
	}
}
