package com.torravio.rules.common;

/**
 * Una fila de regla en memoria: en la secuencia dada, una condicion (CONDICION: el parametro
 * del campo se compara con el valor por el operador y el tipo de dato, S texto, N numero, D fecha
 * yyyy-MM-dd; un valor null acepta cualquier parametro) o un resultado (RESULTADO: el valor que
 * la regla devuelve para el campo).
 */
public class ConditionRuleValue {

	private final String rule;

	private final Integer sequence;

	private final String field;

	private final String operator;

	private final String type;

	private final String datatype;

	private final String value;

	/**
	 * Immutable: every field is set once here. Rows with the same sequence form one alternative,
	 * and all its conditions must hold together.
	 */
	public ConditionRuleValue(String pRule, Integer pSequence, String pField, String pOperator, String pType,
			String pDatatype, String pValue) {
		this.rule = pRule;
		this.sequence = pSequence;
		this.field = pField;
		this.operator = pOperator;
		this.type = pType;
		this.datatype = pDatatype;
		this.value = pValue;
	}

	/** Nombre de la regla, para los mensajes de error. */
	public String getRule() {
		return rule;
	}

	public Integer getSequence() {
		return sequence;
	}

	public String getField() {
		return field;
	}

	public String getOperator() {
		return operator;
	}

	public String getType() {
		return type;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getValue() {
		return value;
	}
}
