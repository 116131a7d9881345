/*
 * Converts a DOM document into an IData tree and, when built from an NSField, checks it against
 * the schema records found through the doctype domain, recording XV-coded errors in an
 * XmlDataWorkspace. convertXmlDocument walks the top-level elements and hands each one to
 * convertXmlElement, which recurses through the children. For each element, preProcessMetaData
 * gathers the xsi and xmlns attributes and opens a namespace scope that convertXmlElement closes.
 * processAttributes then checks and copies the other attributes, and the child results are
 * collected into an ItemList. In directed mode that list is matched against the record by
 * formatTypeByRecord, formatGroupByRecord and consume; formatWithoutRecord builds keys from
 * element names whenever matching yields nothing. The id counter, curDepth, hasError, errorCount
 * and nscxt are shared by all these calls and are not reset between conversions.
 */
package com.wm.data.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.XmlDataHelper;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSXmlHelper;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.schema.XmlDataWorkspace;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
The class is used to convert a DOM document to an IData.
The XV-nn codes identify the validation errors recorded in the workspace.
*/

public class XmlInfoSetToXmlData
{
	/**
	 * Codes passed to XmlDataWorkspace.addError together with a localized message; they are what
	 * callers see through getErrors.
	 */
	private static final String CODE_INCORRECT_ELEMENT = "XV-20";
	private static final String CODE_MISSING_ELEMENT = "XV-21";
	private static final String CODE_EXTRANEOUS_ELEMENT = "XV-22";
	private static final String CODE_EXTRANEOUS_ATTRIBUTE = "XV-23";
	private static final String CODE_MISSING_ATTRIBUTE = "XV-24";
	private static final String CODE_FIXEDVALUEERROR = "XV-25";
	private static final String CODE_COMPLEXCONTENT_EXPECTED= "XV-26";
	private static final String CODE_EMPTYCONTENT_EXPECTED= "XV-27";
	private static final String CODE_DOCUMENTELEMENT_NOTFOUND= "XV-28";
	private static final String CODE_ELEMENTDEFINITION_NOTFOUND= "XV-28";
	/*
	Key under which the xsi attribute metadata is stored in the result tree
	*/
	public static String INSTANCE = "*instance";
	/*
	Key under which the namespace declarations are stored in the result tree
	*/
	public static String NAMESPACE = "*namespace";
	/*
    used to interpret the type attributes
	*/
	String _doctypeDomain;
	/*
	used to access the schema component definitions
	*/
	Namespace _ns;
	/*
	Indicates whether conversion is directed be the record structure associated with the DOM model, or is simply
	directed by the content of the document
	*/
	boolean directed;
	/*
	Tracks the number of errors that have been found
	*/
	int errorCount = 0;
	/*
	The maximum number of errors, as set by setMaximumErrors
	*/
	int maxErrors = -1;
	/*
	Set by setIgnoreContent
	*/
	boolean ignoreContent;
	/*
	Context used to record errors
	*/
	XmlDataWorkspace _context;

	IData xmlData;

	/**
	 * One flag per nesting depth, set once an error has been reported for the element at that
	 * depth. Checks guarded by !hasError[curDepth] therefore report only the first structural
	 * problem of each element. convertXmlElement grows the array on demand, so reaching depth 1000
	 * doubles it to 2000 entries.
	 */
	boolean[] hasError = new boolean[1000];
	/**
	 * Depth of the element being processed. Every recursive convertXmlElement call overwrites it,
	 * so each caller restores it after the call returns.
	 */
	int curDepth = 0;

	/**
	 * Incremented once per element met. The value identifies that element's namespace scope in
	 * nscxt for the matching push and pop.
	 */
	int          id        = 0;
	/**
	 * Namespace declarations in scope. preProcessMetaData pushes each element's declarations, and
	 * convertXmlElement pops them with the same id when the element is finished.
	 */
	NamespaceContext nscxt = new NamespaceContext();

	/**
	 * Sentinel that formatTypeByRecord returns for valid empty content, so it can be told apart
	 * from null, which means "fall back to unvalidated formatting". convertXmlElement compares it
	 * by identity and turns it into null.
	 */
	EmptyMarker emptyMarker = new EmptyMarker();

	/**
	 * No namespace or domain is set, so getField always returns null and directed stays false;
	 * conversion follows only the document content.
	 */
	public XmlInfoSetToXmlData()
	{
		_context = new XmlDataWorkspace();
	}

	/**
	 * Record-directed mode: the field's namespace and doctype domain drive every lookup, and
	 * missing definitions are reported as errors.
	 */
	public XmlInfoSetToXmlData(NSField root)
	{
		this(root.getNamespace(), root.getDocTypeDomain());
		_context = new XmlDataWorkspace();
		directed = true;
	}

	/**
	 * Leaves _context unset and directed false; the NSField constructor fills both in after
	 * delegating here.
	 */
	XmlInfoSetToXmlData(Namespace ns, String domain)
	{
		_doctypeDomain = domain;
		_ns = ns;
	}

	public void setIgnoreContent(boolean val)
	{
		ignoreContent = val;
	}

	public void setMaximumErrors(int max)
	{
		maxErrors = max;
	}

	/**
	 * Kept apart from the workspace's own message list: several paths add more than one per
	 * problem, and consume decrements it when it withdraws a message.
	 */
	public int getErrorCount()
	{
		return errorCount;
	}

	public boolean isValid()
	{
		return _context.isValid();
	}

	public Object getErrors()
	{
		return _context.getErrors();
	}

