package com.wm.data.util;

import com.talrero.data.IDataExt;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.XmlDataHelper;
import com.wm.util.xform.StringDT;

import java.util.ArrayList;

/**
 * Class whose single responsibility is to take a
 * well-formatted XML-data IData and convert it 
 * into a string containing the XML form.
 *
 */
public class XmlDataToXmlString {
	/**
	 * This buffer is never cleared. A second convert call returns the earlier output followed by
	 * the new output.
	 */
	StringBuilder result = new StringBuilder();
	/**
	 * Gives every element occurrence a distinct tag, so pop removes only the declarations pushed
	 * for that occurrence.
	 */
	int id = 0;
	boolean 	encode = false;

	/**
	 * This list is shared across recursion. It is only read before the nested convertItem call,
	 * which clears it again.
	 */
	@SuppressWarnings("boxing")
	ArrayList<String> tempList = new ArrayList<String>();
		
	NamespaceContext nscxt = new NamespaceContext();

	
	static final String XML_INSTANCE_URI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String XML_NAMESPACE_URI = "http://www.w3.org/XML/1998/namespace";
	
	public String convert(IData xmlData) {
		convertItem (xmlData);
		return result.toString();	
	}
	
	
	public void setEncode (boolean b) {
		this.encode = b;
	}
	
	
	@SuppressWarnings({ "boxing", "null", "cast" })
	public void convertItem(Object data) {

		Object namespaceMeta = null;
		Object instanceMeta = null;
		if (data instanceof IData) {
			IData xmlData = (IData) data;
			IDataCursor c = xmlData.getCursor();
			boolean hasMore = false;
			// Metadata keys are read only until the first element key, so *namespace, *instance
			// and *attributes must come first. A *simple key writes its text and ends the whole
			// item; the keys after it are ignored.
			while (c.next()) {
				// process an IData *namespace entry.
				if (c.getKey().equals("*namespace")) {
					namespaceMeta = c.getValue(); // stick around for a bit.
				} else if (c.getKey().equals("*instance")) {
					instanceMeta = c.getValue(); // stick around for a bit.
				} else if (c.getKey().equals("*attributes")) {
					// just skip it for now
	        	} else if (c.getKey().equals("*simple")) {
	        		if (encode)
	        			result.append(StringDT.HTMLEncode((String)c.getValue()));
	        		else
	        			result.append(c.getValue());
	        		return;
	        	} else {
	        		hasMore = true;
					break;
	        	}

			}

			// On entry the cursor already sits on the first element key.
			while (hasMore) {
				id++;
				int thisId = id;
				String fullName = c.getKey();
				Object v = c.getValue();
				String ncName = XmlDataHelper.getNCName(fullName);
				String nsName = XmlDataHelper.getXmlNamespace(fullName);
		
				// could be a single value or an array
				Object[] valueList = null;
				if (!(v instanceof Object[])) {
					valueList = new Object[] { v };
				} else {
					valueList = (Object[]) v;
				}
					for (int k = 0; k < valueList.length; k++) {
						Object value = valueList[k];

						// process namespace info, if applicable to this key.

						IData nsData = null;
						if (namespaceMeta != null) {
							IDataCursor mc = ((IData) namespaceMeta).getCursor();
							if (mc.first(fullName)) {
								Object temp = mc.getValue();
								if (temp instanceof IData) {
									// A single metadata IData applies only to the first occurrence
									// (k = 0). An array supplies entry k for occurrence k.
									if (k < 1)
										nsData = (IData) temp;
								} else if (temp instanceof Object[]) {
									Object[] tempa = (Object[]) temp;
									if (k < tempa.length)
										nsData = (IData) tempa[k];
								}
							}
						}

						IData isData = null;
						if (instanceMeta != null) {
							IDataCursor ic = ((IData) instanceMeta).getCursor();
							if (ic.first(fullName)) {
								Object temp = ic.getValue();
								if (temp instanceof IData) {
									if (k < 1)
										isData = (IData) temp;
								} else if (temp instanceof Object[]) {
									Object[] tempa = (Object[]) temp;
									if (k < tempa.length)
										isData = (IData) tempa[k];
								}
							}
						}

						String tNCName = ncName;
						String tNSName = nsName;
						// *any entries carry their own name, namespace and content. A null
						// *namespace is treated as "", and the entry's value is replaced by its
						// *content.
						if (ncName.startsWith("*any")) {
							// let's look - see what's here.
							IData id = (IData) value;
							IDataCursor idc = id.getCursor();
							if (idc.first("*ncName"))
								tNCName = (String) idc.getValue();
							if (idc.first("*namespace")) {
								tNSName = (String) idc.getValue();
								if (tNSName == null) tNSName = "";
							}
							if (idc.first("*content"))
								value = idc.getValue();
							idc.destroy();
						}
						
						// if this is an attribute -- then allow looking at the *attributes
						// structure so that we can establish the namespace -- but do it
						// in a manner that's not disturbing to the current list...
						
						tempList.clear();
						preProcessAttributes (value, tempList);
						int elementLoc = -1;
						// handle element namespace name -- this *might* have a 
						// prefix not available in our current context.  
						if (tNSName != null && !tNSName.isEmpty()) {
							String p = nscxt.getPrefixForNS(tNSName, true);
							if (p == null && !tempList.contains(tNSName)) {
								tempList.add(0, tNSName);
								elementLoc = 0;
							}
						}
						
						// allow for the following failure:
						// nsData contains entry at "" -- treat that as a non-conflicting
						// assignment and make sure we avoid ns0 collision.
						IData oldNsData = nsData;
						nsData = null;
						
						int i = -1;
						for (String s : tempList) {
							// The third argument is false only for the element's own namespace.
							// That lets the empty (default) key match it, while attribute
							// namespaces need a named prefix.
							String px = findKeyForValue(s, oldNsData, ++i != elementLoc);
							if (px != null)
								continue;
							// Picks the lowest ns<i> that is not bound in scope and not already in
							// the declarations. If ns0 is taken, ns1 is used.
							for (i = 0; i < 100; i++) 
								if (nscxt.getNSForPrefix("ns" + String.valueOf(i)) == null
										&& !IDataExt.hasKey(nsData != null ? nsData : oldNsData, "ns" + String.valueOf(i)))
									break;
							
							// Generated prefixes go into a clone made once per occurrence, never
							// into oldNsData itself.
							if (nsData == null)
								nsData = IDataUtil.clone(oldNsData);
							IDataCursor idc = nsData.getCursor();
							idc.last();
							idc.insertAfter("ns" + String.valueOf(i), s);
						}
						if (nsData == null)
							nsData = oldNsData;

						String attribs = null;
												
						if (nsData != null) {
							IDataCursor ic = nsData.getCursor();
							while (ic.next()) {
								String nkey = ic.getKey();
								Object val = ic.getValue();
								String nvalue = null;
								if (val instanceof String) {
									nvalue = (String)val;
								}
								else if (val instanceof String[]) {
									// use value value
									String[] vala = (String[]) val;
									// A String[] value gives one URI per occurrence, and entry k
									// is used here.
									if ( k < vala.length
											&& vala[k] != null)
										nvalue = vala[k];
									else
										nkey = "";
								}
								String npair;
								if (nkey.isEmpty())
									npair = " xmlns=" + "\"" + nvalue + "\"";
								else
									npair = " xmlns:" + nkey + "=\"" +
											   nvalue + "\"";
								if (attribs == null)
									attribs = npair;
								else
									attribs += npair;
							}
						}
						// push the new namespace context...
						nscxt.push(nsData, thisId);
						String attrs = processAttributes(value);

						if (attrs != null) {
							if (attribs != null)
								attribs += attrs;
							else
								attribs = attrs;
						}
						
						if (isData != null) {
							IDataCursor ic = isData.getCursor();
							String px = nscxt.getPrefixForNS(XML_INSTANCE_URI, false);
							while (ic.next()) {
								String nkey = ic.getKey();
								String nvalue = (String) ic.getValue();
								// special handling for scheme-uri combination xxxx#yyyy
								if (nkey.equals("type")) {
									int x = nvalue.indexOf("#");
									if (x > 0) {
										String name = nvalue.substring(0, x);
										String ns = nvalue.substring(x + 1);
										String pxx = nscxt.getPrefixForNS(ns, false);
										// pxx may be null -- if so it's assumed to be
										// declared.
										if (pxx != null)
											nvalue = pxx + ":" + name;
										else
											nvalue = name;
									}

								}
								String npair = " " + px + ":" + nkey + "=\""
										+ nvalue + "\"";
								if (attribs == null)
									attribs = npair;
								else
									attribs += npair;
							}
						}

						String aName; // fully qualified name.

						// handle the namespace specification -- if any.
						if (tNSName != null && !tNSName.isEmpty()) {
							// let's see if we have a prefix at this point.
							String px = nscxt.getPrefixForNS(tNSName, true);
							if (px != null && !px.isEmpty())
								aName = px + ":" + tNCName;
							else
								aName = tNCName;
						} else
							aName = tNCName;

						// Names starting with "*" write no tags, only their content. Their
						// namespace context is still pushed and popped.
						if (!tNCName.startsWith("*")) {
							if (attribs == null)
								result.append("<" + aName + ">");
							else
								result.append("<" + aName + attribs + ">");
						}

						convertItem(value);
						
						if (!tNCName.startsWith("*"))
							result.append("</" + aName + ">");
						
						nscxt.pop(thisId);
						

					}	// end iteration throug items with same key

				// advance to the next key, if any.
				hasMore = c.next();
				
			}
		} else if (data instanceof String) {
			if (encode)
				result.append(StringDT.HTMLEncode((String) data));
			else
				result.append(data);
		} else if (data == null) // null values produce no output
			return;
		else {
			// Values of an unexpected type are written into the output as a marker text; no
			// exception is thrown.
			result.append("!!Something totally unexpected: "
					+ data.getClass().getName());
			return;
		}
	}

