package com.torravio.dto.management;

import java.io.Serializable;

/**
 * Criterio de consulta de una tabla: alias de la tabla, campo y valor.
 */
public class Criterion implements Serializable {

	/**
	 * Values read from XML are text; a null value is written as empty text and so comes back as
	 * "".
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the XML attribute, so it is "" rather than null when the attribute is absent.
	 */
	private final String alias;

	private final String name;

	private Object value;

	public Criterion(String pAlias, String pName, Object pValue) {
		this.alias = pAlias;
		this.name = pName;
		this.value = pValue;
	}

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
