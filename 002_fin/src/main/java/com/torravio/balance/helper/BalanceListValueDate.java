package com.torravio.balance.helper;

import java.util.ArrayList;

/**
 * Lista de saldos por fecha valor (Tvaluedatebalance).
 * @param <T> tipo del saldo por fecha valor
 */
public class BalanceListValueDate<T> extends ArrayList<T> {

	/**
	 * Only ArrayList behavior; the type marks lists of value date balances.
	 */
	private static final long serialVersionUID = 1L;

	public BalanceListValueDate() {
	}
}