	/**
   * Converts input {@link Node} document to the corresponding
   * <code>IData</code>.
   *
   * @param docNode node whose child elements are converted
   *
   * @return <code>IData</code> representing the input XML document
   */
	public IData convertXmlDocument(Node docNode)
	{
		// Only Element children are converted; text, comments and processing instructions at
		// document level are skipped.
		NodeList nodes = docNode.getChildNodes();
		int n = nodes.getLength();
		int depth = 0;
		curDepth = depth;
		ItemList items = new ItemList();
		Object o;

		// Keeps the last element seen, which below selects the record for the whole document.
		Element e = null;

		for (int i = 0; i < n; i++)
		{
			Node item = nodes.item(i);
			if (item instanceof Element)
			{
				e = (Element) item;
				// Tells the workspace which element, and at which depth, the following errors
				// refer to.
				_context.setName(makeKey(e), curDepth);
				// The id taken here is the one preProcessMetaData pushes under and
				// convertXmlElement later pops.
				id++;
				int thisId = id;
				IData[] childMetaData = preProcessMetaData(e, thisId);
				// format comes straight from the global registry; ff is refined by getFormatField,
				// which for a role-11 record yields that record's first field.
				NSField format = getField(e);
				NSField ff = getFormatField(format, e);
				// Checking for document element
				if (directed && ff == null)
				{
					_context.addError(CODE_DOCUMENTELEMENT_NOTFOUND, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_DOCUMENTELEMENT_NOTFOUND, null));
					errorCount++;
					hasError[curDepth] = true;
				}

				// When ff is itself a role-11 record, the child whose partial name equals this
				// element's key (local or local#uri) is used instead; with no match, ff stays the
				// record.
				if (ff != null && ff.role() == 11)
				{
					// we need to check if the root element is in the model
				    NSField[] childFields = ((NSRecord) ff).getFields();
					for (int k = 0; k < childFields.length; k++)
					{
						if (makeKey(e).equals(childFields[k].getPartialName()))
						{
							ff = childFields[k];
							break;
						}
					}
				}
				// The root's children run at depth 1; curDepth is set back to 0 afterwards because
				// the recursion changed it.
				o = convertXmlElement(e, depth + 1, ff, childMetaData, thisId);
				// The flag records whether a global field was found. The -1 fills the message
				// slot, which only convertXmlElement fills with a real message.
				items.addItem(makeKey(e), o, childMetaData, format != null, -1);
				curDepth = depth;

			}
		}

