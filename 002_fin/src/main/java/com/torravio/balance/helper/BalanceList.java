package com.torravio.balance.helper;

import java.util.ArrayList;

/**
 * Lista de saldos (Tbalance) de una consulta o de una transaccion.
 * @param <T> tipo del saldo
 */
public class BalanceList<T> extends ArrayList<T> {

	/**
	 * Only ArrayList behavior; the type names the contents for readers.
	 */
	private static final long serialVersionUID = 1L;

	public BalanceList() {
	}
}