	/**
	 * Returns the key in id whose value equals val. The empty key is accepted only when
	 * isAttribute is false.
	 */
	String findKeyForValue (String val, IData id, boolean isAttribute ) {
		if (id == null) return null;
		IDataCursor idc = id.getCursor();
		while (idc.next())
			if (val != null && val.equals(idc.getValue())) {
				if (!isAttribute || !idc.getKey().isEmpty()) {
					return idc.getKey();
				}
			}
		return null;
	}
	
	/**
	 * Collects the namespaces of *attributes entries that have
	 * no prefix in the current context.
	 * @param o
	 */
	void preProcessAttributes(Object o, ArrayList<String> items) {
		if (!(o instanceof IData))
			return;
		IData ida = (IData) o;
		IDataCursor idac = ida.getCursor();
		if (!idac.first("*attributes")) return;
		ida = (IData) idac.getValue();
		if (ida == null)
			return;
		idac = ida.getCursor();
		while (idac.next()) {
			String fullName = idac.getKey();
			String nsName = XmlDataHelper.getXmlNamespace(fullName);
			if (nsName.isEmpty())
				continue;
			String px = nscxt.getPrefixForNS(nsName, false);
			// The xml prefix is bound by definition, so its namespace is never queued for a
			// declaration.
			if (px == null && !nsName.equals(XML_NAMESPACE_URI)) {
				items.add(nsName);
			}
		}
	}
	
	
	/**
	 * Returns null when there are no *attributes. Otherwise it returns one " name=\"value\"" pair
	 * per attribute, or "" if the map is empty.
	 */
	String processAttributes(Object o) {

		if (!(o instanceof IData))
			return null; // no children, no attributes, no fun

		String result = "";
		IData ida = (IData) o;
		IDataCursor idac = ida.getCursor();
		if (!idac.first("*attributes")) {
			idac.destroy();
			return null;
		}

		ida = (IData) idac.getValue();
		idac.destroy();
		if (ida == null)
			return null;
		idac = ida.getCursor();
		while (idac.next()) {
			String aName; // attribute name.
			
			String fullName = idac.getKey();
			String ncName = XmlDataHelper.getNCName(fullName);

			// utilize the namespace prefixing similar to how we handle
			// elements

			String nsName = XmlDataHelper.getXmlNamespace(fullName);
			if (nsName != null && !nsName.isEmpty()) {
				String px = nscxt.getPrefixForNS(nsName, false);
				if (px != null && !px.isEmpty()) {
					aName = px + ":" + ncName;
				} else {
					// attributes (and element) can annotate a pre-defined type...
					// for now we're in this pseudo-known case:
					// -- the text type of namespace.
					if (nsName.equals(XML_NAMESPACE_URI))
						aName = "xml:" + ncName;
					else
						aName = ncName;
				}
			} else {
				aName = ncName;
			}
			
			// Without encode, attribute values are written unescaped.
			if (encode)
				result += " " + aName + "=\"" + attributeXMLEncode((String)idac.getValue()) + "\"";
			else
				result +=" " + aName + "=\"" + idac.getValue() + "\"";
		}
		idac.destroy();
		
		return result;
	}
	
	/**
	 * Tab, newline and carriage return become character references, so attribute-value
	 * normalization does not turn them into spaces. A null input returns null.
	 */
	public static String attributeXMLEncode (String inString) {
	    if (inString == null) return null;
	    StringBuffer sb = new StringBuffer(30);
	    int iLength = inString.length();
	    for (int i = 0; i < iLength; i++) {
	        char c = inString.charAt(i);
	        if (c == '>') {
	        	sb.append("&gt;");
	        } else if (c=='<') {
	            sb.append("&lt;");
	        } else if (c=='&') {
	            sb.append("&amp;");
	        }  else if (c=='\"') {
	            sb.append("&quot;");
	        }  else if (c=='\'') {
	            sb.append("&#39;");
	        } else if (c=='\t') {
	            sb.append("&#x9;");
	        }  else if (c=='\n') {
	            sb.append("&#xA;");
	        }  else if (c=='\r') {
	        	sb.append("&#xD;");
	        }  else {
	            sb.append(c);
	        }
	    }
	    return sb.toString();
	}
	
}
