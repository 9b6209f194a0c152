package com.torravio.processor;

/**
 * Tipos de mensaje: consulta o mantenimiento.
 */
public enum RequestTypes {

	/**
	 * The codes match the message type attribute, as in type="MAN" for a maintenance message.
	 */
	QUERY("CON"), MAINTENANCE("MAN");

	private final String type;

	RequestTypes(String pType) {
		this.type = pType;
	}

	public String getType() {
		return type;
	}
}
