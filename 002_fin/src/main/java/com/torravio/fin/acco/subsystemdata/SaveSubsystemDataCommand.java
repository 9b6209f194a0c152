package com.torravio.fin.acco.subsystemdata;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;

/**
 * Datos propios de un subsistema para las cuentas que mueve una transaccion: se cargan antes de
 * grabar (fecha de proceso de la cuenta) y se graban con los movimientos. La clase es del producto
 * del subsistema.
 */
public interface SaveSubsystemDataCommand {

	/**
	 * Runs before the account is saved and loads its process date.
	 */
	public void fillAccountProcessDate(FinancialRequest pFinancialRequest, Taccount pAccount) throws Exception;

	/**
	 * Runs for each account when the movements are saved.
	 */
	public void saveAccountData(Taccount pAccount) throws Exception;
}
