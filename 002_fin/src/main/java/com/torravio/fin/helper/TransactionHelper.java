package com.torravio.fin.helper;

/**
 * Datos financieros del hilo: la TransactionData de la transaccion en curso y el
 * TransactionMovement con los rubros grabados por el mensaje.
 */
public final class TransactionHelper {

	/**
	 * One value per thread. A thread reused across messages keeps its value until clean() or
	 * setTransactionData(null) removes it.
	 */
	private static final ThreadLocal<TransactionData> transactionData = new ThreadLocal<TransactionData>();

	private static final ThreadLocal<TransactionMovement> transactionMovement = new ThreadLocal<TransactionMovement>();

	private TransactionHelper() {
	}

	/**
	 * null cuando el hilo aun no tiene datos; FinancialTransaction crea entonces los suyos.
	 */
	public static TransactionData getTransactionData() {
		return transactionData.get();
	}

	/**
	 * Publica los datos para el hilo; null los quita.
	 */
	public static void setTransactionData(TransactionData pTransactionData) {
		if (pTransactionData == null) {
			transactionData.remove();
		} else {
			transactionData.set(pTransactionData);
		}
	}

	/**
	 * El TransactionMovement del hilo; se crea en la primera llamada y se mantiene para los
	 * comandos posteriores del mensaje (TransactionPosFinancial lee sus grupos).
	 */
	public static TransactionMovement getTransactionMovement() {
		// Created lazily, so this never returns null. After clean(), the next call starts a fresh
		// movement.
		TransactionMovement movement = transactionMovement.get();
		if (movement == null) {
			movement = new TransactionMovement();
			transactionMovement.set(movement);
		}
		return movement;
	}

	/** Quita los datos del hilo al terminar un mensaje. */
	public static void clean() {
		// Removes both values from the thread. TransactionData.clean() only empties the data
		// object and leaves it in place.
		transactionData.remove();
		transactionMovement.remove();
	}
}
