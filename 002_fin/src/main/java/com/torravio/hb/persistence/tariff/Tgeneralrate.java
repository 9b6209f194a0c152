/*
 * General rate entity whose four bounds are read through plain getters; this class stores
 * plazominimo, plazomaximo, montominimo and montomaximo without comparing them.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tasa general para un rango de plazos y de montos.
 */
@Entity
public class Tgeneralrate implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TgeneralrateKey pk;

	/**
	 * The bounds are boxed, so a getter returns null rather than 0 for a missing value.
	 */
	private Integer plazominimo;

	private Integer plazomaximo;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	public Tgeneralrate() {
	}

	public Integer getPlazominimo() {
		return plazominimo;
	}

	public Integer getPlazomaximo() {
		return plazomaximo;
	}

	public BigDecimal getMontominimo() {
		return montominimo;
	}

	public BigDecimal getMontomaximo() {
		return montomaximo;
	}
}
