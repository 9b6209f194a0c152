package com.torravio.common;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversion de valores entre tipos y lectura y escritura de atributos de un bean por sus
 * getters y setters.
 */
public final class BeanManager {

	/** Formato de una fecha como texto, el de los campos del mensaje. */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private BeanManager() {
	}

	/**
	 * Convierte pValue al tipo pClass (String, BigDecimal, Integer, Long, Boolean o una fecha). Un
	 * arreglo (una fila de una consulta) se convierte por su primer elemento; null y un texto
	 * vacio dan null, salvo hacia String, donde el texto queda igual. Un texto que no es del tipo
	 * da NumberFormatException o IllegalArgumentException.
	 */
	public static Object convertObject(Object pValue, Class<?> pClass) {
		Object value = pValue;
		// A query row with several columns keeps only the first; an empty row gives null.
		if (value instanceof Object[]) {
			Object[] row = (Object[]) value;
			value = row.length == 0 ? null : row[0];
		}
		if (value == null) {
			return null;
		}
		Class<?> type = wrapper(pClass);
		// Checked before the trim, so a text to String keeps its spaces.
		if (type == String.class) {
			return toText(value);
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.isEmpty()) {
				return null;
			}
			value = text;
		}
		if (type.isInstance(value)) {
			return value;
		}
		if (type == BigDecimal.class) {
			return toBigDecimal(value);
		}
		if (type == Integer.class) {
			// Throws ArithmeticException for a fraction or a value out of range: "2.0" gives 2,
			// "2.5" fails.
			return Integer.valueOf(toBigDecimal(value).intValueExact());
		}
		if (type == Long.class) {
			return Long.valueOf(toBigDecimal(value).longValueExact());
		}
		if (type == Boolean.class) {
			String text = value.toString();
			// Any text other than "1" or "true" in any case, including "0" and "yes", gives false.
			return Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
		}
		if (Date.class.isAssignableFrom(type)) {
			return toDate(value, type);
		}
		// Types outside the list, e.g. Double, fail here even for a valid number.
		throw new IllegalArgumentException("NO SE PUEDE CONVERTIR " + value.getClass().getName() + " A " + pClass.getName());
	}

	/**
	 * El valor del atributo pAttribute del bean, leido con su getter (getX o isX; el nombre sin
	 * distinguir mayusculas, p.ej. "ccuenta" lee getCcuenta()).
	 */
	public static Object getBeanAttributeValue(Object pBean, String pAttribute) throws Exception {
		// The first match in getMethods order is used, and that order is not fixed.
		for (Method method : pBean.getClass().getMethods()) {
			if (method.getParameterTypes().length == 0 && method.getReturnType() != void.class
					&& (method.getName().equalsIgnoreCase("get" + pAttribute)
							|| method.getName().equalsIgnoreCase("is" + pAttribute))) {
				return method.invoke(pBean);
			}
		}
		throw new NoSuchMethodException("ATRIBUTO " + pAttribute + " NO DEFINIDO EN " + pBean.getClass().getName());
	}

	/**
	 * Asigna pValue al atributo pAttribute del bean con su setter (el nombre sin distinguir
	 * mayusculas). Un valor de otro tipo se convierte al del setter (un texto vacio da null); null
	 * no cambia un atributo primitivo.
	 */
	public static void setBeanAttributeValue(Object pBean, String pAttribute, Object pValue) throws Exception {
		Method setter = null;
		for (Method method : pBean.getClass().getMethods()) {
			if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + pAttribute)) {
				setter = method;
				// Si hay varios setters se prefiere el que acepta el valor tal como viene.
				if (pValue != null && wrapper(method.getParameterTypes()[0]).isInstance(pValue)) {
					break;
				}
			}
		}
		if (setter == null) {
			throw new NoSuchMethodException("ATRIBUTO " + pAttribute + " NO DEFINIDO EN " + pBean.getClass().getName());
		}
		Class<?> type = setter.getParameterTypes()[0];
		Object value = pValue;
		if (value != null && !wrapper(type).isInstance(value)) {
			value = convertObject(value, type);
		}
		// A null would make invoke fail on a primitive parameter, so the attribute is left as it
		// is.
		if (value == null && type.isPrimitive()) {
			return;
		}
		setter.invoke(pBean, value);
	}

	/** El tipo envoltorio de un primitivo (int da Integer); otro tipo queda igual. */
	private static Class<?> wrapper(Class<?> pClass) {
		// void gives Void, so isInstance with it is always false.
		return MethodType.methodType(pClass).wrap().returnType();
	}

	private static String toText(Object pValue) {
		if (pValue instanceof BigDecimal) {
			return ((BigDecimal) pValue).toPlainString();
		}
		// Timestamp is a Date too; it keeps its time through toString.
		if (pValue instanceof Date && !(pValue instanceof Timestamp)) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) pValue);
		}
		return pValue.toString();
	}

	private static BigDecimal toBigDecimal(Object pValue) {
		if (pValue instanceof BigDecimal) {
			return (BigDecimal) pValue;
		}
		if (pValue instanceof Double || pValue instanceof Float) {
			// valueOf goes through the decimal text of the double, so 0.1 stays 0.1 and not its
			// binary expansion.
			return BigDecimal.valueOf(((Number) pValue).doubleValue());
		}
		return new BigDecimal(pValue.toString());
	}

	private static Date toDate(Object pValue, Class<?> pType) {
		long time;
		if (pValue instanceof Date) {
			time = ((Date) pValue).getTime();
		} else {
			try {
				// A text holding more than the date is parsed by its leading date part.
				time = new SimpleDateFormat(DATE_FORMAT).parse(pValue.toString()).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("FECHA " + pValue + " NO ES " + DATE_FORMAT, e);
			}
		}
		if (pType == java.sql.Date.class) {
			return new java.sql.Date(time);
		}
		if (pType == Timestamp.class) {
			return new Timestamp(time);
		}
		return new Date(time);
	}
}