		Object content = null;
		NSField ft = getField(e);
		// A role-11 field is wrapped in a temporary group record of model type 1, so the top-level
		// items are matched as a sequence holding that one field. A null result falls through to
		// name-based formatting.
		if (directed && ft != null && ft.role() == 11)
		{
			NSRecord groupRecord = NSXmlHelper.createTempGroupRecord();
			groupRecord.setModelType(1);
			groupRecord.addField(ft);
			content = formatTypeByRecord(items, groupRecord);
			if (content != null)
				return (IData)content;
		}
		Object result = formatWithoutRecord(items);
		return (IData) result;
	}


	/**
	 * Returns a String for text-only content, an IData for element content, or an XmlDataHelper
	 * wrapper when attributes exist. returnedMetaData holds the xsi entries in [0] and namespace
	 * declarations in [1], as produced by preProcessMetaData under the same thisId.
	 */
	public Object convertXmlElement(Element input, int depth, NSField ft, IData[] returnedMetaData, int thisId)
	{
		curDepth = depth;
		// Grows hasError so any nesting depth can be flagged; at least doubling keeps the number
		// of copies small.
		if (curDepth >= hasError.length)
			hasError = Arrays.copyOf(hasError, Math.max(hasError.length * 2, curDepth + 1));
		// Clears the flag left by an earlier sibling at this depth, so this element's own errors
		// are still reported.
		hasError[curDepth] = false;
		StringBuilder sb = null;
		Object o;
		_context.setName(makeKey(input), curDepth);
		// Attributes are checked before the children, against the same field ft.
		IData attribs = processAttributes(input, ft, returnedMetaData, thisId);
		NodeList nodes = input.getChildNodes();
		int ecount = 0;

		ItemList items = new ItemList();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node item = nodes.item(i);

			if (item instanceof Element)
			{
				ecount++;
				Element e = (Element) item;
				id++;
				int nextId = id;
				IData[] childMetaData = preProcessMetaData(e, nextId);
				// The global registry is tried first; otherwise ft's local elements are searched
				// by the child's key.
				NSField childFormat = getFormatField(ft, e);
				if (childFormat != null && childFormat.role() == 11)
				{
					// we need to check if the element is in the model
			        NSField[] childFields = ((NSRecord) childFormat).getFields();
					for (int k = 0; k < childFields.length; k++)
					{
						if (makeKey(e).equals(childFields[k].getPartialName()))
						{
							childFormat = childFields[k];
							break;
						}
					}
				}
				Object errObj = null;
				// Checking for element definition
				if (directed && childFormat == null)
				{
					int errorNum = _context.errorCount();
					_context.addError(CODE_ELEMENTDEFINITION_NOTFOUND, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ELEMENTDEFINITION_NOTFOUND, null));
					errObj = _context.getMsg(errorNum);
					errorCount++;
					hasError[curDepth] = true;
				}
				// An xsi:type, already rewritten to local#uri by preProcessMetaData, overrides the
				// field. If it cannot be resolved, childFormat becomes null.
				String type = getXsiType(childMetaData[0]);
				if (type != null)
				{
					childFormat = getFieldForType(type);
				}
				o = convertXmlElement(e, depth + 1, childFormat, childMetaData, nextId);
				items.addItem(makeKey(e), o, childMetaData, childFormat != null, errObj);
				curDepth = depth;
			}
			else if (item instanceof CharacterData && !(item instanceof Comment) && ecount <= 0)
			{
				if (sb == null)
					sb = new StringBuilder();
				String content = ((CharacterData) item).getData();
				sb.append(content);
			}
		}

		// A *simple pseudo-item is added only for elements with text and no element children.
		if (ecount == 0 && sb != null)
		{
			items.addItem("*simple", sb.toString(), null, false, -1);
		}
		Object content = null;
		if (directed && ft != null)
		{
			boolean nil = false;
			String type = null;
			// The xsi "nil" entry counts only when its value equals "true" ignoring case.
			IData meta = returnedMetaData[0];
			if (meta != null)
			{
				IDataCursor idc = meta.getCursor();
				if (idc.first("nil"))
				{
					String val = (String) idc.getValue();
					if (val.toUpperCase().equals("TRUE"))
						nil = true;
				}
				idc.destroy();
			}
            // Null from the match means "format without record"; emptyMarker means valid empty
            // content and becomes null here, which also leads to the fallback below.
            content = formatTypeByRecord(items, ft);
            if (content != null)
            {
            	if (content == emptyMarker)
    				content = null;
            	// For model-6 records, content is wrapped with the attributes. If a "{1}*group"
            	// field exists, the result must be an IData and becomes complex content; otherwise
            	// it is cast to String and becomes simple content.
            	if (ft instanceof NSRecord)
            	{
    				if (((NSRecord)ft).modelType() == 6)
    				{
    					if (((NSRecord)ft).getFieldByName("{1}*group") != null)
    					{
    						if (!(content instanceof IData))
    							content = null;
    						else
    							content = XmlDataHelper.createComplexContent((IData)content, attribs, false);
    					}
    					else
    						content = XmlDataHelper.createSimpleContent((String)content, attribs, false);
    				}
            	}
				else if (attribs != null)
    				content = null;
    			else
    			{
    				// Simple field: empty text takes the schema default, then the fixed value. Any
    				// other text must equal the fixed value exactly; for example, fixed "A" with
    				// text "a" records XV-25.
    				if (content == null)
    					content = "";
    				String def = ft.getSchemaDefaultValue();
    				if (def != null)
    				{
    					if (((String) content).isEmpty())
    						content = def;
    				}
    				String fix = ft.getSchemaFixedValue();
    				if (fix != null)
    				{
    					if (((String) content).isEmpty())
    						content = fix;
    				    if (!((String) content).equals(fix))
        				{
        					_context.addError(CODE_FIXEDVALUEERROR, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIXEDVALUEERROR, null));
        					errorCount++;
        					hasError[curDepth] = true;
        				}
    				}
            		ContentType ct = ft.getContentType();
    				if (ct != null)
    				{
    					// Content-type validation is skipped only for a nil element with empty
    					// text; its errors go straight into _context.
    					if (!nil || !((String) content).isEmpty())
    						ct.validate((String) content, _context);
    				}
    			}
            }
		}
        // Reached when not directed, when there is no field, or when record matching gave nothing.
        // An empty element then becomes "".
        if (content == null)
        {
			content = formatWithoutRecord(items);

        	if (content instanceof String)
        	{
        		if (attribs != null)
        		{
        			// An empty text value is passed as null into the simple-content wrapper.
        			if (content.equals(""))
        				content = null;
        			content = XmlDataHelper.createSimpleContent((String) content, attribs, true);
        		}
        	}
        	else if (content instanceof IData)
        	{
        		if (attribs != null)
        			content = XmlDataHelper.createComplexContent((IData)content, attribs, true);
        	}
        	else
        		throw new RuntimeException("Internal error -- failed to format");
        }

		// Closes the scope opened in preProcessMetaData, so this element's declarations stop
		// applying to later siblings.
		nscxt.pop(thisId);
		return content;
	}

	/**
	 * Returns the xsi "type" entry, or null when the element has no xsi attributes or no type.
	 */
	String getXsiType(IData metaData)
	{
		if (metaData == null)
			return null;
		String answer = null;
		IDataCursor idc = metaData.getCursor();
		if (idc.first("type"))
		{
			answer = (String) idc.getValue();
		}
		idc.destroy();
		return answer;
	}

	/**
	 * Splits a local#uri type name through XmlDataHelper and resolves it with lookup kind 3,
	 * unlike the 1 used by getField. Returns null when the registry has no entry.
	 */
	NSField getFieldForType(String type)
	{
		QName qn = QName.create(XmlDataHelper.getXmlNamespaceNull(type), XmlDataHelper.getNCName(type));
		NSName n = SchemaDoctypeRegistry.resolve(qn, _doctypeDomain, 3);
		if (n == null)
			return null;
		return (NSField) _ns.getNode(n);
	}

	/*
	pos[0] is the next item to consume, pos[1] the number of items matched,
	pos[2] the failure kind (1 = missing element, 2 = incorrect element)
	*/
	Object formatTypeByRecord(ItemList items, NSField field)
	{
		return formatTypeByRecord(items, field, new int[3]);
	}

	/**
	 * A non-record field accepts only nothing (emptyMarker) or text, whose value is returned as
	 * is. Any element child records an error and returns null.
	 */
	Object formatTypeByRecord(ItemList items, NSField field, int[] pos)
	{

		if (field == null)
			return null;
		if (!(field instanceof NSRecord))
		{
			if (items.size() == 0)
				return emptyMarker;
			if (items.name(0).equals("*simple"))
			{
				return items.value(0);
			}
			_context.addError("something unexpected $$", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
			errorCount++;
			hasError[curDepth] = true;
			errorCount++;
			return null;
		}

		NSRecord rec = (NSRecord) field;
		NSField simple = null;
		NSField[] fields = rec.getFields();

		int model = rec.modelType();
		boolean isMixed = rec.isMixedText();
		boolean anyType = false;
		// Model 6 looks for the first child record of role 7 or 11, or else the first role-8
		// field. A role-8 field inside that record sets anyType, which stops text from being
		// returned directly below.
		if (model == 6)
		{
			// allow for one complex element or one simple
			rec = null;
			for (int j = 0; j < fields.length; j++)
			{
				if (fields[j] instanceof NSRecord)
				{
					if (fields[j].role() == 7 || fields[j].role() == 11)
					{
						rec = (NSRecord) fields[j];
						break;
					}
				}
				else if (fields[j].role() == 8)
				{
					simple = fields[j];
					break;
				}
			}

			if (rec != null)
			{
				NSField[] recFields = rec.getFields();
				for (int j = 0; j < recFields.length; j++)
				{
					if (recFields[j].role() == 8)
					{
						simple = recFields[j];
						anyType = true;
						break;
					}
				}
			}

			// With neither a record nor a simple field, only empty content is valid.
			if (rec == null && simple == null)
			{
				if (items.size() == 0)
					return emptyMarker;
				if (!hasError[curDepth])
				{
					_context.addError(CODE_EMPTYCONTENT_EXPECTED, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EMPTYCONTENT_EXPECTED, null));
					errorCount++;
					hasError[curDepth] = true;
					errorCount++;
				}
				return null;
			}
		}
		else if (model == 5)
		{
			// Model 5 may carry a role-8 field that takes text, though that text is still matched
			// through the group below.
			NSField[] choiceFields = rec.getFields();
			for (int j = 0; j < choiceFields.length; j++)
			{
				if (choiceFields[j].role() == 8)
				{
					simple = choiceFields[j];
					break;
				}
			}
		}

		// Handles a lone text item. It is returned as is when a simple field applies outside model
		// 5 and anyType. It is left alone when there is no record or the record has role 11. It is
		// dropped when it is whitespace-only or the record is mixed. Any other text is an error.
		if (items.size() == 1 && items.name(0).equals("*simple"))
		{
			if (simple != null)
			{
				if (!anyType && model != 5)
					return items.value(0);
			}
			else if (rec == null || rec.role() == 11)
			{
			}
			else if (isWhiteSpace((String) items.value(0)) || isMixed)
			{
				items.clear();
			}
			else
			{
				if (!hasError[curDepth])
				{
					_context.addError(CODE_COMPLEXCONTENT_EXPECTED, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_COMPLEXCONTENT_EXPECTED, null));
					errorCount++;
					hasError[curDepth] = true;
					errorCount++;
				}
				return null;
			}
		}

		// Leftover items mean extraneous elements. For example, a record expecting a,b given a,b,c
		// stops at pos[0]=2 below 3; the error is recorded and the data is still returned by name.
		Object result = formatGroupByRecord(items, (NSField) rec, pos, false);
		if (pos[0] < items.size())
		{
			if (!hasError[curDepth])
			{
				_context.addError(CODE_EXTRANEOUS_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
				errorCount++;
				hasError[curDepth] = true;
				errorCount++;
			}
			return formatWithoutRecord(items);
		}
		return result;
	}

	/**
	 * Returns an IData of matched fields, an Object[] of such IData for a repeating group, or null
	 * when nothing matched or matching failed. With conditional set, an absent group is not an
	 * error, which lets choices try alternatives.
	 */
	Object formatGroupByRecord(ItemList items, NSField field, int[] pos, boolean conditional)
	{
		int start = pos[0];
		boolean gotOne;
		if (!(field instanceof NSRecord))
		{
			if (items.size() == 0)
				return "";
			if (items.name(0).equals("*simple"))
				return items.value(0);
			System.out.println("***---> and now for something totally unexpected ***---> ");
			return null;
		}

		NSRecord rec = (NSRecord) field;
		NSField[] fields = rec.getFields();
		int model = rec.modelType();
		int gMin = 1;
		int gMax = 1;
		Object o;
		Object result = null;
        ArrayList<Object> resultList = null;
		// Only role-7 records, or references to role-11 records, carry their own occurrence
		// bounds; other records run exactly once. A negative max means unbounded.
		if (rec.role() == 7 || (rec.role() == 2 && ((NSRecordRef) rec).getNSRecord().role() == 11))
		{
			gMin = field.getMin();
			gMax = field.getMax();
			if (gMax < 0)
				gMax = 999999999;
		}
        if (gMax > 1)
       		resultList = new ArrayList<Object>();
		int rep = 0;
		gotOne = false;
		int curError = errorCount;
		int minTot = 0;
		// Each repetition builds a fresh IData from pos[0] onward; the loop ends at gMax or at the
		// first repetition that matches nothing.
		for (; rep < gMax; rep++)
		{
			gotOne = false;
			IData[] ourMetaInfo = new IData[2];
			int ipos      = pos[0];
			IData content = newData();
			IDataCursor contentCursor = content.getCursor();
			minTot = 0;
			switch (model)
			{
			// Models 1 and 5 match the fields in order. A missing required field fails, unless it
			// is the first field of a repetition beyond gMin, which just ends the repetitions.
			case 1:
			case 5:

				check :    for (int i = 0; i < fields.length; i++)
				{
					NSField f = fields[i];
					NSField target = f;
					if (f instanceof NSRecordRef)
						target = ((NSRecordRef) f).getNSRecord();

					ipos = pos[0];
					if (target.role() == 7 || target.role() == 11)
					{
						minTot += f.getMin();
						o = formatGroupByRecord(items, f, pos, conditional);
						if (o == null || isEmptyArray(o) || isEmptyIData(o))
						{
							if (f.getMin() != 0)
							{
								if (i == 0 && rep >= gMin)
									break check;
								errorCount++;
								return null;
							}
						}
						else
						{
							addItemAfter(contentCursor, f.getName(), o);
							gotOne = true;
						}
					}
					else
					{
						int min = f.getMin();
						// Items ran out. At the first field this ends the repetition; a later
						// required field is reported missing and pos[2]=1 tells callers the kind
						// of failure.
						if (ipos >= items.size())
						{
							if (i == 0)
								break check;
							else
							{
								if (min > 0)
								{
									if (!hasError[curDepth])
									{
										_context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
										errorCount++;
									}
									pos[2] = 1;
									return null;
								}
							}
						}
						else
						{
							int max = f.getMax();
							if (max < 0)
								max = 999999999;
							// An extra repetition beyond gMin is optional, so from here on consume
							// treats a miss as absence rather than an error.
							if (i == 0 && rep >= gMin)
								conditional = true;
							minTot += f.getMin();
							o = consume(items, f, pos, min, max, ourMetaInfo, conditional);
							if (o == null)
							{
								if (i == 0 && rep >= gMin)
									break check;
								if (min != 0)
									return null;
							}
							else
							{
								addItemAfter(contentCursor, f.getName(), o);
								gotOne = true;
							}
						}
					}
				}
				break;

			// Model 2 takes the first alternative that matches. A failed alternative that had
			// already matched items (pos[1] or pos[2] nonzero) is an error. minTot keeps the
			// smallest minimum among the alternatives tried, so an optional alternative makes the
			// whole choice optional.
			case 2:

				ipos = pos[0];
				if (ipos >= items.size())
				{
					pos[1] = 0;
					break;
				}
				minTot = 999999999;
				check :      for (int i = 0; i < fields.length; i++)
				{
					NSField f = fields[i];
					NSField target = f;
					if (f instanceof NSRecordRef)
						target = ((NSRecordRef) f).getNSRecord();

					if (target.role() == 7 || target.role() == 11)
					{
						o = formatGroupByRecord(items, f, pos, true);
						if (o == null)
						{
							if (pos[1] != 0)
							{
								errorCount++;
								return null;
							}
							if (f.getMin() < minTot)
								minTot = f.getMin();
						}
						else
						{
							addItemAfter(contentCursor, f.getName(), o);
							gotOne = true;
							break check;
						}
					}
					else
					{
						int min = f.getMin();
						int max = f.getMax();
						if (max < 0)
							max = 999999999;
						o = consume(items, f, pos, min, max, ourMetaInfo, true);
						if (o == null)
						{
							if (pos[1] != 0 || pos[2] != 0)
							{
								_context.addError(CODE_INCORRECT_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
								pos[2] = 2;
								errorCount++;
								hasError[curDepth] = true;
								return null;
							}
							if (f.getMin() < minTot)
								minTot = f.getMin();
						}
						else
						{
							addItemAfter(contentCursor, f.getName(), o);
							gotOne = true;
							break check;
						}
					}
				}
				break;

			// Model 3 takes the items in any order, looking each up as "{1}"+name. Unknown or
			// repeated names fail; after that, required fields not seen are reported but matching
			// goes on. Every item counts as consumed.
			case 3:
				{
					HashSet<String> haveIt = new HashSet<String>();
					for (int i = 0; i < items.size(); i++)
					{
						String key = items.name(i);
						NSField f = rec.getFieldByName("{1}" + key);
						if (f == null)
						{
							if (!hasError[curDepth])
							{
								_context.addError(CODE_EXTRANEOUS_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
								errorCount++;
							}
							return null;
						}
						if (haveIt.contains(key))
						{
							errorCount++;
							return null;
						}
						haveIt.add(key);
						addItemAfter(contentCursor, f.getName(), items.value(i));
					}

					for (int i = 0; i < fields.length; i++)
					{
						NSField f = fields[i];
						if (f.getMin() > 0)
							minTot += f.getMin();
						String s = f.getPartialName();
						if (f.getMin() > 0 && !haveIt.contains(s))
							if (!hasError[curDepth])
							{
								_context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
								errorCount++;
							}

					}
				}
				pos[0] = items.size();
				gotOne = true;
				break;

			}
			// Metadata collected by consume is stored in the IData under INSTANCE and NAMESPACE,
			// before the data fields.
			if (content != null)
			{
				contentCursor.home();
				if (ourMetaInfo[0] != null)
				{
					contentCursor.insertBefore(INSTANCE, ourMetaInfo[0]);
				}
				if (ourMetaInfo[1] != null)
				{
					contentCursor.insertBefore(NAMESPACE, ourMetaInfo[1]);
				}
				// Repeating groups keep only repetitions that produced at least one entry.
				if (gMax > 1)
				{
					if (contentCursor.first())
						resultList.add(content);
				}
				else
					result = content;
				contentCursor.destroy();
			}
			if (!gotOne)
				break;
		}
		// pos[1] now holds the number of items this group consumed.
		pos[1] = pos[0] - start;
		// Too few repetitions. No error is raised when the group was optional (conditional) and
		// absent, or when none of its fields were required. Otherwise leftover items mean an
		// incorrect element (pos[2]=2) and none left means a missing one (pos[2]=1).
		if (rep < gMin)
		{
			if (conditional && rep == 0)
				return null;
			if (rep == 0 && minTot == 0)
				return null;
			if (pos[0] < items.size())
			{
				if (!hasError[curDepth])
				{
					_context.addError(CODE_INCORRECT_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
					errorCount++;
				}
				pos[2] = 2;
			}
			else
			{
				if (!hasError[curDepth])
				{
					_context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
					errorCount++;
				}
				pos[2] = 1;
			}
			hasError[curDepth] = true;
			return null;
		}
		// A repeating group yields an array even for one match; for example, gMax 3 with two
		// matches gives Object[2]. With no matches it yields null.
		if (gMax > 1 && resultList.size() > 0)
		{
			result = resultList.toArray(new Object[resultList.size()]);
		}
		return result;
	}

	String getItemName(ArrayList<Object> items, int index)
	{
		return (String) items.get(index * 3);
	}

	/**
	 * Takes a run of consecutive items named with the field's partial name, or items accepted by a
	 * wildcard field, up to max. It returns one value when max is 1, an Object[] otherwise, and
	 * null when nothing matched. It sets pos[1] to the run length, sets pos[2] to the failure kind
	 * and advances pos[0].
	 */
	Object consume(ItemList items, NSField field, int[] pos, int min, int max, IData[] metaInfo, boolean conditional)
	{
		String[] anyNames = null;
		// A wildcard field keeps each accepted item's name, so makeAnyResult can store it with the
		// value.
		if (field.role() == NSField.ROLE_ANY.byteValue())
		{
			if (max < 0)
				anyNames = new String[Math.max(100, items.size())];
			else
				anyNames = new String[Math.max(100, items.size())];
		}
		String baseName = field.getPartialName();
		String fullName = field.getName();
		int ifirst      = pos[0];
		pos[1] = 0;
		pos[2] = 0;
		// No items left: absence is reported only when not conditional and the field is required.
		if (ifirst >= items.size())
		{
			if (conditional)
				return null;
			if (min > 0)
			{
				_context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
				pos[2] = 1;
				hasError[curDepth] = true;
				errorCount++;
			}
			return null;
		}
		else
		{
			int       i    = ifirst;
			String    name = null;
			int       imax = i + max;

			for (; (i < imax && i < items.size()); i++)
			{
				name = items.name(i);
				if (field.role() == NSField.ROLE_ANY.byteValue())
				{
					// A wildcard with nonzero process() withdraws the "definition not found"
					// message stored for this item and takes it back off errorCount.
					if (field.process() != 0 && items.getMsg(i) != null)
					{
						_context.removeMsg(items.getMsg(i));
						errorCount--;
					}
					if (anyCheck(field, name))
					{
						anyNames[i - ifirst] = name;
					}
					else
						break;
				}
				else if (!name.equals(baseName))
					break;
			}
			int jnum = i - ifirst;
			pos[1] = jnum;
			// A run shorter than min is an error unless conditional and empty. For example, min 2
			// with items a,b for field a stops at i=1, leaving b, so it is an incorrect element
			// rather than a missing one.
			if (jnum < min)
			{
				if (conditional && jnum == 0)
					return null;
				if (i < items.size())
				{
					_context.addError(CODE_INCORRECT_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
					pos[2] = 2;
					errorCount++;
				}
				else
				{
					_context.addError(CODE_MISSING_ELEMENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
					pos[2] = 1;
					errorCount++;
				}
				hasError[curDepth] = true;
				return null;
			}
			// With max 1, imax limits the run to one item, so only ifirst is consumed.
			if (jnum == 0)
				return null;
			else if (max == 1)
			{
				pos[0]++;
				updateMetaEntry(metaInfo, items.metaData(ifirst), fullName, 0, false);
				if (anyNames == null)
					return items.value(ifirst);
				else
					return makeAnyResult(anyNames[0], items.value(ifirst));
			}
			else
			{
				// Each value in the run gets its own metadata slot, indexed by its position within
				// the run.
				Object[] o = new Object[jnum];
				for (int j = 0; j < jnum; j++)
				{
					if (anyNames == null)
						o[j] = items.value(ifirst + j);
					else
						o[j] = makeAnyResult(anyNames[j], items.value(ifirst + j));
					updateMetaEntry(metaInfo, items.metaData(ifirst + j), fullName, j, true);
				}
				pos[0] += jnum;
				return o;
			}
		}
	}

	/**
	 * Text never matches a wildcard. An empty namespace from the key is passed as null, meaning no
	 * namespace.
	 */
	boolean anyCheck(NSField f, String itemName)
	{
		if (itemName.equals("*simple"))
			return false;
		String itemNS      = XmlDataHelper.getXmlNamespace(itemName);
		if (itemNS.isEmpty())
			itemNS = null;
		return f.isAny(itemNS);
	}

	/**
	 * Keeps a wildcard element's name next to its value under *ncName, *namespace and *content.
	 */
	IData makeAnyResult(String name, Object value)
	{
		IData result = newData();
		IDataCursor idc      = result.getCursor();
		String      ncName   = XmlDataHelper.getNCName(name);
		String      namespace = XmlDataHelper.getXmlNamespace(name);
		idc.insertAfter("*ncName", ncName);
		idc.insertAfter("*namespace", namespace);
		idc.insertAfter("*content", value);
		idc.destroy();
		return result;
	}

	/**
	 * Keys are "{n}name", where n counts separate runs of the same name. Items a,b,a give {1}a,
	 * {1}b and {2}a; items a,a give one {1}a holding an array of two. No items gives "", and a
	 * leading text item gives just that text.
	 */
	Object formatWithoutRecord(ItemList items)
	{
		if (items.size() == 0)
			return "";
		if (items.name(0).equals("*simple"))
			return items.value(0);
		IData content = newData();
		IDataCursor contentCursor = content.getCursor();
		HashMap<String, Integer> particleId = new HashMap<String, Integer>();
		IData[] ourMetaInfo = new IData[2];
		String prevName = "";
		Object prevItem = null;
		String prevBaseName = null;
		int repeatChild = 0;
		for (int i = 0; i < items.size(); i++)
		{
			String baseName = items.name(i);
			Object curItem = items.value(i);
			IData[] childMetaInfo = items.metaData(i);
			Integer id = particleId.get(baseName);
			if (id == null)
			{
				id = new Integer(1);
				particleId.put(baseName, id);
			}
			String curName = "{" + id + "}" + baseName;
			if (curName.equals(prevName))
				repeatChild++;
			else
			{
				repeatChild = 0;
				// When the name changes, the counter for the name just finished is advanced, so
				// its next run gets a new key.
				if (prevBaseName != null)
				{
					int pid = particleId.get(prevBaseName).intValue();
					particleId.put(prevBaseName, pid + 1);
				}
				prevBaseName = baseName;
			}
			// Consecutive items with the same name are gathered into an ArrayList, which becomes
			// an array when the run ends.
			if (curName.equals(prevName))
			{
				if (prevItem instanceof ArrayList)
				{
					((ArrayList) prevItem).add(curItem);
				}
				else
				{
					ArrayList<Object> temp = new ArrayList<Object>();
					temp.add(prevItem);
					temp.add(curItem);
					prevItem = temp;
				}
			}
			else
			{
				if (prevItem != null)
					if (prevItem instanceof ArrayList)
					{
						ArrayList<Object> al = (ArrayList) prevItem;
						addItemAfter(contentCursor, prevName, al.toArray(new Object[al.size()]));
					}
					else
						addItemAfter(contentCursor, prevName, prevItem);
				prevName = curName;
				prevItem = curItem;
			}
			// Metadata is keyed by the same curName, with repeatChild as the index inside the run.
			updateMetaEntry(ourMetaInfo, childMetaInfo, curName, repeatChild, false);
		}
		// Writes out the last pending run, which the loop leaves unflushed.
		if (prevItem != null)
			if (prevItem instanceof ArrayList)
			{
				ArrayList<Object> al = (ArrayList) prevItem;
				addItemAfter(contentCursor, prevName, al.toArray(new Object[al.size()]));
			}
			else
				addItemAfter(contentCursor, prevName, prevItem);
		contentCursor.home();
		if (ourMetaInfo[0] != null)
			contentCursor.insertBefore(INSTANCE, ourMetaInfo[0]);
		if (ourMetaInfo[1] != null)
			contentCursor.insertBefore(NAMESPACE, ourMetaInfo[1]);
		contentCursor.destroy();
		return content;
	}

	/**
	 * Splits xsi attributes into [0] and xmlns declarations into [1], keyed by prefix, with "" for
	 * the default. The push happens before type resolution, so declarations on the same element
	 * apply to its own xsi:type. For example, "p:T" becomes "T#uri of p", and an unprefixed type
	 * takes the default namespace if one is declared.
	 */
	IData[] preProcessMetaData(Element input, int thisId)
	{
		IData[] metaInfo = new IData[2];
		String  nsuri;
		NamedNodeMap atts = input.getAttributes();
		for (int i = 0; i < atts.getLength(); i++)
		{
			Attr at = (Attr) atts.item(i);
			nsuri = at.getNamespaceURI();
			if (nsuri != null && nsuri.equals("http://www.w3.org/2001/XMLSchema-instance"))
				makeSimpleEntry(at, metaInfo, 0);
			else if (nsuri != null && nsuri.equals("http://www.w3.org/2000/xmlns/"))
				makeSimpleEntry(at, metaInfo, 1);
		}
		nscxt.push(metaInfo[1], thisId);
		if (metaInfo[0] != null)
		{
			IDataCursor tc = metaInfo[0].getCursor();
			if (tc.first("type"))
			{
				String typeName = ((String) tc.getValue()).trim();
				int x = typeName.indexOf(":");
				if (x > 0)
				{
					String px = typeName.substring(0, x);
						String nsuri2 = nscxt.getNSForPrefix(px);
						if (px == null)
							throw new RuntimeException("Unexpected bad dom model received");
						tc.setValue(typeName.substring(x + 1) + "#" + nsuri2);
				}
				else
				{
					nsuri = nscxt.getNSForPrefix("");
					if (nsuri != null)
						tc.setValue(typeName + "#" + nsuri);
				}
			}
			tc.destroy();
		}
		return metaInfo;
	}

	/**
	 * Copies every non-xsi, non-xmlns attribute into an IData keyed local#uri; the result is null
	 * when there are none. With an anyAttribute field, an attribute must match the wildcard or be
	 * declared. Without one, it must be declared whenever the element has a field.
	 */
	IData processAttributes(Element input, NSField format, IData[] metaInfo, int thisId)
	{
		IDataCursor resultCursor = null;
		IData       result       = null;
		boolean     haveRecordForElement = format != null;
        NSRecord rec = null;
        if (format instanceof NSRecord)
        	rec = (NSRecord)format;
		NSField anyAt = null;
		NSRecord attFields = null;
		if (rec != null)
		{
			anyAt = rec.getFieldByName("*anyAttribute");
			attFields = (NSRecord)rec.getFieldByName("*attributes");
		}
		NamedNodeMap atts = input.getAttributes();
			HashSet<String> haveIt = new HashSet<String>();
			for (int i = 0; i < atts.getLength(); i++)
			{
				boolean valid = true;
				Attr at = (Attr) atts.item(i);
				String nsuri = at.getNamespaceURI();
				if (nsuri != null && nsuri.equals("http://www.w3.org/2001/XMLSchema-instance"))
					continue;
				if (nsuri != null && nsuri.equals("http://www.w3.org/2000/xmlns/"))
					continue;
				if (result == null)
				{
					result = newData();
					resultCursor = result.getCursor();
				}
				String atName = makeKey(at);
				if (anyAt != null)
				{
					if (!anyCheck(anyAt, atName) && (attFields == null || attFields.getFieldByName(atName) == null))
					{
						valid = false;
					}
				}
				else
				{
					if (attFields == null || attFields.getFieldByName(atName) == null)
					{
						if (haveRecordForElement)
							valid = false;
					}
				}
				addItemAfter(resultCursor, at.getNamespaceURI(), at.getLocalName(), at.getValue());
				haveIt.add(atName);
				if (!valid)
				{
					// The message is recorded once per depth, but errorCount grows for every
					// invalid attribute.
					if (!hasError[curDepth])
					{
						_context.addError(CODE_EXTRANEOUS_ATTRIBUTE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ATTRIBUTE, null));
					}
					hasError[curDepth] = true;
					errorCount++;
				}
			}
		if (attFields != null)
		{
 			for (int i = 0; i < attFields.getFieldCount(); i++)
			{
				NSField f = attFields.getField(i);
				String s = f.getPartialName();
				// Required attributes are looked up by partial name among the keys seen.
				if (f.getMin() > 0 && !haveIt.contains(s))
				{
					_context.addError(CODE_MISSING_ATTRIBUTE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null));
					hasError[curDepth] = true;
					errorCount++;
				}

 
			}
		}

		if (resultCursor != null)
			resultCursor.destroy();
		return result;
	}

	/**
	 * Appends the attribute's local name and value at the end of the slot's IData, creating it on
	 * first use. A default namespace declaration (local name "xmlns") is stored under "".
	 */
	void makeSimpleEntry(Attr a, IData[] infoList, int i)
	{
		IData d = infoList[i];
		if (d == null)
		{
			d = newData();
			infoList[i] = d;
		}
		IDataCursor idc = d.getCursor();
		idc.last();
		String atLocal = a.getLocalName();
		if (atLocal.equals("xmlns"))
			atLocal = "";
		addItemAfter(idc, atLocal, a.getValue());
	}

	/**
	 * Attaches a child's metadata to the parent's for each slot. A single first occurrence is
	 * stored as IData. Repeats make an array of repeat+1 entries with earlier ones copied in: an
	 * existing IData[2] at repeat 2 becomes IData[3] with the child last.
	 */
	void updateMetaEntry(IData[] parentDataArray, IData[] childDataArray, String name, int repeat, boolean isArray)
	{
		for (int i = 0; i < parentDataArray.length; i++)
		{
			if (childDataArray == null || childDataArray[i] == null)
				continue;
			IData childData = childDataArray[i];
			IData parentData = parentDataArray[i];
			if (parentData == null)
			{
				parentData = newData();
				parentDataArray[i] = parentData;
			}
			IDataCursor idc = parentData.getCursor();
			if (repeat == 0 && !isArray)
			{
				idc.last();
				idc.insertAfter(name, (Object) childData);
			}
			else
			{
				Object curEntry = null;
				if (idc.first(name))
				{
					curEntry = idc.getValue();
				}
				IData[] temp = new IData[repeat + 1];
				if (curEntry instanceof IData)
				{
					temp[0] = (IData) curEntry;
					temp[repeat] = childData;
				}
				else if (curEntry instanceof IData[])
				{
					System.arraycopy((IData[]) curEntry, 0, temp, 0, Math.min(repeat, ((IData[]) curEntry).length));
					temp[repeat] = childData;
				}
				else if (curEntry == null)
				{
					temp[repeat] = childData;
				}
				else
					temp[repeat] = childData;
				if (curEntry != null)
					idc.setValue(temp);
				else
					idc.insertAfter(name, (Object) temp);
			}
		}
	}
	public IData convert(XMLStreamReader input, IData output)
	{
		return null;
	}
	
	/**
	 * The key is local#uri, or just the local name when there is no namespace; item names and
	 * record lookups use the same form.
	 */
	private String makeKey(Element n)
	{
		String nsuri = n.getNamespaceURI();
		if (nsuri == null || nsuri.isEmpty())
			return n.getLocalName();
		else
			return n.getLocalName() + "#" + nsuri;
	}
	private String makeKey(Attr a)
	{
		String nsuri = a.getNamespaceURI();
		if (nsuri == null || nsuri.isEmpty())
			return a.getLocalName();
		else
			return a.getLocalName() + "#" + nsuri;
	}
	/**
	 * Resolves the element's qualified name with lookup kind 1 in the doctype registry. Returns
	 * null when there is no domain or no entry.
	 */
	NSField getField(Element e)
	{
		if (_doctypeDomain == null)
			return null;
		QName qn = QName.create(e.getNamespaceURI(), e.getLocalName());
		NSName n = SchemaDoctypeRegistry.resolve(qn, _doctypeDomain, 1);
		if (n == null)
			return null;
		return (NSField) _ns.getNode(n);
	}
	/**
	 * A global definition wins, and a role-11 record yields its first field. Otherwise the parent
	 * record's local elements are searched by key.
	 */
	NSField getFormatField(NSField r, Element e)
	{
		NSField f = getField(e);
		if (f != null)
		{
			if (f.role() == 11)
				return ((NSRecord) f).getField(0);
			else
				return f;
		}
		if (!(r instanceof NSRecord))
			return null;
		HashMap<String, NSField> map = ((NSRecord) r).getLocalElements();
		return map.get(makeKey(e));
	}

	IData newData()
	{
		return IDataFactory.create();
	}
	boolean isEmptyArray(Object o)
	{
		if (!(o instanceof Object[]))
			return false;
		return ((Object[]) o).length == 0;
	}
	/**
	 * True only for an IData with no entries; null and other types give false.
	 */
	boolean isEmptyIData(Object o)
	{
		if (o == null)
			return false;
		if (!(o instanceof IData))
			return false;
		IDataCursor idc = ((IData)o).getCursor();
		boolean res = idc.first();
		idc.destroy();
		return !res;
	}
	/**
	 * Tabs and line breaks become spaces, and trim then also removes any other control characters.
	 */
	boolean isWhiteSpace(String s)
	{
		return s.replace("\n", " ").replace("\r", " ").replace("\t", " ").trim().length() == 0;

	}

	/**
	 * A null namespace gives a bare local name; otherwise the key is local#uri, the same form
	 * makeKey builds.
	 */
	void addItemAfter(IDataCursor idc, String nsuri, String ncname, Object value)
	{
		if (nsuri == null)
			idc.insertAfter(ncname, value);
		else
			idc.insertAfter(ncname + "#" + nsuri, value);
	}
	void addItemAfter(IDataCursor idc, String name, Object value)
	{
		idc.insertAfter(name, value);
	}

	/**
	 * A flat list holding five slots per item: name, value, metadata array, formattedByRecord flag
	 * and error message. Every accessor multiplies the index by ENTRYSIZE, so items must be added
	 * only through addItem.
	 */
	class ItemList
	{
		final static int ENTRYSIZE = 5;

		ArrayList<Object> items = new ArrayList<Object>();

		int size()
		{
			return items.size() / ENTRYSIZE;
		}

		void clear()
		{
			items.clear();
		}
		void addItem(String name, Object value, IData[] metaInfo, boolean formattedByRecord, Object errObj)
		{
			items.add(name);
			items.add(value);
			items.add(metaInfo);
			items.add(Boolean.valueOf(formattedByRecord));
			items.add(errObj);
		}


		String name(int index)
		{
			return (String) items.get(index * ENTRYSIZE);
		}

		boolean equals(int index, String name)
		{
			return ((String) items.get(index * ENTRYSIZE)).equals(name);
		}

		Object value(int index)
		{
			return items.get(index * ENTRYSIZE + 1);
		}

		IData[] metaData(int index)
		{
			return (IData[]) items.get(index * ENTRYSIZE + 2);
		}

		boolean formattedByRecord(int index)
		{
			return ((Boolean) items.get(index * ENTRYSIZE + 3)).booleanValue();
		}

		Object getMsg(int index)
		{
			return items.get(index * ENTRYSIZE + 4);
		}


	}

	/**
	 * Has no members; only the identity of the single emptyMarker instance is used.
	 */
	class EmptyMarker
	{

	}

}
