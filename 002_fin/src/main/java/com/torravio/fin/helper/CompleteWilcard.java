package com.torravio.fin.helper;

import com.torravio.balance.Movement;

/**
 * Completa en el movimiento un dato que el codigo contable necesita para sus comodines (por
 * ejemplo el estado de la operacion de un prestamo). La clase es de otro producto.
 */
public interface CompleteWilcard {

	/**
	 * Must set its value on pMovement before the accounting code resolves its wildcards.
	 */
	public void execute(Movement pMovement) throws Exception;
}
