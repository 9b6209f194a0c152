package com.torravio.rules.helper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.rules.Trulecondition;
import com.torravio.rules.common.ConditionRuleValue;

/**
 * Evaluacion de reglas. Una regla es un conjunto de secuencias; cada secuencia tiene condiciones
 * (campo, operador, tipo de dato, valor) y resultados (campo, valor). Las secuencias se evaluan en
 * orden y gana la primera cuyas condiciones se cumplen todas con los parametros dados: su
 * resultado es el mapa campo-valor de sus filas RESULTADO. Las reglas de la base (Trulecondition)
 * se guardan en cache por codigo de regla hasta cleanByRule.
 */
public class RuleHelper {

	/** Tipo de fila: condicion. */
	public static final String CONDITION = "CONDICION";

	/** Tipo de fila: resultado. */
	public static final String RESULT = "RESULTADO";

	private static final String TEXT = "S";

	private static final String NUMBER = "N";

	private static final String DATE = "D";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String HQL_RULE = "from com.torravio.hb.persistence.rules.Trulecondition t where t.pk.cregla = :vcregla order by t.pk.secuencia, t.pk.campo ";

	private static RuleHelper cache;

	/** Filas de cada regla de la base, por codigo de regla. */
	private final Map<Integer, List<ConditionRuleValue>> mrules = new ConcurrentHashMap<Integer, List<ConditionRuleValue>>();

	private RuleHelper() {
	}

	/**
	 * Lazily created singleton. The lock on the class makes the first creation happen only once.
	 */
	public static RuleHelper getInstance() {
		synchronized (RuleHelper.class) {
			if (cache == null) {
				cache = new RuleHelper();
			}
		}
		return cache;
	}

	/**
	 * Evalua una regla dada por sus filas en memoria.
	 * @param pConditions condiciones y resultados de la regla
	 * @param pParameters valor de cada campo
	 * @return resultados de la primera secuencia que se cumple; vacio si ninguna se cumple
	 */
	public Map<String, Object> executeRule(List<ConditionRuleValue> pConditions, Map<String, Object> pParameters) {
		// Returns an empty map both when no sequence holds and when the winning sequence has no
		// RESULTADO rows. The overload taking a rule code tells these apart.
		Map<String, Object> results = evaluate(pConditions, null, pParameters);
		return results == null ? new HashMap<String, Object>() : results;
	}

	/**
	 * Evalua una regla de la base.
	 * @param pRule codigo de la regla
	 * @param pParameters valor de cada campo
	 * @return resultados de la primera secuencia que se cumple
	 * @throws Exception si la regla no esta definida o ninguna secuencia se cumple
	 */
	public Map<String, Object> executeRule(Integer pRule, Map<String, Object> pParameters) throws Exception {
		Map<String, Object> results = evaluate(obtainRule(pRule), null, pParameters);
		if (results == null) {
			throw new TorravioException("RUL021", "LA REGLA {0} NO TIENE UNA SECUENCIA QUE SE CUMPLA PARA LOS PARÁMETROS {1}",
					String.valueOf(pRule), mapToString(pParameters));
		}
		return results;
	}

	/**
	 * Evalua una regla de la base y devuelve uno de sus resultados.
	 * @param pRule codigo de la regla
	 * @param pParameters valor de cada campo
	 * @param pResult campo del resultado
	 * @return valor del resultado en la primera secuencia que se cumple; null si ninguna se cumple
	 * @throws Exception si la regla no esta definida
	 */
	public Object executeUniqueResult(Integer pRule, Map<String, Object> pParameters, String pResult) throws Exception {
		Map<String, Object> results = evaluate(obtainRule(pRule), null, pParameters);
		// Null means either that no sequence held or that the winning sequence has no result named
		// pResult.
		return results == null ? null : results.get(pResult);
	}

