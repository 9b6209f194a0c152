/*
 * Reads a screen message from an XMLParser's DOM into a header map, top-level fields and tables of
 * criteria and numbered records, and writes that shape back with toXml. Values are read through
 * the find methods or a dotted address, and the header plus the FINANCIERO table become a
 * FinancialRequest. toFinancialTemplate caches one request per instance. toXml adds that request's
 * items as a FINANCIERO table only if toFinancialTemplate has been called, the cached request then
 * has items, and the message has no such table.
 */
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;

/**
 * Mensaje de una pantalla: la cabecera (subsistema, transaccion, version, tipo, compania, ...),
 * los campos y las tablas. Se lee y se escribe en XML:
 * <pre>
 * &lt;detail subsystem=".." transaction=".." version=".." type="MAN|CON" company=".." ...&gt;
 *   &lt;field name=".."&gt;valor&lt;/field&gt;
 *   &lt;table name=".." alias=".."&gt;
 *     &lt;criterion alias=".." name=".."&gt;valor&lt;/criterion&gt;
 *     &lt;record number=".."&gt;&lt;field name=".."&gt;valor&lt;/field&gt;&lt;/record&gt;
 *   &lt;/table&gt;
 * &lt;/detail&gt;
 * </pre>
 * Los registros de la tabla FINANCIERO son los rubros del pedido financiero del mensaje (campos
 * RUBRO, CCUENTA, SUBCUENTA, VALOR y CMONEDA).
 */
