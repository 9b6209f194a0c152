/*
 * Holds one table of a message. The name and alias are fixed at construction. The records and
 * criteria lists start empty, and callers fill them through the getters, which hand out the live
 * lists. Both finders scan their list in insertion order and return the first match, or null.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabla de un mensaje: nombre, alias, registros y criterios.
 */
public class Table implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String alias;

	private final List<Record> records = new ArrayList<Record>();

	private final List<Criterion> criteria = new ArrayList<Criterion>();

	private boolean readonly;

	private boolean special;

	public Table(String pName, String pAlias) {
		this.name = pName;
		this.alias = pAlias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public List<Record> getRecords() {
		return records;
	}

	public List<Criterion> getCriteria() {
		return criteria;
	}

	/**
	 * Compares each record's number with equals, so a null pNumber never matches.
	 */
	public Record findRecordByNumber(Integer pNumber) {
		for (Record record : records) {
			if (record.getNumber().equals(pNumber)) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Both alias and name must be equal; matching only one of them is not enough.
	 */
	public Criterion findCriterionByAlias(String pAlias, String pName) {
		for (Criterion criterion : criteria) {
			if (criterion.getAlias().equals(pAlias) && criterion.getName().equals(pName)) {
				return criterion;
			}
		}
		return null;
	}

	public void setReadonly(boolean pReadonly) {
		this.readonly = pReadonly;
	}

	public void setSpecial(boolean pSpecial) {
		this.special = pSpecial;
	}
}