	/**
	 * Evalua una regla de la base solo sobre las secuencias que tienen una condicion para cada campo
	 * del filtro, y que esa condicion se cumple con el valor del filtro; las demas condiciones se
	 * comparan con los valores (y con el filtro).
	 * @param pRule codigo de la regla
	 * @param pFilters campos que la secuencia debe condicionar, con su valor
	 * @param pValues valor de los demas campos
	 * @return resultados de la primera secuencia que se cumple
	 * @throws Exception si la regla no esta definida o ninguna secuencia se cumple
	 */
	public Map<String, Object> executeFilterRule(Integer pRule, Map<String, Object> pFilters, Map<String, Object> pValues)
			throws Exception {
		// Filter values override values with the same field name. The error message lists only the
		// filters.
		Map<String, Object> parameters = new HashMap<String, Object>(pValues);
		parameters.putAll(pFilters);
		Map<String, Object> results = evaluate(obtainRule(pRule), pFilters.keySet(), parameters);
		if (results == null) {
			throw new TorravioException("RUL021", "LA REGLA {0} NO TIENE UNA SECUENCIA QUE SE CUMPLA PARA LOS PARÁMETROS {1}",
					String.valueOf(pRule), mapToString(pFilters));
		}
		return results;
	}

	/**
	 * Quita la regla de la cache; la siguiente evaluacion la lee de la base.
	 * @param pRule codigo de la regla
	 */
	public void cleanByRule(Integer pRule) {
		// Only this rule's entry is removed; lists already handed out keep the old rows.
		mrules.remove(pRule);
	}

	/**
	 * Valida el tipo de una fila de regla: CONDICION o RESULTADO.
	 * @param pType tipo
	 */
	public void validateType(String pType) {
		// The check is case-sensitive and does not trim: "condicion" and "CONDICION " are both
		// rejected.
		if (!CONDITION.equals(pType) && !RESULT.equals(pType)) {
			throw new TorravioException("RUL022", "TIPO {0} NO VÁLIDO, VALORES ACEPTADOS: {1}, {2}", pType, CONDITION, RESULT);
		}
	}

	/**
	 * Texto de un mapa de parametros para los mensajes: CAMPO=valor, CAMPO=valor.
	 * @param pParameters parametros
	 * @return texto
	 */
	public String mapToString(Map<String, Object> pParameters) {
		StringBuilder text = new StringBuilder();
		if (pParameters != null) {
			// Fields follow the map's iteration order, so a HashMap may list them in any order.
			for (Iterator<Map.Entry<String, Object>> iterator = pParameters.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Object> entry = iterator.next();
				text.append(entry.getKey()).append('=').append(toText(entry.getValue()));
				if (iterator.hasNext()) {
					text.append(", ");
				}
			}
		}
		return text.toString();
	}