public class Detail implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static final String ROOT = "detail";

	/**
	 * Holds the root attributes by name, iterated in insertion order, which is the order toXml
	 * sets them; setHeaderValue removes a name instead of storing null.
	 */
	private final Map<String, String> header = new LinkedHashMap<String, String>();

	/**
	 * Duplicate names are kept, and every lookup returns the first match.
	 */
	private final List<Field> fields = new ArrayList<Field>();

	private final List<Table> tables = new ArrayList<Table>();

	/**
	 * Transient, so it is null after deserialization: toFinancialTemplate then builds a new one,
	 * and toXml writes no FINANCIERO table until that happens.
	 */
	private transient FinancialRequest financialTemplate;

	public Detail() {
	}

	/**
	 * Children other than field and table are ignored. Inside a table every non-criterion child is
	 * read as a record, so its number attribute must parse as an integer; getAttribute gives an
	 * empty string when it is absent, and Integer.valueOf rejects that.
	 */
	public Detail(XMLParser pParser) {
		Element root = pParser.getRoot();
		for (int i = 0; i < root.getAttributes().getLength(); i++) {
			Node attribute = root.getAttributes().item(i);
			header.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		for (Element child : children(root)) {
			if ("field".equals(child.getTagName())) {
				fields.add(readField(child));
			} else if ("table".equals(child.getTagName())) {
				Table table = new Table(child.getAttribute("name"), child.getAttribute("alias"));
				for (Element part : children(child)) {
					if ("criterion".equals(part.getTagName())) {
						table.getCriteria().add(new Criterion(part.getAttribute("alias"), part.getAttribute("name"),
								part.getTextContent()));
					} else {
						Record record = new Record(Integer.valueOf(part.getAttribute("number")));
						for (Element field : children(part)) {
							record.getFields().add(readField(field));
						}
						table.getRecords().add(record);
					}
				}
				tables.add(table);
			}
		}
	}

	public String getHeaderValue(String pName) {
		return header.get(pName);
	}

	/**
	 * A null value removes the name, so toXml leaves that attribute out rather than writing it.
	 */
	public void setHeaderValue(String pName, String pValue) {
		if (pValue == null) {
			header.remove(pName);
		} else {
			header.put(pName, pValue);
		}
	}

	public String getSubsystem() {
		return header.get("subsystem");
	}

	public String getTransaction() {
		return header.get("transaction");
	}

	public String getVersion() {
		return header.get("version");
	}

	public String getType() {
		return header.get("type");
	}

	/**
	 * Example: company="12" gives 12, and an absent attribute gives null; an empty or non-numeric
	 * one throws NumberFormatException.
	 */
	public Integer getCompany() {
		String company = header.get("company");
		return company == null ? null : Integer.valueOf(company);
	}

	public String getLanguage() {
		return header.get("language");
	}

	public String getUser() {
		return header.get("user");
	}

	public String getChannel() {
		return header.get("channel");
	}

	public String getTerminal() {
		return header.get("terminal");
	}

	public String getReverse() {
		return header.get("reverse");
	}

	public String getMessageId() {
		return header.get("messageId");
	}

	public String getMessageidreverse() {
		return header.get("messageidreverse");
	}

	public String getExecutedBy() {
		return header.get("executedBy");
	}

	public List<Field> getFields() {
		return fields;
	}

	public List<Table> getTables() {
		return tables;
	}

	public Field findFieldByName(String pName) {
		return findField(fields, pName);
	}

	/**
	 * Unlike findFieldByName, this changes the message: a missing name is appended as a null
	 * field, which toXml then writes with null="1".
	 */
	public Field findFieldByNameCreate(String pName) {
		return findFieldCreate(fields, pName);
	}

	public Table findTableByName(String pName) {
		for (Table table : tables) {
			if (table.getName().equals(pName)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Matching is exact and case-sensitive, and the first of several tables sharing an alias wins.
	 */
	public Table findTableByAlias(String pAlias) {
		for (Table table : tables) {
			if (table.getAlias().equals(pAlias)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * El valor de una direccion del mensaje: CAMPO, alias.CAMPO (un criterio de la tabla) o
	 * alias.numero.CAMPO (un campo de un registro); null si no esta.
	 */
	public Object getValueByAddress(String pAddress) {
		// Splits on literal dots. "VALOR" is a top-level field, "CTA.MONEDA" is a criterion of the
		// table with alias CTA, and "CTA.2.VALOR" is field VALOR of record 2. Parts after the
		// third are ignored, and a non-numeric record part throws NumberFormatException.
		String[] parts = pAddress.split("\\.");
		if (parts.length == 1) {
			Field field = findFieldByName(pAddress);
			// getRealValue makes an empty text read as null, the same as a missing field.
			return field == null ? null : field.getRealValue();
		}
		Table table = findTableByAlias(parts[0]);
		if (table == null) {
			return null;
		}
		if (parts.length == 2) {
			// Passes the table alias as well as the name, because each criterion carries its own
			// alias.
			Criterion criterion = table.findCriterionByAlias(parts[0], parts[1]);
			return criterion == null ? null : criterion.getValue();
		}
		Record record = table.findRecordByNumber(Integer.valueOf(parts[1]));
		Field field = record == null ? null : record.findFieldByName(parts[2]);
		return field == null ? null : field.getRealValue();
	}

	/** Un pedido financiero nuevo con la cabecera del mensaje y los rubros de su tabla FINANCIERO. */
	public FinancialRequest toFinancialRequest() {
		FinancialRequest request = new FinancialRequest();
		// A new request is built on every call, unlike toFinancialTemplate.
		request.setDetail(this);
		request.setCompany(getCompany());
		request.setSubsystem(getSubsystem());
		request.setTransaction(getTransaction());
		request.setVersion(getVersion());
		request.setLanguage(getLanguage());
		request.setUser(getUser());
		request.setChannel(getChannel());
		request.setTerminal(getTerminal());
		request.setArea(header.get("area"));
		request.setIpaddress(header.get("ipaddress"));
		request.setMessageId(getMessageId());
		request.setMessageidreverse(getMessageidreverse());
		// reverse is copied only when the header has it; otherwise the request keeps its own
		// value.
		if (getReverse() != null) {
			request.setReverse(getReverse());
		}
		Table financial = findTableByName("FINANCIERO");
		if (financial != null) {
			for (Record record : financial.getRecords()) {
				// Each FINANCIERO record becomes one item carrying the header company. The create
				// lookups add any missing field to the record as null. RUBRO and SUBCUENTA go
				// through integer, so " 3 " gives 3. CCUENTA and CMONEDA pass as raw text, and
				// VALOR must hold numeric text because it goes straight to new BigDecimal.
				request.addItem(new ItemRequest(integer(record.findFieldByNameCreate("RUBRO")), getCompany(),
						record.findFieldByNameCreate("CCUENTA").getStringValue(),
						integer(record.findFieldByNameCreate("SUBCUENTA")),
						new BigDecimal(record.findFieldByNameCreate("VALOR").getStringValue()),
						record.findFieldByNameCreate("CMONEDA").getStringValue()));
			}
		}
		return request;
	}

	/** El pedido financiero de la plantilla (marcado como plantilla): el mismo para todo el mensaje. */
	public FinancialRequest toFinancialTemplate() {
		// Built once per instance and then reused, so later changes to the header or tables do not
		// reach it; writeFinancialTemplate reads this same object.
		if (financialTemplate == null) {
			financialTemplate = toFinancialRequest();
			financialTemplate.setTemplate(true);
		}
		return financialTemplate;
	}

	private static Integer integer(Field pField) {
		Object value = pField.getRealValue();
		// Trims before parsing: " 7 " gives 7, "" gives null through getRealValue, and "7a" throws
		// NumberFormatException.
		return value == null ? null : Integer.valueOf(value.toString().trim());
	}

	public String toXml() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement(ROOT);
		document.appendChild(root);
		for (Map.Entry<String, String> entry : header.entrySet()) {
			root.setAttribute(entry.getKey(), entry.getValue());
		}
		for (Field field : fields) {
			root.appendChild(writeField(document, field));
		}
		for (Table table : tables) {
			Element tableElement = document.createElement("table");
			tableElement.setAttribute("name", table.getName());
			tableElement.setAttribute("alias", table.getAlias());
			for (Criterion criterion : table.getCriteria()) {
				Element criterionElement = document.createElement("criterion");
				criterionElement.setAttribute("alias", criterion.getAlias());
				criterionElement.setAttribute("name", criterion.getName());
				// A null criterion value is written as empty text, so reading the XML back gives
				// an empty string, not null.
				criterionElement.setTextContent(criterion.getValue() == null ? "" : criterion.getValue().toString());
				tableElement.appendChild(criterionElement);
			}
			for (Record record : table.getRecords()) {
				Element recordElement = document.createElement("record");
				recordElement.setAttribute("number", record.getNumber().toString());
				for (Field field : record.getFields()) {
					recordElement.appendChild(writeField(document, field));
				}
				tableElement.appendChild(recordElement);
			}
			root.appendChild(tableElement);
		}
		writeFinancialTemplate(document, root);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * The items of the message's financial request, when a command gave it items and the message
	 * brought none, go into the answer as its FINANCIERO table.
	 */
	private void writeFinancialTemplate(Document pDocument, Element pRoot) {
		// Writes nothing unless toFinancialTemplate has run, its request has items, and the
		// message itself has no table named FINANCIERO.
		if (financialTemplate == null || financialTemplate.getItems().isEmpty() || findTableByName("FINANCIERO") != null) {
			return;
		}
		Element tableElement = pDocument.createElement("table");
		tableElement.setAttribute("name", "FINANCIERO");
		tableElement.setAttribute("alias", "FINANCIERO");
		int number = 0;
		for (ItemRequest item : financialTemplate.getItems()) {
			Element recordElement = pDocument.createElement("record");
			// Records are numbered from 1 in item order, so after reparsing, FINANCIERO.1.VALOR
			// addresses the first item's amount.
			recordElement.setAttribute("number", String.valueOf(++number));
			// Item values go through writeField like any field, so a null one is marked null="1"
			// rather than written empty.
			recordElement.appendChild(writeField(pDocument, new Field("RUBRO", item.getCode())));
			recordElement.appendChild(writeField(pDocument, new Field("CCUENTA", item.getAccount())));
			recordElement.appendChild(writeField(pDocument, new Field("SUBCUENTA", item.getSubaccount())));
			recordElement.appendChild(writeField(pDocument, new Field("VALOR", item.getAmount())));
			recordElement.appendChild(writeField(pDocument, new Field("CMONEDA", item.getAccountcurrency())));
			tableElement.appendChild(recordElement);
		}
		pRoot.appendChild(tableElement);
	}

	/**
	 * Linear, exact, case-sensitive match that returns the first field with the name, or null; it
	 * is package-private so Record can share it.
	 */
	static Field findField(List<Field> pFields, String pName) {
		for (Field field : pFields) {
			if (field.getName().equals(pName)) {
				return field;
			}
		}
		return null;
	}

	static Field findFieldCreate(List<Field> pFields, String pName) {
		Field field = findField(pFields, pName);
		if (field == null) {
			field = new Field(pName, null);
			// The new field is appended to the list passed in, so the message or Record owning
			// that list keeps it.
			pFields.add(field);
		}
		return field;
	}

	private static List<Element> children(Element pElement) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static Field readField(Element pElement) {
		// An element with a null attribute reads as a null field whatever that attribute's value.
		// Otherwise the text content is taken as is, so an empty element gives an empty string.
		return new Field(pElement.getAttribute("name"), pElement.hasAttribute("null") ? null : pElement.getTextContent());
	}

	private static Element writeField(Document pDocument, Field pField) {
		Element element = pDocument.createElement("field");
		element.setAttribute("name", pField.getName());
		Object value = pField.getValue();
		if (value == null) {
			element.setAttribute("null", "1");
		} else {
			// byte[] values are written as Base64 text; readField does not decode it, so parsing
			// the XML back yields the Base64 string, not bytes.
			element.setTextContent(value instanceof byte[] ? Base64.encodeBase64String((byte[]) value) : value.toString());
		}
		return element;
	}
}
