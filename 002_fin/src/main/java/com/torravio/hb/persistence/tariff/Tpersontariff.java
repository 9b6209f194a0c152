package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario por persona: cobro por porcentaje, tasa o comando para un rango de montos.
 */
@Entity
public class Tpersontariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the id and the amount range are declared here; the rest comes from Ttariffvalues.
	 */
	@EmbeddedId
	private TpersontariffKey pk;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tpersontariff() {
	}
}
