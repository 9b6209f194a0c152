/*
 * Holds one numbered row of a table; its field lookups reuse Detail's shared helpers, so names
 * match exactly and the first duplicate wins.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registro numerado de una tabla, con sus campos.
 */
public class Record implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer number;

	private final List<Field> fields = new ArrayList<Field>();

	public Record(Integer pNumber) {
		this.number = pNumber;
	}

	public Integer getNumber() {
		return number;
	}

	public List<Field> getFields() {
		return fields;
	}

	public Field findFieldByName(String pName) {
		return Detail.findField(fields, pName);
	}

	/**
	 * Appends a null field when the name is missing, so the record grows.
	 */
	public Field findFieldByNameCreate(String pName) {
		return Detail.findFieldCreate(fields, pName);
	}
}
