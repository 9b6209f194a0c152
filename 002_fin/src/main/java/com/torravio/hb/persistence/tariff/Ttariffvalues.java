/*
 * Supplies the shared charge columns of tariff entities through @MappedSuperclass. A subclass such
 * as Tproducttariff stores these columns in its own table and exposes them through the
 * AbstractTariff getters overridden here.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import com.torravio.common.financial.tariff.AbstractTariff;

/**
 * Columnas comunes de los tarifarios: moneda, comando de calculo, porcentaje, tasa, valor
 * adicional y cobros minimo y maximo.
 */
@MappedSuperclass
public abstract class Ttariffvalues implements Serializable, AbstractTariff {

	private static final long serialVersionUID = 1L;

	private String cmoneda;

	private String comando;

	/**
	 * Precision 19 with scale 6 leaves 13 integer digits for porcentaje and tasa when the schema
	 * is generated. The other amounts use the provider's default sizing.
	 */
	@Column(precision = 19, scale = 6)
	private BigDecimal porcentaje;

	@Column(precision = 19, scale = 6)
	private BigDecimal tasa;

	private BigDecimal valoradicional;

	private BigDecimal cobrominimo;

	private BigDecimal cobromaximo;

	@Override
	public String getCmoneda() {
		return cmoneda;
	}

	@Override
	public String getComando() {
		return comando;
	}

	@Override
	public BigDecimal getPorcentaje() {
		return porcentaje;
	}

	@Override
	public BigDecimal getTasa() {
		return tasa;
	}

	@Override
	public BigDecimal getValoradicional() {
		return valoradicional;
	}

	@Override
	public BigDecimal getCobrominimo() {
		return cobrominimo;
	}

	@Override
	public BigDecimal getCobromaximo() {
		return cobromaximo;
	}
}
