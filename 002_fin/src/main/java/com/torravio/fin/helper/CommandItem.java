package com.torravio.fin.helper;

import com.torravio.balance.Movement;

/**
 * Comando de un rubro (Tcommanditem con validacion "0"): se ejecuta sobre el movimiento del rubro,
 * en normal o en reverso. La clase la nombra la configuracion.
 */
public interface CommandItem {

	/**
	 * Runs on the item's movement for a normal transaction; executeReverse covers the reversal.
	 */
	public void executeNormal(Movement pMovement) throws Exception;

	public void executeReverse(Movement pMovement) throws Exception;
}
