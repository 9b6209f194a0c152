package com.torravio.fin.helper;

import com.torravio.dto.management.Detail;
import com.torravio.fin.common.Voucher;

/**
 * Cierre en linea que se ejecuta cuando una cuenta obliga a cambiar la fecha contable del
 * voucher. La clase es de otro producto.
 */
public interface EndDateCommand {

	/**
	 * Receives the message detail as well as the voucher whose accounting date is changed.
	 */
	public void process(Detail pDetail, Voucher pVoucher) throws Exception;
}
