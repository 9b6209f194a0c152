/*
 * Per-account tariff entity whose own field is only the embedded TaccounttariffKey; all other
 * state is inherited from Ttariffvalues.
 */
package com.torravio.hb.persistence.tariff;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tarifario propio de una cuenta.
 */
@Entity
public class Taccounttariff extends Ttariffvalues {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccounttariffKey pk;

	public Taccounttariff() {
	}
}
