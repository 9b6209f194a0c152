package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario general por codigo de tarifario, para un rango de montos.
 */
@Entity
public class Tgeneraltariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TgeneraltariffKey pk;

	/**
	 * The amount range is outside the key, so one key row covers exactly one range.
	 */
	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tgeneraltariff() {
	}

	public BigDecimal getMontominimo() {
		return montominimo;
	}

	public BigDecimal getMontomaximo() {
		return montomaximo;
	}
}