	/**
	 * Filas de una regla de la base, de la cache o leidas en orden de secuencia.
	 */
	private List<ConditionRuleValue> obtainRule(Integer pRule) throws Exception {
		// A cached rule is served without touching the database until cleanByRule.
		List<ConditionRuleValue> rule = mrules.get(pRule);
		if (rule == null) {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_RULE);
			utilHB.setInteger("vcregla", pRule);
			utilHB.setReadonly(true);
			List<Trulecondition> rows = utilHB.getList(false);
			// A rule with no rows fails here and is not cached, so every call queries again.
			if (rows.isEmpty()) {
				throw new TorravioException("RUL020", "REGLA {0} NO DEFINIDA", String.valueOf(pRule));
			}
			rule = new ArrayList<ConditionRuleValue>();
			for (Trulecondition row : rows) {
				rule.add(new ConditionRuleValue(String.valueOf(pRule), row.getPk().getSecuencia(), row.getPk().getCampo(),
						row.getOperador(), row.getTipo(), row.getTipodato(), row.getValor()));
				// La fila queda copiada; fuera de la sesion, una lectura posterior trae lo vigente.
				Helper.getSession().evict(row);
			}
			// Read-only before caching, because the same list goes to every caller and thread.
			rule = Collections.unmodifiableList(rule);
			mrules.put(pRule, rule);
		}
		return rule;
	}

	/**
	 * Resultados de la primera secuencia cuyas condiciones se cumplen, o null si ninguna.
	 * @param pFilters campos que la secuencia debe condicionar; null si ninguno
	 */
	private Map<String, Object> evaluate(List<ConditionRuleValue> pRule, Collection<String> pFilters,
			Map<String, Object> pParameters) {
		// LinkedHashMap keeps sequences in first-appearance order. For database rules that is
		// ascending secuencia, from the query. Rows with a null sequence form one group.
		Map<Integer, List<ConditionRuleValue>> sequences = new LinkedHashMap<Integer, List<ConditionRuleValue>>();
		for (ConditionRuleValue condition : pRule) {
			List<ConditionRuleValue> sequence = sequences.get(condition.getSequence());
			if (sequence == null) {
				sequence = new ArrayList<ConditionRuleValue>();
				sequences.put(condition.getSequence(), sequence);
			}
			sequence.add(condition);
		}
		// The first match wins; later sequences are never checked, even if they also hold.
		for (List<ConditionRuleValue> sequence : sequences.values()) {
			if (isFulfilled(sequence, pFilters, pParameters)) {
				Map<String, Object> results = new HashMap<String, Object>();
				for (ConditionRuleValue condition : sequence) {
					// A repeated RESULTADO field in one sequence keeps its last value.
					if (RESULT.equals(condition.getType())) {
						results.put(condition.getField(), condition.getValue());
					}
				}
				// A matching sequence without RESULTADO rows gives an empty map, not null.
				return results;
			}
		}
		return null;
	}

	private boolean isFulfilled(List<ConditionRuleValue> pSequence, Collection<String> pFilters,
			Map<String, Object> pParameters) {
		// Only conditions that passed are recorded. A sequence with no conditions holds unless a
		// non-empty filter is given.
		Set<String> fields = new HashSet<String>();
		for (ConditionRuleValue condition : pSequence) {
			// Types are checked as rows are reached; rows after the first failed condition are not
			// checked.
			validateType(condition.getType());
			if (CONDITION.equals(condition.getType())) {
				if (!isFulfilled(condition, pParameters.get(condition.getField()))) {
					return false;
				}
				fields.add(condition.getField());
			}
		}
		// Example: filters {CANAL} need a CANAL condition in the sequence. An empty filter set
		// always passes.
		return pFilters == null || fields.containsAll(pFilters);
	}

	/**
	 * Compara el parametro con el valor de la condicion. Un valor null acepta cualquier parametro;
	 * un parametro null solo cumple una condicion sin valor.
	 */
	private boolean isFulfilled(ConditionRuleValue pCondition, Object pParameter) {
		String value = pCondition.getValue();
		if (value == null) {
			return true;
		}
		if (pParameter == null) {
			return false;
		}
		// A missing operator means equality. Case and surrounding spaces are ignored, so " in "
		// works as IN.
		String operator = pCondition.getOperator() == null ? "=" : pCondition.getOperator().trim().toUpperCase();
		if ("=".equals(operator)) {
			return compare(pCondition, pParameter, value) == 0;
		} else if ("<>".equals(operator) || "!=".equals(operator)) {
			return compare(pCondition, pParameter, value) != 0;
		} else if (">".equals(operator)) {
			return compare(pCondition, pParameter, value) > 0;
		} else if ("<".equals(operator)) {
			return compare(pCondition, pParameter, value) < 0;
		} else if (">=".equals(operator)) {
			return compare(pCondition, pParameter, value) >= 0;
		} else if ("<=".equals(operator)) {
			return compare(pCondition, pParameter, value) <= 0;
		} else if ("IN".equals(operator)) {
			// Each comma-separated item is compared by the datatype. Example: "A, B" holds for B,
			// since text items are trimmed.
			for (String item : value.split(",")) {
				if (compare(pCondition, pParameter, item) == 0) {
					return true;
				}
			}
			return false;
		} else if ("LIKE".equals(operator)) {
			// LIKE ignores the datatype and must match the whole text form. Example: "AB%" holds
			// for ABC, and "A_C" holds for ABC but not ABBC.
			return toLikePattern(value.trim()).matcher(toText(pParameter).trim()).matches();
		}
		throw new TorravioException("RUL023", "OPERADOR {0} NO VÁLIDO EN EL CAMPO {1} DE LA REGLA {2}", operator,
				pCondition.getField(), pCondition.getRule());
	}

	/**
	 * Compara el parametro con un valor segun el tipo de dato de la condicion: S texto, N numero,
	 * D fecha (yyyy-MM-dd); sin tipo de dato, texto.
	 */
	private int compare(ConditionRuleValue pCondition, Object pParameter, String pValue) {
		// The datatype is trimmed and uppercased, so " n " means number.
		String datatype = pCondition.getDatatype() == null ? TEXT : pCondition.getDatatype().trim().toUpperCase();
		if (TEXT.equals(datatype)) {
			// Text compares character by character: under S, "10" is less than "9".
			return toText(pParameter).trim().compareTo(pValue.trim());
		} else if (NUMBER.equals(datatype)) {
			// BigDecimal compareTo ignores scale, so 1.0 equals 1.00.
			return toNumber(pCondition, pParameter).compareTo(toNumber(pCondition, pValue));
		} else if (DATE.equals(datatype)) {
			return toDateText(pCondition, pParameter).compareTo(toDateText(pCondition, pValue));
		}
		throw new TorravioException("RUL024", "TIPO DE DATO {0} NO VÁLIDO EN EL CAMPO {1} DE LA REGLA {2}, VALORES ACEPTADOS: S, N, D",
				datatype, pCondition.getField(), pCondition.getRule());
	}

	private String toText(Object pValue) {
		// toPlainString avoids exponent form: a BigDecimal of 1E+3 becomes 1000 for text
		// comparison, LIKE and messages.
		if (pValue instanceof BigDecimal) {
			return ((BigDecimal) pValue).toPlainString();
		}
		// A null becomes the text "null".
		return String.valueOf(pValue);
	}

	private BigDecimal toNumber(ConditionRuleValue pCondition, Object pValue) {
		if (pValue instanceof BigDecimal) {
			return (BigDecimal) pValue;
		}
		try {
			return new BigDecimal(String.valueOf(pValue).trim());
		} catch (NumberFormatException e) {
			throw new TorravioException("RUL025", "VALOR {0} DEL CAMPO {1} DE LA REGLA {2} NO ES NUMÉRICO", String.valueOf(pValue),
					pCondition.getField(), pCondition.getRule());
		}
	}

	/**
	 * Fecha como texto yyyy-MM-dd, que se ordena como la fecha.
	 */
	private String toDateText(ConditionRuleValue pCondition, Object pValue) {
		// A new format on every call, since SimpleDateFormat is not thread-safe. Non-lenient
		// parsing rejects an impossible day, such as February 30, instead of rolling it over.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		// A Timestamp is also a Date and keeps only its day here.
		if (pValue instanceof Date) {
			return format.format((Date) pValue);
		}
		try {
			// Formatting again pads month and day to two digits (a month written 3 becomes 03), so
			// text order follows date order.
			return format.format(format.parse(String.valueOf(pValue).trim()));
		} catch (ParseException e) {
			throw new TorravioException("RUL026", "VALOR {0} DEL CAMPO {1} DE LA REGLA {2} NO ES UNA FECHA {3}", String.valueOf(pValue),
					pCondition.getField(), pCondition.getRule(), DATE_FORMAT);
		}
	}

	/**
	 * Patron de LIKE: % cualquier texto, _ un caracter.
	 */
	private Pattern toLikePattern(String pValue) {
		StringBuilder regex = new StringBuilder();
		for (char character : pValue.toCharArray()) {
			if (character == '%') {
				regex.append(".*");
			} else if (character == '_') {
				regex.append('.');
			} else {
				// Every other character is quoted, so a dot or bracket in the value matches only
				// itself.
				regex.append(Pattern.quote(String.valueOf(character)));
			}
		}
		// DOTALL lets % and _ also match line breaks.
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
