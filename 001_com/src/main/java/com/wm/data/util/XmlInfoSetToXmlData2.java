/*
 * Converts a DOM document into IData records. When it is built from an NSField, it also validates
 * the document against NSRecord definitions resolved through SchemaDoctypeRegistry and the field's
 * Namespace. convertXmlDocument finds a format for the document element, then convertXmlElement
 * and convertChildren recurse down the tree: simple content becomes a string, and element children
 * become IData keyed by field name or by "local#namespaceURI". For each element,
 * preProcessMetaData collects xsi and xmlns attributes as metadata and pushes the namespace
 * declarations onto the shared NamespaceContext under a fresh id, which convertXmlElement later
 * pops. Failures go to an XmlDataWorkspace, with errorCount and a per-depth hasError flag limiting
 * many messages to one per nesting level; formatGroupByRecord, consume and formatWithoutRecord
 * match ItemList entries and report progress through a shared three-slot pos array.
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
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.schema.XmlDataWorkspace;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlInfoSetToXmlData2
{
  /**
   * Codes passed to XmlDataWorkspace.addError together with a localized message from
   * ValidationMessageBundle, one per kind of validation failure.
   */
  private static final String CODE_INCORRECT_ELEMENT = "XV-20";
  private static final String CODE_MISSING_ELEMENT = "XV-21";
  private static final String CODE_EXTRANEOUS_ELEMENT = "XV-22";
  private static final String CODE_EXTRANEOUS_ATTRIBUTE = "XV-23";
  private static final String CODE_MISSING_ATTRIBUTE = "XV-24";
  private static final String CODE_FIXEDVALUEERROR = "XV-25";
  private static final String CODE_COMPLEXCONTENT_EXPECTED = "XV-26";
  private static final String CODE_EMPTYCONTENT_EXPECTED = "XV-27";
  private static final String CODE_DOCUMENTELEMENT_NOTFOUND = "XV-28";
  private static final String CODE_ELEMENTDEFINITION_NOTFOUND = "XV-28";

  /**
   * Keys under which the collected xsi attributes and xmlns declarations are inserted at the front
   * of a produced record.
   */
  public static String INSTANCE = "*instance";
  public static String NAMESPACE = "*namespace";

  String _doctypeDomain;
  Namespace _ns;
  /**
   * Only when true do unresolved document-element or child-element definitions add errors.
   */
  boolean directed;  // set to true if validation is driven by an NSField

  /**
   * Counted separately from the messages held in _context; some paths raise it without adding a
   * message, and consume can lower it when it withdraws one.
   */
  int errorCount = 0;
  int maxErrors = -1;

  boolean ignoreContent;
  XmlDataWorkspace _context;   // encapsulate all validation errors and messages

  IData xmlData;

  /**
   * One flag per nesting depth, indexed by curDepth; convertXmlElement clears its level on entry,
   * and many error paths skip their message when the level is already flagged. Depths must stay
   * below 1000.
   */
  boolean[] hasError = new boolean[1000];
  /**
   * Shared mutable depth that each recursive convertXmlElement call overwrites, which is why
   * convertChildren restores it after every child.
   */
  int curDepth = 0;
  /**
   * Increasing counter that gives every visited element a unique id, pairing the push in
   * preProcessMetaData with the pop in convertXmlElement.
   */
  int id = 0;
  /**
   * Stack of in-scope namespace declarations shared across the whole conversion and used to
   * resolve xsi:type prefixes.
   */
  NamespaceContext nscxt = new NamespaceContext();

  /**
   * Shared sentinel returned for an element with no child nodes under a type that allows no
   * content, so it can be told apart from null, which means no type or an error.
   */
  EmptyMarker emptyMarker = new EmptyMarker();

  /** use for undirected validation **/
  public XmlInfoSetToXmlData2()
  {
    // _ns and _doctypeDomain stay null, so getField resolves nothing and the directed-only error
    // checks are skipped.
    this._context = new XmlDataWorkspace();
  }

  /** use for directed validation **/
  public XmlInfoSetToXmlData2(NSField field)
  {
    // Chains to the package constructor for namespace and domain, then creates the workspace,
    // which that constructor does not.
    this(field.getNamespace(), field.getDocTypeDomain());
    this._context = new XmlDataWorkspace();
    directed = true;
  }

  XmlInfoSetToXmlData2(Namespace ns, String domain)
  {
    this._doctypeDomain = domain;
    this._ns = ns;
  }

  public void setIgnoreContent(boolean ignore)
  {
    ignoreContent = ignore;
  }

  public void setMaximumErrors(int count)
  {
    this.maxErrors = count;
  }

  public int getErrorCount()
  {
    return errorCount;
  }

  public boolean isValid()
  {
    return this._context.isValid();
  }

  public Object getErrors()
  {
    return this._context.getErrors();
  }

  /**
   * Only Element children of docNode are converted; formatField, the metadata and result keep the
   * values of the last Element child seen. Returns an empty IData when no format was found,
   * otherwise one record holding metadata plus the converted element under the format's full name.
   */
  public IData convertXmlDocument(Node docNode)
  {
    // Return a result object that will eventually become a field of a
    // bodyData record, which is the record (perhaps an anytype), that plays
    // the role of the XmlDocument class itself.

    NodeList nodes = docNode.getChildNodes();
    int n = nodes.getLength();
    int depth = 0;
    curDepth = depth;
    ItemList items = new ItemList();
    Element e = null;
    IData content = newData();
    IData thisEntryMetaData[] = null;
    Object result = null;

    NSField formatField = null;

    for (int i=0; i<n; i++)
    {
      Node item = nodes.item(i);
      if ((item instanceof Element))
      {
        e = (Element)item;
        this._context.setName(this.makeKey(e), depth);

        // Pre-increment, so ids start at 1; the same id reaches convertXmlElement, which pops the
        // namespace context pushed in preProcessMetaData.
        int thisId = ++id;
        thisEntryMetaData = preProcessMetaData(e, thisId);
        NSField format = getField(e);
        formatField = getFormatField(format, e);   // find the format for the document element

	if (directed && formatField == null)
        {
          _context.addError(CODE_DOCUMENTELEMENT_NOTFOUND, 
                               new LocalizedMessage(ValidationMessageBundle.class,
                     ValidationMessageBundle.MESSAGE_DOCUMENTELEMENT_NOTFOUND, null));
          errorCount++;
          hasError[curDepth] = true;
        }

        NSRecord r = new NSRecord(_ns);
        if (formatField != null) r.addField(formatField);
        // A role-11 record wraps element declarations: the child whose partial name equals the
        // element key replaces it, and if none matches the wrapper itself is used.
        if (formatField != null && (formatField.role() == 11))
        {
          NSField[] childFields = ((NSRecord)formatField).getFields();
          for(int k=0; k<childFields.length; k++)
          {
            if (makeKey(e).equals(childFields[k].getPartialName()))
            {
              formatField = childFields[k];
              break;
            }
          }
        }
        // The document element converts at depth 1, leaving depth 0 for the document level.
        result = convertXmlElement(e, depth+1, formatField, thisEntryMetaData, thisId);
      }
    }

    // Without a format, result is discarded and the empty record is returned.
    if (formatField == null) return content;
    IData[] parentDataArray = new IData[2];
    // Builds the *instance and *namespace entries from the document element's metadata, each keyed
    // by the format's full name.
    updateMetaEntry(parentDataArray, thisEntryMetaData, formatField.getName(), 0, false);

    if (content != null)
    {
      IDataCursor cxt = content.getCursor();
      cxt.home();
      // Inserted from the cursor's home position, so the metadata sits ahead of the converted
      // element added afterwards.
      if (parentDataArray[0] != null) cxt.insertBefore(INSTANCE, parentDataArray[0]);
      if (parentDataArray[1] != null) cxt.insertBefore(NAMESPACE, parentDataArray[1]);
      addItemAfter(cxt, formatField.getName(), result);
      cxt.destroy();
    }
    return content;
  }

  /**
   * Returns a String for simple content, an IData (possibly merged with attributes) for element
   * content, emptyMarker for an empty element whose type allows no content, or null when there is
   * no type or validation fails.
   */
  public Object convertXmlElement(Element input, int depth, NSField ft, IData[] returnedMetaData, int thisId)
  {
    curDepth = depth;
    // Clears this level's error flag so that a sibling's earlier failure does not suppress
    // messages for this element.
    hasError[curDepth] = false;
    this._context.setName(makeKey(input), curDepth);
    // A missing type short-circuits before attributes and children are examined.
    if (ft == null) return formatWithoutType(input);

    NodeList nodes = input.getChildNodes();
    int ecount = 0;
    int tcount = 0;
    StringBuilder sb = new StringBuilder();
    // Text and CDATA nodes both implement CharacterData, so all such children are concatenated in
    // document order while element children are only counted.
    for (int i=0; i<nodes.getLength(); i++)
    {
      Node item = nodes.item(i);
      if ((item instanceof Element)) ecount++;
      else if ((item instanceof CharacterData))
      {
        tcount++;
        sb.append(((CharacterData)item).getData());
      }
    }

    // A non-record field accepts only text: with no element children the concatenated text is
    // returned, otherwise null.
    if (!(ft instanceof NSRecord))    // simple type
    {
      if (ecount == 0)
      {
        return sb.toString();
      }
      return formatWithoutType(input);
    }
    NSRecord rec = (NSRecord)ft;
    NSField simple = null;

    NSField[] fields = rec.getFields();
    int model = rec.modelType();

    boolean isMixed = rec.isMixedText();
    boolean anyType = false;
    // For model type 6, search for a role-8 field directly among the fields, or inside the first
    // child record whose role is 7 or 11; a simple field found inside a child record sets anyType.
    if (model == 6)
    {
      rec = null;
      for (int j=0; j<fields.length; j++)  // search for a simple type value field, directly or in a child record
      {
        if ((fields[j] instanceof NSRecord))
        {
          if (fields[j].role() == 7
                         || fields[j].role() == 11)
          {
            rec = (NSRecord)fields[j];   // check fields of this record for simple
            break;
          }
        }
        else
        {
          if (fields[j].role() == 8)
          {
            simple = fields[j];
            break;
          }
        }
      }
      
      if (rec != null)
      {
        NSField[] subFields = rec.getFields();
        for(int j=0; j<subFields.length; j++)
        {
          if (subFields[j].role() == 8)
          {
            simple = subFields[j];
            anyType = true;
            break;
          }
        }
      }
      
      // Neither was found, so the type allows no content. An element with no child nodes at all,
      // not even whitespace, yields emptyMarker; otherwise one empty-content error is reported per
      // depth and null returned.
      if (rec == null && simple == null)
      {
        if (nodes.getLength() == 0) return this.emptyMarker;
        if (!(hasError[curDepth]))
        {
          _context.addError(CODE_EMPTYCONTENT_EXPECTED, 
                           new LocalizedMessage(ValidationMessageBundle.class,
                     ValidationMessageBundle.MESSAGE_EMPTYCONTENT_EXPECTED, null));
          errorCount++;
          hasError[curDepth] = true;
           errorCount++;
        }
        return null;
      }  
    }
    else if (model == 5)
    {
      // Model type 5 looks for a role-8 field only among the record's direct fields.
      NSField[] subFields = rec.getFields();
      for(int j=0; j<subFields.length; j++)
      {
        if (subFields[j].role() == 8)
        {
          simple = subFields[j];
          break;
        }
      }
    }
 
     // Attributes are checked before the children, while curDepth still equals this element's
     // depth, so attribute errors flag this level.
     IData attribs = processAttributes(input, ft, returnedMetaData, thisId);

     Object content = convertChildren(nodes, (NSRecord)ft, depth);
     // Attributes merge only into IData content; string or null content drops them at this point.
     if (attribs != null && content instanceof IData) content = XmlDataHelper.createComplexContent((IData)content, attribs, true);
     // Pops the namespace declarations pushed for this element in preProcessMetaData with the same
     // id.
     nscxt.pop(thisId);
     return content;
  }
  
  /**
   * Converts each Element child with its own format and collects the results into one IData; text
   * children are ignored here. Returns null as soon as a child breaks the expected sequence.
   */
  Object convertChildren(NodeList nodes, NSRecord ft, int depth)
  {
    IData result = newData();
    IDataCursor rc = result.getCursor();
    int ecount = 0;

    ArrayDeque<GroupCursor> groups = new ArrayDeque<GroupCursor>();
    // A single GroupCursor for ft is used; its index tracks the next expected field when the
    // record's model type is 1.
    GroupCursor cur = new GroupCursor(ft);
    groups.push(cur);
    
    for (int i=0; i<nodes.getLength(); i++) // process each child node
    {
      Node item = nodes.item(i);
      if ((item instanceof Element))
      {
        ecount++;
        Element e = (Element)item;
        // Each child gets a fresh id before its metadata is read, so its namespace push can be
        // matched later.
        int nextId = ++id;
        IData[] childMetaData = preProcessMetaData(e, nextId);

        // getFormatField tries a global declaration for the element first, then ft's local
        // elements.
        NSField childFormat = getFormatField(ft, e);   // find a format for this element
        if (childFormat != null && childFormat.role() == 11)
        {
          NSField[] childFields = ((NSRecord)childFormat).getFields();
          for(int k=0; k<childFields.length; k++)
          {
            if (makeKey(e).equals(childFields[k].getPartialName()))
            {
              childFormat = childFields[k];
              break;
            }
          }
        }

        Object errObj = null;

	if (directed && childFormat == null)  // could not find a format, therefore invalid.
        {
	  int errorNum = _context.errorCount();
          _context.addError(CODE_ELEMENTDEFINITION_NOTFOUND, 
                               new LocalizedMessage(ValidationMessageBundle.class,
                     ValidationMessageBundle.MESSAGE_ELEMENTDEFINITION_NOTFOUND, null));
          errObj = _context.getMsg(errorNum);  // snag this message for bookkeeping
          errorCount++;
          hasError[curDepth] = true;
        }

        // See if the element was annotated with "xsi:type="xsd:xxx"
        String type = getXsiType(childMetaData[0]);
        // An xsi:type override replaces any format found by name, and yields a null format if the
        // type cannot be resolved.
        if (type != null)
        {
          childFormat = getFieldForType(type);
        }
        Object o = convertXmlElement(e, depth+1, childFormat, childMetaData, nextId);
        // The recursive call left curDepth at a deeper level; restoring it makes later error flags
        // apply to this level.
        curDepth = depth;
        switch (cur.modelType)
        {
          // Model type 1: the element key must equal the partial name of the field at cur.index.
          // For example, fields x,y with children x then y store both under the fields' full
          // names, while children y then x fail on the first child.
          case 1:
            int index = cur.index;
            if (cur.index >= ft.getFieldCount())
            {
            }
            NSField ftf = ft.getField(index);
            String baseName = ftf.getPartialName();
            String itemName = makeKey(e);
            if (baseName.equals(itemName))  // matches expected name
            {
              rc.insertAfter(ftf.getName(), o);
              cur.index++;
            }
            else   // did not match up
            {
              // A mismatch is counted without adding a workspace message and abandons the whole
              // record.
              errorCount++;
              return null;
            }
            break;
          default:
            // Other model types store each child under the format's full name, or under the
            // element key when no format was found.
            rc.insertAfter(childFormat != null ? childFormat.getName() : makeKey(e), o);
            break;
        }
      }
    }
    return result;
  }  
      
  /**
   * Reads "type" from the xsi metadata; preProcessMetaData has already rewritten it to
   * "local#namespaceURI" when a namespace applies.
   */
  String getXsiType(IData metaData)
  {
    if (metaData == null) return null;
    String answer = null;
    IDataCursor idc = metaData.getCursor();
    if (idc.first("type"))
    {
      answer = (String)idc.getValue();
    }
    idc.destroy();
    return answer;
  }  

  /**
   * Builds a QName from the namespace and NCName parts that XmlDataHelper extracts from the type
   * string, resolves it in the doctype domain with argument 3, and returns the matching node from
   * _ns, or null.
   */
  NSField getFieldForType(String type)
  {
    QName qn = QName.create(XmlDataHelper.getXmlNamespaceNull(type), XmlDataHelper.getNCName(type));
    NSName n = SchemaDoctypeRegistry.resolve(qn, _doctypeDomain, 3);
    if (n == null) return null;
    return (NSField)_ns.getNode(n);
  }

  /**
   * Starts matching with a fresh three-slot pos array; the three-argument overload returns null.
   */
  Object formatTypeByRecord(ItemList items, NSField field)
  {
    int pos[] = new int[3];
    return formatTypeByRecord(items, field, pos);
  }

  Object formatTypeByRecord(ItemList items, NSField field, int[] pos)
  {
    return null;
  }

  /**
   * Matches a run of ItemList entries starting at pos[0] against a record's children according to
   * its model type, repeating the whole group up to its maximum. Child groups recurse, and leaf
   * fields go through consume. conditional lets a group that matched nothing return null without
   * reporting an error.
   */
  Object formatGroupByRecord(ItemList items, NSField field, int[] pos, boolean conditional)
  {
    // This handles a message-name field or a group field. The field name is
    // *message-body, a complexType name, or a "group" globally defined name

    // pos[0] is the starting position, and
    // pos[1] is the position just after the exit from this function.
    // if the return value is null, pos[2] encodes the cause:
    //     pos[2] = 1 for premature end of input
    //     pos[2] = 2 for faulty input, and the offending item is at "pos[0]"
    //     pos[2] = 0 for empty group

    int start = pos[0];
    // A non-record field takes only simple content: an empty list gives "" and a leading *simple
    // entry gives that entry's value.
    if (!(field instanceof NSRecord))
    {
      if (items.size() == 0) return "";
      if (items.name(0).equals("*simple")) return items.value(0);
      System.out.println("***---> and now for something totally unexpected ***---> ");

    }
    NSRecord rec = (NSRecord)field;
    NSField[] fields = rec.getFields();

    int model = rec.modelType();

    int gMin = 1;
    int gMax = 1;
    Object result = null;
    ArrayList<Object> resultList = null;

    // Occurrence bounds come from the field only for role-7 records or for references to role-11
    // records; other groups match exactly once. A negative max means unbounded and becomes
    // 999999999.
    if (rec.role() == 7 || (rec.role() == 2 && ((NSRecordRef)rec).getNSRecord().role() == 11))
    {
      gMin = field.getMin();
      gMax = field.getMax();
      if (gMax < 0) gMax = 999999999;
    }
    // A repeating group collects one IData per repetition in resultList; a single group returns
    // its IData directly.
    if (gMax > 1) resultList = new ArrayList<Object>();

    int rep = 0;
    boolean gotOne = false;
    int curError = errorCount;
    int minTot = 0;   // total min required
    // Each repetition resumes at pos[0] as left by the previous one, and the loop ends when a
    // repetition matches nothing.
    for (;rep<gMax;rep++)
    {
      gotOne = false;

      IData[] ourMetaInfo = new IData[2];
      int ipos = pos[0];
      IData content = newData();  // to gather the result
      IDataCursor contentCursor = content.getCursor();
      NSField f;
      minTot = 0;
      switch (model)
      {
        case 1:   // children are matched in field order
        case 5:
          for (int i=0; i<fields.length; i++)
          {
            f = fields[i];
            NSField target = f;
            if ((f instanceof NSRecordRef))
            {
                target = ((NSRecordRef)f).getNSRecord();
            }
            ipos = pos[0];
            int role = target.role();
            // Nested groups recurse with the shared pos array. An empty result is skipped when the
            // group is optional, ends the repetitions when it is the first field of a repetition
            // past gMin, and otherwise fails the whole group.
            if (role == 7 || role == 11)
            {
              minTot += f.getMin();
              Object o = formatGroupByRecord(items, f, pos, conditional);
              if (o == null || isEmptyArray(o) || isEmptyIData(o))
              {
                if (f.getMin() == 0) continue;
                if (i==0 && rep >= gMin) break;
                errorCount++;
                return null;
              }
              else
              {
                addItemAfter(contentCursor, f.getName(), o);
                gotOne = true;
                continue;
              }
            }
            else
            {
              int min = f.getMin();

              // When input runs out, a repetition ends on its first field; on a later field, a
              // required field reports a missing element once per depth and sets pos[2] to 1.
              if (ipos >= items.size())    // out of data
              {
                if (i == 0) break;          // give up if out of data on first item of group
                if (min > 0)
                {
                  if (!this.hasError[curDepth])
                  {
                    _context.addError(CODE_MISSING_ELEMENT, 
                                 new LocalizedMessage(ValidationMessageBundle.class,
                                 ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                    errorCount++;
                  }
                  pos[2] = 1;           // error number
                  return null;
                }
                else continue;
              }
              int max = f.getMax();
              if (max < 0) max = 999999999;

              // otherwise try to consume as much as possible
              // True if first in this repeating set. False if it's not the first repetition

              if (i == 0 && rep >= gMin) conditional = true;
              minTot += f.getMin();     // update group minimum here
              // conditional is true here whenever rep has reached gMin on the first field, and it
              // stays true for later fields and repetitions of this call, so consume may return
              // null quietly.
              Object o = consume(items, f, pos, min, max, ourMetaInfo, conditional);
              // A null result on the opening field of an optional repetition stops the
              // repetitions, an optional field is skipped, and any other field fails the group
              // because consume has already recorded the error.
              if (o == null)
              {
                if (i == 0 && rep >= gMin) break;
                if (min == 0) continue;     // will be reported by the consume routine
                else return null;           // faulty group
              }
              addItemAfter(contentCursor, f.getName(), o);
              gotOne = true;
              continue;
            }
          }
          break;

        case 2:  // this returns only one set of children.
          ipos = pos[0];
          if (ipos >= items.size())  // no input to consume
          {
            pos[1] = 0;
            break;
          }
          // minTot drops to the smallest min among alternatives that matched nothing. For example,
          // absent alternatives with min 1 and min 0 leave it at 0, so the choice counts as
          // optional.
          minTot = 999999999;
          for (int i=0; i<fields.length; i++)
          {
            f = fields[i];
            NSField target = f;
            if ((f instanceof NSRecordRef))
            {
                target = ((NSRecordRef)f).getNSRecord();
            }
            int role = target.role();
            if (role == 7 || role == 11)
            {
              // Each alternative is tried as conditional, so a non-matching one returns null
              // silently; pos[1] of 0 means nothing was consumed and the next alternative is
              // tried, while any partial consumption fails the choice.
              Object o = formatGroupByRecord(items, f, pos, true);
              if (o != null)
              {
                addItemAfter(contentCursor, f.getName(), o);
                gotOne = true;
                break;
              }
              if (pos[1] == 0)
              {
                if (f.getMin() < minTot) minTot = f.getMin();
                continue;
              }
              else
              {
                errorCount++;
                return null;
              }
            }
            else
            {
              // find min, max of this field. call consume. pos[] returns how much. null means nothing
              int min = f.getMin();
              int max = f.getMax();
              if (max < 0) max = 999999999;

              // The first alternative that consumes any item wins, and the remaining alternatives
              // are not tried.
              Object o = consume(items, f, pos, min, max, ourMetaInfo, true);
              if (o != null)
              {
                addItemAfter(contentCursor, f.getName(), o);
                gotOne = true;   // got our one item, no need to search further
                break;
              }
              else
              {
                if (pos[1] == 0 && pos[2] == 0)   // nothing available
                {
                  if (f.getMin() < minTot) minTot = f.getMin(); // record minimum for error msg
                  continue;
                }
                // Reached only when consume matched at least one but fewer than min items, so it
                // has already reported an error and set pos[2].
                _context.addError(CODE_INCORRECT_ELEMENT, 
                             new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
                pos[2] = 2;    // some sort of input error
                errorCount++;
                hasError[curDepth] = true;
                return null;
              }
            }
          }
          break;

        case 3: // children may appear in any order, each at most once
          {
            HashSet<String> haveIt = new HashSet<String>();
            for (int i=0; i<items.size(); i++)
            {
              String key = items.name(i);
              // Each entry is looked up by its name with a "{1}" prefix; an unknown name or a
              // repeated name rejects the whole group, and a repeat is counted without a message.
              f = rec.getFieldByName("{1}"+key);
              if (f == null)
              {
                if (!(hasError[curDepth]))
                {
                  _context.addError(CODE_EXTRANEOUS_ELEMENT, 
                                       new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
                  errorCount++;
                }
                return null;       // couldn't find field by key!!
              }
              if (haveIt.contains(key))
              {
                errorCount++;
                return null;       // duplicate child
              }
              haveIt.add(key);
              addItemAfter(contentCursor, f.getName(), items.value(i));
            }

            // Each required field never seen reports a missing element unless this depth is
            // already in error; the group still succeeds and claims all items.
            for (int i = 0;i<fields.length;i++)
            {
              f = fields[i];
              if (f.getMin() > 0) minTot += f.getMin();
              String s = f.getPartialName();
              if (f.getMin() > 0 && !haveIt.contains(s) && !hasError[curDepth])
              {
                _context.addError(CODE_MISSING_ELEMENT, 
                               new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                errorCount++;
              }  
            }
            // All items belong to this group, so pos[0] jumps to the end of the list.
            pos[0] = items.size();
            gotOne = true;
          }
          break;

      }
      // Metadata gathered by consume goes to the front of this repetition's record; in repeating
      // groups an empty record is not added to the list.
      if (content != null)
      {
        contentCursor.home();
        if (ourMetaInfo[0] != null) contentCursor.insertBefore(INSTANCE, ourMetaInfo[0]);
        if (ourMetaInfo[1] != null) contentCursor.insertBefore(NAMESPACE, ourMetaInfo[1]);

        if (gMax > 1)
        {
          if (contentCursor.first()) resultList.add(content);   // don't insert empty records
        }
        else result = content;
        contentCursor.destroy();
      }
      // Because the loop breaks before rep is incremented, rep counts only repetitions that
      // matched something.
      if (!(gotOne)) break;
    }
    // pos[1] becomes the total number of items consumed by this call, across all repetitions.
    pos[1] = pos[0] - start;    // return updated position
    // Too few repetitions: return null quietly when conditional and nothing matched, or when
    // nothing matched and every field was optional. Otherwise report an incorrect element if input
    // remains (pos[2]=2) or a missing one if it ran out (pos[2]=1); for example, gMin 2 with one
    // repetition and items left gives pos[2] 2.
    if (rep < gMin)
    {
      if (conditional && rep == 0)
      {
        return null;
      }
      if (rep == 0 && minTot == 0) { return null; } // entire thing was optional

      if (pos[0] < items.size())   // faulty input
      {
        if (!(hasError[curDepth]))
        {
          _context.addError(CODE_INCORRECT_ELEMENT, 
                             new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
          errorCount++;
        }
        pos[2] = 2;    // some sort of input error
      }
      else
      {
        if (!(hasError[curDepth]))
        {
          _context.addError(CODE_MISSING_ELEMENT, 
                                new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
          errorCount++;
        }
        pos[2] = 1;      // input ran out
      }
      hasError[curDepth] = true;     // stay in error state for this level
      return null;
    }
    // An empty resultList leaves result null, which callers treat as nothing matched.
    if (gMax > 1 && resultList.size() > 0)
    {
      result = resultList.toArray(new Object[resultList.size()]);  // return this array
    }
    return result;
  }

  /**
   * Assumes three slots per entry in a plain list, unlike ItemList's five.
   */
  String getItemName(ArrayList<Object> items, int index)
  {
    return (String) items.get(index*3);
  }

  /**
   * Greedily matches up to max consecutive items from pos[0] whose name equals the field's partial
   * name, or, for wildcard fields, whose namespace the wildcard accepts. Sets pos[1] to the number
   * matched and pos[2] to 0, 1 or 2. Example: names a,a,b with field a, min 1, max 3 and pos[0] 0
   * stop at index 2, returning a two-element array and leaving pos[0] at 2.
   */
  Object consume(ItemList items, NSField field, int[] pos, int min, int max, IData[] metaInfo, boolean conditional)
  {
    // try to consume as much as possible (even if it matches a sequence only at the end)
    String[] anyNames = null;
    // Wildcard fields record each matched item's name so its value can be wrapped with its local
    // name and namespace.
    if (field.role() == NSField.ROLE_ANY.byteValue())
    {
      if (max < 0)   // no limit to number of anys
        anyNames = new String[items.size()];
      else
        anyNames = new String[Math.min(max, items.size())];
    }
    String baseName = field.getPartialName();
    String fullName = field.getName();
    int ifirst = pos[0];
    pos[1] = 0;
    pos[2] = 0;
    // With no input left, conditional callers get a silent null; otherwise a required field
    // reports a missing element with pos[2] set to 1.
    if (ifirst >= items.size())
    {
      if (conditional) return null;
      if (min > 0)
      {
        _context.addError(CODE_MISSING_ELEMENT, 
                                      new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
        pos[2] = 1;
        hasError[curDepth] = true;
        errorCount++;
      }
      return null;
    }
    int i = ifirst;
    // imax caps the scan at max items past the start, and the loop also stops at the end of the
    // list.
    int imax = i + max;
    for (;(i<imax && i<items.size());i++)
    {
      String name = items.name(i);
      if (field.role() == NSField.ROLE_ANY.byteValue())
      {
        // here we previously had a message, and we no longer
        // had one. We need to remove it in case it aborts processing
	if (field.process() != 0 && items.getMsg(i) != null)
        {
          _context.removeMsg(items.getMsg(i));
          errorCount--;
        }
        if (!anyCheck(field, name))
        {
          break;
        }
        anyNames[i-ifirst] = name;
        continue;
      }
      if (!(name.equals(baseName)))
      {
        break;
      }
    }
    int jnum = i-ifirst;
    pos[1] = jnum;
    // Too few matches: return null quietly if conditional and none matched; otherwise report an
    // incorrect element if a non-matching item stopped the scan, or a missing element if input
    // ended.
    if (jnum < min)
    {
      if (conditional && jnum == 0) return null;

      if (i < items.size())
      {
        _context.addError(CODE_INCORRECT_ELEMENT, 
                              new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
        pos[2] = 2;
        errorCount++;
      }
      else
      {
        _context.addError(CODE_MISSING_ELEMENT, 
                              new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
        pos[2] = 1;
        errorCount++;
      }
      hasError[curDepth] = true;
      return null;
    }
    // With min 0 and nothing matched, pos[1] and pos[2] both stay 0, which callers read as nothing
    // available.
    if (jnum == 0) return null;
    // A single-occurrence field returns a bare value with a plain metadata entry; wildcard values
    // are wrapped by makeAnyResult.
    if (max == 1)
    {
      pos[0]++;
      updateMetaEntry(metaInfo, items.metaData(ifirst), fullName, 0, false);
      if (anyNames == null)
        return items.value(ifirst);
      return makeAnyResult(anyNames[0], items.value(ifirst));
    }
    // Multi-occurrence fields return an Object[] even for a single match, and the metadata for
    // match j is stored at index j of an IData array.
    Object[] o = new Object[jnum];
    for (int j=0;j<jnum;j++)
    {
      if (anyNames == null)
        o[j] = items.value(ifirst+j);
      else
        o[j] = makeAnyResult(anyNames[j], items.value(ifirst+j));
      updateMetaEntry(metaInfo, items.metaData(ifirst+j), fullName, j, true);
    }
    pos[0] +=  jnum;
    return o;
  }

  /**
   * *simple never matches a wildcard, and an empty namespace part is passed to isAny as null.
   */
  boolean anyCheck(NSField f, String itemName)  // item name will be of the form "XName#NSURI"
  {
    if (itemName.equals("*simple")) return false;

        String itemNS = XmlDataHelper.getXmlNamespace(itemName);
        if (itemNS.isEmpty()) itemNS = null;
        return f.isAny(itemNS);
  }

  /**
   * Wraps a wildcard match as a three-entry IData holding the local name, the namespace and the
   * converted content.
   */
  IData makeAnyResult(String name, Object value)
  {
    IData result = newData();
    IDataCursor idc = result.getCursor();
    String ncName = XmlDataHelper.getNCName(name);
    String namespace = XmlDataHelper.getXmlNamespace(name);
    idc.insertAfter("*ncName", ncName);
    idc.insertAfter("*namespace", namespace);
    idc.insertAfter("*content", value);
    idc.destroy();
    return result;
  }

  /**
   * Untyped elements convert to null, and callers store that null under the element key.
   */
  Object formatWithoutType(Element e)
  {
    // cannot proceed without a type.
    return null;
  }

  /**
   * Merges consecutive entries with the same name into one array, and a name that reappears after
   * a different one gets a higher {n} prefix. Example: names a,a,b,a yield {1}a with two values,
   * then {1}b, then {2}a.
   */
  Object formatWithoutRecord(ItemList items)
  {
    // XmlData input, but no way to figure out which record it might be. Brute force it.
    // In this case, only list input can be handled.

    if (items.size() == 0) return "";
    if (items.name(0).equals("*simple")) return items.value(0);  // can't distinguish

    IData content = newData();
    IDataCursor contentCursor = content.getCursor();
    // Next occurrence number for each base name, increased when a run of that name ends.
    HashMap<String, Integer> particleId = new HashMap<String, Integer>();
    IData ourMetaInfo[] = new IData[2];

    String prevName = "";
    Object curItem;
    Object prevItem = null;
    String prevBaseName = null;

    int repeatChild = 0;

    for (int i=0; i<items.size(); i++)
    {
      String baseName = items.name(i);
      curItem = items.value(i);
      IData[] childMetaInfo = items.metaData(i);

      Integer id = particleId.get(baseName);
      if (id == null)
      {
        id = new Integer(1);
        particleId.put(baseName, id);
      }

      // Combining the occurrence number and base name keeps separate runs of the same name under
      // distinct keys.
      String curName = "{"+id+"}"+baseName;

      if (curName.equals(prevName))
      {
        repeatChild++;
      }
      else
      {
        repeatChild = 0;
        if (prevBaseName != null)  // want to increment id here for next child
        {
          int pid = particleId.get(prevBaseName);
          particleId.put(prevBaseName, pid+1);
        }
        prevBaseName = baseName;
      }

      // Same key as the previous entry: the run grows, and a single cached value turns into a
      // list.
      if (curName.equals(prevName))
      {
        if (prevItem instanceof ArrayList)
        {
          ((ArrayList<Object>)prevItem).add(curItem);  // just add to the list
        }
        else
        {
          ArrayList<Object> temp = new ArrayList<Object>();
          temp.add(prevItem);
          temp.add(curItem);
          prevItem = temp;
        }
      }
      else   // field name or namespace changing. Cache curItem as the current 'prev' item
      {
        // The key changed, so the finished run is written, as an Object[] when it holds several
        // values.
        if (prevItem != null)
        {
          if (prevItem instanceof ArrayList)
          {
            ArrayList<Object> al = (ArrayList<Object>)prevItem;
            addItemAfter(contentCursor, prevName, al.toArray(new Object[al.size()]));
          }
          else
          {
            addItemAfter(contentCursor, prevName, prevItem);
          }
        }
        prevName = curName;
        prevItem = curItem;
      }
      // repeatChild is 0 for the first entry of a run, so its metadata is appended plainly; later
      // entries rebuild the metadata as an array for the run.
      updateMetaEntry(ourMetaInfo, childMetaInfo, curName, repeatChild, false);
    }
    // The loop writes a run only when the key changes, so the last run must be written here.
    if (prevItem != null)
    {
      if (prevItem instanceof ArrayList)
      {
        ArrayList<Object> al = (ArrayList<Object>)prevItem;
        addItemAfter(contentCursor, prevName, al.toArray(new Object[al.size()]));
      }
      else
      {
        addItemAfter(contentCursor, prevName, prevItem);
      }
    }
    // Metadata entries are placed at the front of the record, ahead of the content.
    contentCursor.home();
    if (ourMetaInfo[0] != null) contentCursor.insertBefore(INSTANCE, ourMetaInfo[0]);
    if (ourMetaInfo[1] != null) contentCursor.insertBefore(NAMESPACE, ourMetaInfo[1]);
    contentCursor.destroy();
    return content;
  }

  // *DO* install namespace context here
  IData[] preProcessMetaData(Element input, int thisId)   // provide the meta data entry for this node only
  {
    // Slot 0 collects xsi attributes and slot 1 xmlns declarations, each keyed by local name.
    IData[] metaInfo = new IData[2];
    NamedNodeMap atts = input.getAttributes();
    for (int i=0; i<atts.getLength(); i++)
    {
      Attr at = (Attr)atts.item(i);
      String nsuri = at.getNamespaceURI();
      if (nsuri != null && nsuri.equals("http://www.w3.org/2001/XMLSchema-instance"))
        makeSimpleEntry(at, metaInfo, 0);
      else if (nsuri != null && nsuri.equals("http://www.w3.org/2000/xmlns/"))
        makeSimpleEntry(at, metaInfo, 1);
    }
    // Declarations are pushed before xsi:type is resolved so the element's own prefixes are
    // visible; convertXmlElement pops them by the same id.
    nscxt.push(metaInfo[1], thisId);
    if (metaInfo[0] != null)     // possibly have an xsi:type to resolve
    {
      IDataCursor tc = metaInfo[0].getCursor();
      if (tc.first("type"))
      {
        String typeName = ((String)tc.getValue()).trim();
        int x = typeName.indexOf(":");
        // A prefixed type "p:local" becomes "local#uri" using the prefix's namespace; an
        // unprefixed type gets the default namespace appended when one is declared, otherwise it
        // stays bare.
        if (x > 0)   // has a namespace prefix
        {
          String px = typeName.substring(0, x);
          String nsuri = nscxt.getNSForPrefix(px);
          if (px == null) throw new RuntimeException("Unexpected bad dom model received");
          tc.setValue(typeName.substring(x+1)+"#"+nsuri);
        }
        else
        {
          String nsuri = nscxt.getNSForPrefix("");
          if (nsuri != null)
          {
            tc.setValue(typeName+"#"+nsuri);
          }
        }
      }
      tc.destroy();
    }
    return metaInfo;
  }

  /**
   * Collects ordinary attributes into an IData keyed by "local#uri" or by local name, checking
   * them against the record's *attributes and *anyAttribute fields. Returns null when the element
   * has no attributes besides xmlns and xsi ones.
   */
  IData processAttributes(Element input, NSField format, IData[] metaInfo, int thisId)
  {
    IDataCursor resultCursor = null;
    IData result = null;
    boolean haveRecordForElement = (format != null);
    NSField anyAt = null;
    NSRecord attFields = null;
    NSRecord rec = null;
    if (format instanceof NSRecord) rec =  (NSRecord)format;
    if (rec != null)
    {
      anyAt = rec.getFieldByName("*anyAttribute");
      attFields = (NSRecord)rec.getFieldByName("*attributes");
    }
    NamedNodeMap atts = input.getAttributes();
    HashSet<String> haveIt = new HashSet<String>();
    for (int i=0; i<atts.getLength(); i++)
    {
      boolean valid = true;
      Attr at = (Attr)atts.item(i);
      String nsuri = at.getNamespaceURI();
      // xmlns and xsi attributes were already taken as metadata in preProcessMetaData, so they are
      // neither stored nor validated here.
      if (nsuri != null && nsuri.equals("http://www.w3.org/2000/xmlns/")) continue;
      if (nsuri != null && nsuri.equals("http://www.w3.org/2001/XMLSchema-instance")) continue;
      if (result == null)  // always have a record, even if format is not record
      {
        result = newData();
        resultCursor = result.getCursor();
      }
      String atName = makeKey(at);
      // With a wildcard, an attribute is accepted if the wildcard admits its namespace or it is
      // declared; without one, undeclared attributes are flagged only when a format exists.
      if (anyAt != null)
      {
        if (!anyCheck(anyAt, atName) && (attFields == null || attFields.getFieldByName(atName) == null))
        {
          valid = false;
        }
      }
      else if (attFields == null || attFields.getFieldByName(atName) == null)  // undeclared attribute
      {
        if (haveRecordForElement)
        valid = false;
      }
      // Stored even when invalid, so the output keeps every ordinary attribute.
      addItemAfter(resultCursor, at.getNamespaceURI(), at.getLocalName(), at.getValue());
      haveIt.add(atName);
      if (!valid)
      {
        // The message is added once per depth, but every invalid attribute is counted.
        if (!(hasError[curDepth]))
          _context.addError(CODE_EXTRANEOUS_ATTRIBUTE, 
                                new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_EXTRANEOUS_ATTRIBUTE, null));
        hasError[curDepth] = true;
	errorCount++;
      }
    }
    // Each required declared attribute that was not seen reports its own message, whatever
    // hasError says.
    if (attFields != null)   // check for mandatory attributes here
    {
      for(int i=0; i<attFields.getFieldCount(); i++)
      {
        NSField f = attFields.getField(i); 
        String s = f.getPartialName();
        if (f.getMin() > 0 && !haveIt.contains(s))
        {
          _context.addError(CODE_MISSING_ATTRIBUTE, 
                                new LocalizedMessage(ValidationMessageBundle.class,
                             ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null));
          hasError[curDepth] = true;
	  errorCount++;
        }  
      }
    }
    
    if (resultCursor != null) resultCursor.destroy();
    return result;
  }
  
  /**
   * Creates the slot's metadata IData on first use and appends the attribute value keyed by local
   * name; a bare xmlns declaration is keyed by "", matching the "" prefix lookup in
   * preProcessMetaData.
   */
  void makeSimpleEntry(Attr attr, IData[] infoList, int index)
  {
    IData d = infoList[index];
    if (d == null)
    {
      d = newData();
      infoList[index] = d;
    }
    IDataCursor idc = d.getCursor();
    idc.last();
    String atLocal = attr.getLocalName();
    if (atLocal.equals("xmlns")) atLocal = "";   // default namespace declaration
    addItemAfter(idc, atLocal, attr.getValue());
  }

  /**
   * Merges a child's two metadata slots into the parent's under name. With repeat 0 and isArray
   * false it appends a single entry; otherwise the entry becomes an IData array of length repeat+1
   * with the child at index repeat. Example: repeat 2 over an existing two-element array copies
   * both and sets index 2; over a single IData it puts the old entry at 0 and the child at 2,
   * leaving 1 null.
   */
  void updateMetaEntry(IData[] parentDataArray, IData[] childDataArray, String name, int repeat, boolean isArray)
  {
    for (int i=0; i<parentDataArray.length; i++)
    {
      // A child with no metadata, or an empty slot, leaves the parent slot untouched.
      if (childDataArray == null) continue;
      if (childDataArray[i] == null) continue;
      IData childData = childDataArray[i];   // single entry for child node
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
        idc.insertAfter(name, childData);    // single entry, appended at the end
      }
      else
      {
        Object curEntry = null;
        if (idc.first(name)) curEntry = idc.getValue();
        IData[] temp = new IData[repeat+1];
        if (curEntry instanceof IData)
        {
          temp[0] = (IData)curEntry;
          temp[repeat] = childData;
        }
        else if (curEntry instanceof IData[])
        {
          System.arraycopy((IData[])curEntry, 0, temp, 0, Math.min(repeat, ((IData[])curEntry).length));
          temp[repeat] = childData;   // set here
        }
        else if (curEntry == null)
        {
          temp[repeat] = childData;
        }
        else
        {
          temp[repeat] = childData;
        }
        if (curEntry != null)
          idc.setValue(temp);   // replace the whole element
        else
          idc.insertAfter(name, temp);  // add to the current iData list
      }
    }
  }

  /**
   * Stream input is not converted; the method returns null.
   */
  public IData convert(XMLStreamReader input, IData output)
  {
    return null;
  }

  /**
   * The key is "local#uri", or just the local name when the namespace is null or empty; for
   * example, local name a in namespace U gives "a#U".
   */
  private String makeKey(Element n)
  {
    String nsuri = n.getNamespaceURI();

    if (nsuri != null && !(nsuri.isEmpty()))
    {
      return n.getLocalName() + "#" + nsuri;
    }
    return n.getLocalName();
  }

  /**
   * Same keying rule as for elements, applied to attributes.
   */
  private String makeKey(Attr a)
  {
    String nsuri = a.getNamespaceURI();
    if (nsuri != null && !(nsuri.isEmpty()))
    {
      return a.getLocalName() + "#" + nsuri;
    }
    return a.getLocalName();
  }

  /**
   * Resolves the element's QName in the doctype domain with argument 1 and returns the matching
   * node from _ns; returns null without a domain or when the name is unresolved.
   */
  NSField getField(Element e)
  {

    if (_doctypeDomain == null)
    {
      return null;
    }
    QName qn = QName.create(e.getNamespaceURI(), e.getLocalName());
    NSName n = SchemaDoctypeRegistry.resolve(qn, _doctypeDomain, 1);
    if (n == null)
    {
      return null;
    }
    return (NSField)_ns.getNode(n);
  }

  /**
   * A global declaration wins, and a role-11 global record yields its first field. Otherwise the
   * parent record's local element map is searched by element key; a parent that is not a record
   * gives null.
   */
  NSField getFormatField(NSField r, Element e)
  {
    NSField f = this.getField(e);
    if (f != null)
    {
      if (f.role() == 11) return ((NSRecord)f).getField(0);
      return f;
    }

    if (!(r instanceof NSRecord)) return null;
    HashMap<String, NSField> map = ((NSRecord)r).getLocalElements();
    return map.get(makeKey(e));
  }

  IData newData()
  {
    return IDataFactory.create();
  }

  boolean isEmptyArray(Object o)
  {
    if (!(o instanceof Object[])) return false;
    return ((Object[])o).length == 0;
  }

  /**
   * An IData counts as empty when its cursor has no first entry; null and non-IData values are
   * never empty.
   */
  boolean isEmptyIData(Object o)
  {
    if (o == null) return false;
    if (!(o instanceof IData)) return false;
    IDataCursor idc = ((IData)o).getCursor();
    boolean res = idc.first();
    idc.destroy();
    return !res;
  }

  /**
   * Newlines, carriage returns and tabs become spaces and trim then strips every character at or
   * below space, so a string made only of these is true.
   */
  boolean isWhiteSpace(String s)
  {
    return s.replace("\n", " ").replace("\r", " ").replace("\t", " ").trim().length() == 0;
  }

  /**
   * Keys by local name, or by "local#uri" when the namespace is non-null.
   */
  void addItemAfter(IDataCursor idc, String nsuri, String ncname, Object value)
  {
    if (nsuri == null)
    {
      idc.insertAfter(ncname, value);
    }
    else
    {
      idc.insertAfter(ncname + "#" + nsuri, value);
    }
  }
  
  void addItemAfter(IDataCursor idc, String name, Object value)
  {
    idc.insertAfter(name, value);
  }

  /**
   * Tracks matching progress within one record: index is the next field expected when modelType is
   * 1.
   */
  class GroupCursor
  {
    NSRecord record;
    int index;
    int modelType;
    
    GroupCursor(NSRecord record)
    {
      this.record = record;
      this.index = 0;
      this.modelType = this.record.modelType();
    }
  }
  class EmptyMarker {}

  /**
   * Flat list with five slots per entry: name, value, metadata pair, formatted-by-record flag and
   * error message. Entry n starts at 5n, so the value of entry 2 is at position 11, and size is
   * the list length divided by 5.
   */
  class ItemList
  {
    static final int ENTRYSIZE = 5;
    ArrayList<Object> items = new ArrayList<Object>();
    int size()
    {
      return items.size() / ENTRYSIZE;
    }

    void clear()
    {
      items.clear();
    }

    void addItem(String name, Object value, IData[] metaInfo,
      boolean formattedByRecord, Object errObj)
    {
      items.add(name);
      items.add(value);
      items.add(metaInfo);
      items.add(Boolean.valueOf(formattedByRecord));
      items.add(errObj);
    }

    String name(int index)
    {
      return (String) items.get(ENTRYSIZE * index);
    }

    boolean equals(int index, String name)
    {
      return ((String) items.get(ENTRYSIZE * index)).equals(name);
    }

    Object value(int index)
    {
      return items.get(ENTRYSIZE * index + 1);
    }

    IData[] metaData(int index)
    {
      return (IData[])items.get(ENTRYSIZE * index + 2);
    }

    boolean formattedByRecord(int index)
    {
      return (Boolean) items.get(ENTRYSIZE * index + 3);
    }

    Object getMsg(int index)
    {
      return items.get(ENTRYSIZE * index + 4);
    }
  }
}
