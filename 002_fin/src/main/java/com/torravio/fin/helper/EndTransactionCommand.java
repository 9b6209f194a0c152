package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

/**
 * Comando de una transaccion que se ejecuta al final del voucher, con los rubros ya registrados
 * (evento "F" de Tcommandtransaction). La clase la nombra la configuracion.
 */
public interface EndTransactionCommand {

	/**
	 * Normal and reverse are separate entry points, so every implementation has to handle both.
	 */
	public void executeNormal(Voucher pVoucher) throws Exception;

	public void executeReverse(Voucher pVoucher) throws Exception;
}
