/*
 * Product rate entity: plazominimo through montomaximo bound the row, and ctasareferencial,
 * relacionmatematica and margen describe the rate, all read through getters with no setters in
 * this class.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tasa por producto para un rango de plazos y de montos: tasa referencial, relacion matematica
 * (+, - o %) y margen.
 */
@Entity
public class Tproductratetariff implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TproductratetariffKey pk;

	private Integer plazominimo;

	private Integer plazomaximo;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	/**
	 * cfrecuencia is boxed, so a missing value reads as null.
	 */
	private Integer cfrecuencia;

	private String ctasareferencial;

	private String relacionmatematica;

	/**
	 * Precision 19 with scale 6 leaves 13 digits before the point, so a value such as
	 * 1234567890123.123456 fits; it shapes the column JPA generates.
	 */
	@Column(precision = 19, scale = 6)
	private BigDecimal margen;

	public Tproductratetariff() {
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

	public Integer getCfrecuencia() {
		return cfrecuencia;
	}

	public String getCtasareferencial() {
		return ctasareferencial;
	}

	public String getRelacionmatematica() {
		return relacionmatematica;
	}

	public BigDecimal getMargen() {
		return margen;
	}
}
