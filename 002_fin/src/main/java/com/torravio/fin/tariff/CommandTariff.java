package com.torravio.fin.tariff;

import com.torravio.common.financial.tariff.AbstractTariff;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;

/**
 * Calculo propio de una tarifa cuyo tarifario nombra un comando; reemplaza el calculo por
 * porcentaje o tasa. Tariff aplica despues los cobros minimo y maximo y la moneda.
 */
public interface CommandTariff {

	/**
	 * @param pTariff tarifario encontrado
	 * @param pAccount cuenta, o null si la tarifa no es de una cuenta
	 * @param pBaseamount monto base
	 * @param pPrecision decimales del resultado
	 * @param pTerm plazo en dias, o null
	 * @return valor de la tarifa
	 */
	public BigDecimal calculate(AbstractTariff pTariff, Taccount pAccount, BigDecimal pBaseamount, Integer pPrecision,
			Integer pTerm) throws Exception;
}
