package com.torravio.processor;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

/**
 * Comando configurado para una transaccion: recibe el mensaje y devuelve la respuesta.
 */
public abstract class AbstractCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The returned Detail replaces the message for the next command. A thrown exception rolls back
	 * the whole transaction.
	 */
	public abstract Detail executeCommand(Detail detail) throws Exception;
}
