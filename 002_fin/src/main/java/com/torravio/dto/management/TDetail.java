package com.torravio.dto.management;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torravio.common.helper.XMLParser;

/**
 * Plantilla financiera de una transaccion: en la cabecera el modo (mode), la referencia
 * (referencedetail), si el financiero es obligatorio (forcingFinancial) y si se ajustan los
 * decimales (fixAdjustRound); sus {@link TItem} van en la tabla ITEMS, un registro por item y un
 * campo por propiedad no nula:
 * <pre>
 * &lt;detail mode=".." referencedetail=".." forcingFinancial=".." fixAdjustRound=".."&gt;
 *   &lt;table name="ITEMS" alias="ITEMS"&gt;
 *     &lt;record number="1"&gt;&lt;field name="code"&gt;1&lt;/field&gt;&lt;field name="amount"&gt;..&lt;/field&gt;&lt;/record&gt;
 *   &lt;/table&gt;
 * &lt;/detail&gt;
 * </pre>
 */
public class TDetail extends Detail {

	private static final long serialVersionUID = 1L;

	public static final String ITEMS = "ITEMS";

	private static final String MODE = "mode";

	private static final String REFERENCEDETAIL = "referencedetail";

	private static final String FORCING_FINANCIAL = "forcingFinancial";

	private static final String FIX_ADJUST_ROUND = "fixAdjustRound";

	/**
	 * Shared by all instances and built lazily under the class lock in getProperties.
	 */
	private static Map<String, PropertyDescriptor> properties;

	private final List<TItem> items = new ArrayList<TItem>();

	public TDetail() {
	}

	/** Lee la cabecera y rehace los items desde la tabla ITEMS. */
	public TDetail(XMLParser pParser) throws Exception {
		super(pParser);
		// The ITEMS table stays in getTables; getXmlData replaces it with the current items.
		Table table = findTableByName(ITEMS);
		if (table != null) {
			for (Record record : table.getRecords()) {
				items.add(readItem(record));
			}
		}
	}

	public String getMode() {
		return getHeaderValue(MODE);
	}

	public void setMode(String pMode) {
		setHeaderValue(MODE, pMode);
	}

	public String getReferencedetail() {
		return getHeaderValue(REFERENCEDETAIL);
	}

	public void setReferencedetail(String pReferencedetail) {
		setHeaderValue(REFERENCEDETAIL, pReferencedetail);
	}

	public String getForcingFinancial() {
		return getHeaderValue(FORCING_FINANCIAL);
	}

	public void setForcingFinancial(String pForcingFinancial) {
		setHeaderValue(FORCING_FINANCIAL, pForcingFinancial);
	}

	public String getFixAdjustRound() {
		return getHeaderValue(FIX_ADJUST_ROUND);
	}

	public void setFixAdjustRound(String pFixAdjustRound) {
		setHeaderValue(FIX_ADJUST_ROUND, pFixAdjustRound);
	}

	/** Los items de la plantilla, la lista misma. */
	public List<TItem> getTItems() {
		return items;
	}

	public void addItem(TItem pItem) {
		items.add(pItem);
	}

	/** Escribe los items en la tabla ITEMS (la reemplaza) y devuelve el XML de la plantilla. */
	public String getXmlData() throws Exception {
		Table old = findTableByName(ITEMS);
		if (old != null) {
			// Removing the old table first keeps exactly one ITEMS table in the output.
			getTables().remove(old);
		}
		Table table = new Table(ITEMS, ITEMS);
		int number = 0;
		for (TItem item : items) {
			Record record = new Record(++number);
			for (PropertyDescriptor property : getProperties().values()) {
				Object value = property.getReadMethod().invoke(item);
				if (value != null) {
					// toPlainString avoids exponent notation, so 1E+3 is written as "1000".
					String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
					record.getFields().add(new Field(property.getName(), text));
				}
			}
			table.getRecords().add(record);
		}
		getTables().add(table);
		return toXml();
	}

	private static TItem readItem(Record pRecord) throws Exception {
		TItem item = new TItem();
		for (Field field : pRecord.getFields()) {
			PropertyDescriptor property = getProperties().get(field.getName());
			if (property == null) {
				// Every field in an ITEMS record must match a TItem property, or the whole
				// template fails to load.
				throw new IllegalArgumentException("TItem has no property " + field.getName());
			}
			Object value = toValue(property.getPropertyType(), field.getStringValue());
			// A primitive property keeps its default when the text is missing or empty, because
			// null cannot be set on it.
			if (value != null || !property.getPropertyType().isPrimitive()) {
				property.getWriteMethod().invoke(item, value);
			}
		}
		return item;
	}

	/** El texto como valor del tipo de la propiedad; fuera de String, un texto vacio es null. */
	private static Object toValue(Class<?> pType, String pText) {
		if (pType == String.class || pText == null) {
			// String properties keep the text untrimmed and empty.
			return pText;
		}
		String text = pText.trim();
		if (text.isEmpty()) {
			return null;
		}
		if (pType == Integer.class || pType == int.class) {
			return Integer.valueOf(text);
		}
		if (pType == Long.class || pType == long.class) {
			return Long.valueOf(text);
		}
		if (pType == BigDecimal.class) {
			return new BigDecimal(text);
		}
		if (pType == Boolean.class || pType == boolean.class) {
			// Any text other than "true", ignoring case, gives false.
			return Boolean.valueOf(text);
		}
		throw new IllegalArgumentException("TItem property type not supported: " + pType.getName());
	}

	/** Las propiedades de TItem por nombre, leidas una vez con Introspector. */
	private static synchronized Map<String, PropertyDescriptor> getProperties() throws IntrospectionException {
		if (properties == null) {
			Map<String, PropertyDescriptor> map = new LinkedHashMap<String, PropertyDescriptor>();
			// Object as the stop class leaves out getClass. Only properties with both a getter and
			// a setter are kept.
			for (PropertyDescriptor property : Introspector.getBeanInfo(TItem.class, Object.class).getPropertyDescriptors()) {
				if (property.getReadMethod() != null && property.getWriteMethod() != null) {
					map.put(property.getName(), property);
				}
			}
			properties = map;
		}
		return properties;
	}
}
