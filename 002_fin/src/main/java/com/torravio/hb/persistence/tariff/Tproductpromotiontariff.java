package com.torravio.hb.persistence.tariff;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario de promocion por producto, vigente hasta fvigenciahasta, para un rango de montos.
 */
@Entity
public class Tproductpromotiontariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TproductpromotiontariffKey pk;

	/**
	 * The amount range is outside the key, so each promotion key row holds one range.
	 */
	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tproductpromotiontariff() {
	}
}
