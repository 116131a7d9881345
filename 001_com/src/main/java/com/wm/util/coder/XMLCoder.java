/*
 * Converts a Values tree to an XML file and back. writeToFile builds a DOM under a "Values" root,
 * writeRecord walks each key with a cursor, and write picks one element per value type, recursing
 * into records and arrays. readFromFile parses the file, and readRecord and read reverse the
 * mapping by tag name. Arrays carry "type" and "depth" attributes so that read can rebuild the
 * nested Java array class. Numbers carry their class name so that read can call that class's
 * String constructor.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes Values as XML:
 * <pre>
 * &lt;Values version="2.0"&gt;
 *   &lt;value name="s"&gt;text&lt;/value&gt;  &lt;number name="n" type="java.lang.Integer"&gt;1&lt;/number&gt;
 *   &lt;boolean name="b"&gt;true&lt;/boolean&gt;  &lt;null name="x"/&gt;
 *   &lt;record name="r"&gt;...&lt;/record&gt;  &lt;array name="a" type="value" depth="1"&gt;...&lt;/array&gt;
 * &lt;/Values&gt;
 * </pre>
 */
public class XMLCoder {

	/**
	 * Only affects writing: it picks whether the Transformer indents the output.
	 */
	final boolean indent;

	public XMLCoder(boolean indent) {
		this.indent = indent;
	}

	public Values readFromFile(File file) throws IOException {
		try {
			// Only the root's child elements are read; its own tag and its "version" attribute are
			// not checked.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			return readRecord(root);
		} catch (IOException e) {
			// An IOException is rethrown as is, so it is not wrapped twice; parser and
			// configuration errors are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void writeToFile(File file, Values values) throws IOException {
		// Opened before the try, so the finally block closes it on every path once it exists.
		OutputStream out = new FileOutputStream(file);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Values");
			root.setAttribute("version", "2.0");
			doc.appendChild(root);
			writeRecord(doc, root, values);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			// IOExceptions pass through unchanged; transformer and DOM errors are wrapped.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			out.close();
		}
	}

	static Values readRecord(Element e) {
		Values v = new Values();
		IDataCursor c = v.getCursor();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Non-element children, such as the whitespace text left by indented output, are
			// skipped.
			if (n instanceof Element) {
				c.insertAfter(((Element) n).getAttribute("name"), read((Element) n));
			}
		}
		return v;
	}

	static Object read(Element e) {
		String tag = e.getTagName(), text = e.getTextContent();
		if (tag.equals("record")) {
			return readRecord(e);
		} else if (tag.equals("null")) {
			return null;
		} else if (tag.equals("boolean")) {
			// Any text other than "true" (in any case) reads as false.
			return Boolean.valueOf(text.trim());
		} else if (tag.equals("number")) {
			try {
				// Reflection calls the String constructor of the recorded class; for example type
				// java.lang.Integer with text " 1 " gives Integer 1. A missing class, a missing
				// constructor or unparsable text falls back to the untrimmed text as a String.
				return Class.forName(e.getAttribute("type")).getConstructor(String.class).newInstance(text.trim());
			} catch (Exception x) {
				return text;
			}
		} else if (tag.equals("array")) {
			ArrayList<Object> l = new ArrayList<Object>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					l.add(read((Element) n));
				}
			}
			String type = e.getAttribute("type");
			// The innermost component type is "record" for Values and "value" for String; any
			// other name gives Object.
			Class<?> cls = type.equals("record") ? Values.class : type.equals("value") ? String.class : Object.class;
			String depth = e.getAttribute("depth").trim();
			// Depth adds one array level per step above 1; for example type "value" with depth "2"
			// makes cls String[], so the result is a String[][]. An empty depth counts as 1.
			for (int d = depth.length() == 0 ? 1 : Integer.parseInt(depth); d > 1; d--) {
				cls = Array.newInstance(cls, 0).getClass();
			}
			return l.toArray((Object[]) Array.newInstance(cls, l.size()));
		}
		// Covers "value" and any unknown tag: the element's text becomes a String.
		return text;
	}

	static void writeRecord(Document doc, Element parent, IData data) {
		IDataCursor c = data.getCursor();
		while (c.next()) {
			Element e = write(doc, c.getValue());
			e.setAttribute("name", c.getKey());
			parent.appendChild(e);
		}
		// The cursor is released once every key has been written.
		c.destroy();
	}

	static Element write(Document doc, Object o) {
		Element e;
		if (o == null) {
			e = doc.createElement("null");
		} else if (o instanceof IData) {
			e = doc.createElement("record");
			writeRecord(doc, e, (IData) o);
		} else if (o instanceof Object[]) {
			e = doc.createElement("array");
			Class<?> cls = o.getClass().getComponentType();
			int depth = 1;
			// Strips array levels to find the innermost type; for example String[][] loops once,
			// giving depth 2 and type "value".
			while (cls.isArray()) {
				cls = cls.getComponentType();
				depth++;
			}
			e.setAttribute("type", IData.class.isAssignableFrom(cls) ? "record" : cls == String.class ? "value" : "object");
			e.setAttribute("depth", String.valueOf(depth));
			for (Object item : (Object[]) o) {
				e.appendChild(write(doc, item));
			}
		} else if (o instanceof Boolean) {
			e = doc.createElement("boolean");
			e.setTextContent(o.toString());
		} else if (o instanceof Number) {
			e = doc.createElement("number");
			// The class name is stored so that read can rebuild the same Number subclass from the
			// text.
			e.setAttribute("type", o.getClass().getName());
			e.setTextContent(o.toString());
		} else {
			// Anything else, including String, is written as its toString and reads back as a
			// String.
			e = doc.createElement("value");
			e.setTextContent(o.toString());
		}
		return e;
	}
}
