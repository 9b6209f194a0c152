package com.torravio.enums;

/**
 * Desde donde se ejecuta una transaccion: el BPM o el formulario; su valor va en executedBy del
 * mensaje.
 */
public enum EjecutadoPor {

	/**
	 * Each value equals its constant name, so name() and getValue() agree.
	 */
	BPM("BPM"),

	FORMULARIO("FORMULARIO");

	private final String value;

	private EjecutadoPor(String pValue) {
		this.value = pValue;
	}

	public String getValue() {
		return value;
	}
}
