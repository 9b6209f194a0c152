package com.torravio.balance.helper;

/**
 * Los datos de saldos (BalanceData) de la transaccion en curso del hilo, para que las
 * transacciones anidadas y las provisiones actualicen los mismos saldos.
 */
public final class TransactionBalance {

	private static final ThreadLocal<BalanceData> balanceData = new ThreadLocal<BalanceData>();

	private TransactionBalance() {
	}

	/** Los datos de saldos del hilo, o null si no hay una transaccion en curso. */
	public static BalanceData getBalanceData() {
		return balanceData.get();
	}

	/** Fija los datos de saldos del hilo; null los quita. */
	public static void setBalanceData(BalanceData pBalanceData) {
		if (pBalanceData == null) {
			// remove rather than set(null), so a pooled thread keeps no data from an earlier
			// transaction.
			balanceData.remove();
		} else {
			balanceData.set(pBalanceData);
		}
	}
}
