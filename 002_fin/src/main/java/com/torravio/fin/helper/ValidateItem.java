package com.torravio.fin.helper;

import com.torravio.balance.Movement;

/**
 * Validacion de un rubro (Tcommanditem con validacion "1"): se ejecuta sobre el movimiento al
 * armar el rubro, solo en normal. La clase la nombra la configuracion.
 */
public interface ValidateItem {

	public void executeNormal(Movement pMovement) throws Exception;
}
