package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Campo de un mensaje: nombre y valor.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final String name;

	private Object value;

	public Field(String pName, Object pValue) {
		this.name = pName;
		this.value = pValue;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object pValue) {
		this.value = pValue;
	}

	/** El valor tal como llega; un texto vacio cuenta como ausente. */
	public Object getRealValue() {
		// Only exactly "" counts as absent; whitespace-only text is kept.
		return "".equals(value) ? null : value;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}

	/** El valor como numero; sin valor, null. */
	public BigDecimal getBigDecimalValue() {
		Object real = getRealValue();
		// Trims before parsing, so " 10.5 " gives 10.5. Non-numeric text throws
		// NumberFormatException.
		return real == null || real instanceof BigDecimal ? (BigDecimal) real : new BigDecimal(real.toString().trim());
	}

	/** El valor como fecha: una fecha, o un texto yyyy-MM-dd. */
	public Date getRealDateValue() throws Exception {
		Object real = getRealValue();
		if (real == null) {
			return null;
		}
		// A new SimpleDateFormat on each call, since that class is not thread-safe. parse stops
		// once the pattern matches and ignores trailing text.
		return new Date((real instanceof java.util.Date ? (java.util.Date) real
				: new SimpleDateFormat(DATE_FORMAT).parse(real.toString())).getTime());
	}
}
