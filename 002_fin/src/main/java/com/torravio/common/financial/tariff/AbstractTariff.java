package com.torravio.common.financial.tariff;

import java.math.BigDecimal;

/**
 * Datos comunes de un tarifario (persona, oficina, sucursal, general, producto, promocion o
 * cuenta): moneda, comando, porcentaje o tasa, valor adicional y cobros minimo y maximo.
 */
public interface AbstractTariff {

	String getCmoneda();

	String getComando();

	/**
	 * Values are BigDecimal so rates and amounts keep their exact decimals.
	 */
	BigDecimal getPorcentaje();

	BigDecimal getTasa();

	BigDecimal getValoradicional();

	BigDecimal getCobrominimo();

	BigDecimal getCobromaximo();
}
