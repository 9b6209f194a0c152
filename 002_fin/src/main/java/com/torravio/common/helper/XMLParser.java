/*
 * Parses an XML string in memory into a DOM document and keeps only its root element, which
 * getRoot returns.
 */
package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Lee un texto XML y entrega su elemento raiz.
 */
public class XMLParser {

	private final Element root;

	public XMLParser(String pXml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this feature on, any text carrying a DOCTYPE declaration fails to parse with an
		// exception.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		this.root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(pXml))).getDocumentElement();
	}

	public Element getRoot() {
		return root;
	}
}
