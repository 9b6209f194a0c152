package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

import com.torravio.common.financial.tariff.AbstractTariff;

/**
 * Tarifario por oficina, para un rango de montos.
 */
@Entity
public class Tofficetariff implements Serializable, AbstractTariff {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TofficetariffKey pk;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	private String cmoneda;

	private String comando;

	private BigDecimal porcentaje;

	private BigDecimal tasa;

	private BigDecimal valoradicional;

	private BigDecimal cobrominimo;

	private BigDecimal cobromaximo;

	public Tofficetariff() {
	}

	public TofficetariffKey getPk() {
		return pk;
	}

	public BigDecimal getMontominimo() {
		return montominimo;
	}

	public BigDecimal getMontomaximo() {
		return montomaximo;
	}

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
