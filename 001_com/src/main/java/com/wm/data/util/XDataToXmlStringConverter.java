package com.wm.data.util;

import com.wm.data.XData;
import com.wm.data.XDataCursor;
import com.wm.data.XmlAttributeCursor;

import javax.xml.namespace.QName;

/**
 * Utility class to convert an XData object back into
 * an XML string. The conversion rules mirror those in
 * the DomToXDataConverter
 * @see com.wm.data.util.DomToXDataConverter
 *
 *
 */
public class XDataToXmlStringConverter {
	
	/**
	 * Generate all text as children of each element,
	 * in order
	 */
	public static final int ALL = 0;
	
	/**
	 * Text items are left out of the output.
	 */
	public static final int NONE = 1;
	/**
	 * Elements are indented and put on their own lines;
	 * text items are left out of the output.
	 */
	public static final int PRETTY = 2;
	
	int textHandling = ALL;
	
	/**
	 * Indentation comes from this string. Nesting deeper than half its length makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	static final String pad = "                                                                                                                    ";
	
	public XDataToXmlStringConverter() { }

	public String convert (XData in) {
		
		StringBuilder sb = new StringBuilder ();
		appendXData (sb, 0, in, false, false);
		return sb.toString();
	}
	
	public void setTextHandling (int level) {
		this.textHandling = level;
	}
	// extra and nometa are passed down unchanged to nested calls.
	void appendXData (StringBuilder sb, int indent, XData data, boolean extra, boolean nometa) {
		
		XDataCursor cursor = data.getXDataCursor();

		String prefix = pad.substring(0, indent);
		
		while (cursor.next()) {
			// These role numbers match the ones DomToXDataConverter writes: 1 element, 2 text, 3
			// PI, 4 comment. Roles 5 to 7 are attributes.
			switch (cursor.role()) {
			
				//comment
			case 4:
				// Comment text is not escaped, and a space is added before the closing -->.
				sb.append ("<!--" + cursor.getValue() + " -->");
				break;
				
			//PROCESSING_INSTRUCTION_NODE
			case 3:
				String[] pi = (String[]) cursor.getValue();
				sb.append ("<?" + pi[0] + " " + pi[1] + "?>");
				break;
				
			// text
			case 2:
				// Both NONE and PRETTY drop text items.
				if (textHandling != ALL) 
					break;
				sb.append (escapeXml(String.valueOf(cursor.getValue())));

				break;
			
			//Element node: key = name, value = data/label
			case 1:
				// One item can hold several same-named occurrences, as COMBINED mode produces.
				// Each is written as its own element with its own attributes.
				for (int i=0;i<cursor.count();i++) {
					String name = null;
					if (textHandling == PRETTY)
						sb.append(prefix);
					sb.append("<");
					// allow String key to remain temporarily -- for now.
					Object key = cursor.getKey();
					if (key instanceof String) 
						name = (String)key;
					else if (key instanceof QName) {
						QName q = (QName)key;
						name = q.getLocalPart();
						String px = q.getPrefix();
						// QName never returns a null prefix; "" means there is no prefix.
						if (!px.equals(""))
							name = px + ":" + name;
					}
					sb.append(name);
					// handle the attributes of this element occurrence.

					XmlAttributeCursor ic = cursor.getXmlAttributeCursor(i);
				
					if (ic != null) {
						while (ic.next()) {
							key = ic.getKey();
							Object value = ic.getValue();
							
							if (value == null) value = "";
							// role 6: namespace declaration
							if (ic.role() == 6) {
								sb.append(" xmlns");
								// An empty key is the default namespace and is written as a bare
								// xmlns.
								if (!key.equals(""))
									sb.append(":" + String.valueOf(key));
								sb.append( "=" + enquote(String.valueOf(value)));
								continue;
							}
							// role 7: xsi attribute
							else if (ic.role() == 7) {
								// xsi attributes always use the literal prefix xsi, whatever
								// prefix is declared for that URI.
								sb.append(" xsi:" + String.valueOf(key) + "=" + enquote(String.valueOf(value)));
								continue;
							}
							// role 5: regular attribute
							else if (ic.role() == 5) {
								sb.append(" ");
								QName pp = (QName)key;
								if (!"".equals(pp.getPrefix()))
									sb.append(pp.getPrefix() + ":");
								sb.append(pp.getLocalPart());
								sb.append("=" + enquote((String)value));
							}
						}
					}
					// process the children, if any
					Object value = cursor.getValue(i);
					// A String becomes text content and an XData becomes nested elements. Anything
					// else, including null, gives an empty tag. An empty element read by
					// DomToXDataConverter holds "", so it comes back as <a></a>, not <a/>.
					if (value instanceof String) {
						sb.append(">");
						sb.append(escapeXml(String.valueOf(value)));
						sb.append("</" + name + ">");
						if (textHandling == PRETTY)
							sb.append("\n");

					} else if (value instanceof XData) {
						sb.append(">");
						
						if (textHandling == PRETTY)
							sb.append("\n");

						appendXData (sb, indent+2, (XData)value, extra, nometa);
						
						if (textHandling == PRETTY)
							sb.append(prefix);
						sb.append("</" + name + ">");
						
						if (textHandling == PRETTY)
							sb.append("\n");
							
					} else {
						sb.append("/>");
						if (textHandling == PRETTY)
							sb.append("\n");
					}
				}
				break;
				
			// other roles are ignored; attributes are written
			// as part of processing their element.
			default:
				break;
			}
		}
	}
	
	String enquote (String x) {
		return "\"" + escapeXml(x) + "\"";
	}

	private static String escapeXml (String x) {
		// "&" must be replaced first; otherwise the "&" in the entities added next would be
		// escaped again. For example, "<" gives "&lt;", not "&amp;lt;".
		return x.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
