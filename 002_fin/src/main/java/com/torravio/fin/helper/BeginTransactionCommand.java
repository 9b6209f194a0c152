package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

/**
 * Comando de una transaccion que se ejecuta al inicio del voucher (evento "I" de
 * Tcommandtransaction), antes de armar los rubros. La clase la nombra la configuracion.
 */
public interface BeginTransactionCommand {

	/**
	 * Runs at voucher start for a normal transaction; executeReverse covers the reversal.
	 */
	public void executeNormal(Voucher pVoucher) throws Exception;

	public void executeReverse(Voucher pVoucher) throws Exception;
}
