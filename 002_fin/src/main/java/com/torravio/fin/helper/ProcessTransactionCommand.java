package com.torravio.fin.helper;

import com.torravio.fin.common.Voucher;

/**
 * Comando de una transaccion que se ejecuta con los montos calculados del voucher (evento "P" de
 * Tcommandtransaction). La clase la nombra la configuracion.
 */
public interface ProcessTransactionCommand {

	/**
	 * Normal and reverse are separate entry points; an implementation must support both.
	 */
	public void executeNormal(Voucher pVoucher) throws Exception;

	public void executeReverse(Voucher pVoucher) throws Exception;
}
