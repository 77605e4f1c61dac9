/*
 * Converts between a DOM Document and its XML text using default JAXP factories, wrapping any
 * failure in an IOException that keeps the cause.
 */
package com.obletec.game.engine.core.utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML文档与字符串的转换
 */
public class CoreUtils {

	public static String documentToString(Document document) throws IOException {
		try {
			StringWriter writer = new StringWriter();
			// The transformer is created without a stylesheet, so it copies the tree unchanged; no
			// indenting or output properties are set.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IOException("Error transform document to string", e);
		}
	}

	public static Document stringToDocument(String xml) throws IOException {
		try {
			// The StringReader supplies characters directly, so no byte encoding is involved. A
			// new factory and builder are made on every call.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IOException("Error parse string to document", e);
		}
	}
}
