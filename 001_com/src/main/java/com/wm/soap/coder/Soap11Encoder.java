/*
 * Writes SOAP 1.1 encoded XML elements to a Writer, using the shared Context as a stack of open
 * element names, a namespace prefix table and an indentation depth. Each open-tag method pushes
 * its accessor and builds the start tag from the type or array-type attribute, an optional id or
 * href, a position attribute and any namespace declaration. writeValue may follow, and
 * writeCloseTag pops the innermost accessor to write its end tag, so every open call needs exactly
 * one matching close. With pretty printing on, opens raise the depth and closes lower it, and
 * _isLeaf decides whether a close tag goes on its own indented line.
 */
package com.wm.soap.coder;

import com.wm.util.Config;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Soap11Encoder is used to encode (un)typed values according to 
 * the Soap 1.1 Specification.
 */
 public class Soap11Encoder extends StyleEncoder
{
  private static final boolean debug = false;

  /**
   * Set to true after a value, a nil tag or an href tag, and reset to false after every close tag;
   * when true the next end tag is written inline instead of on a new padded line.
   */
  private boolean _isLeaf;
  
  /**
   * Read once per encoder; when false, encodeType writes no xsi:type, and array tags omit xsi:type
   * but still carry SOAP-ENC:arrayType.
   */
  private boolean _encXSIType;

  private static final String LESS_THAN = "<";
  private static final String CLOSE_LESS_THAN = "</";
  private static final String GREATER_THAN = ">";
  private static final String NULL_TAG = " xsi:nil=\"true\">";
  private static final String OPEN_POSITION = " SOAP-ENC:position=\"[";
  private static final String CLOSE_POSITION = "]\"";
  private static final String OPEN_HREF = " href=\"#";
  private static final String CLOSE_HREF = "\">";
  private static final String SPACE = " ";
  private static final String EQUALS = "=\"";
  private static final String QUOTE = "\"";
  private static final String ID = "id";
  private static final String OPEN_TYPE = " xsi:type=\"";
  private static final String OPEN_SOAP_ENC_Array = " xsi:type=\"SOAP-ENC:Array\"";
  private static final String OPEN_ARRAY_TYPE = " SOAP-ENC:arrayType=\"";
  private static final char OPEN_BRACKET = '[';
  private static final char COMMA = ',';
  private static final String CLOSE_BRACKET = "]\"";
  private static final String COLON = ":";
  private static final String OPEN_NAMESPACE_DECL = " xmlns";
  private static final String OPEN_NAMESPACE_DECL_COLON = " xmlns:";
  private static final QName STRING = QName.create("http://www.w3.org/1999/XMLSchema", "string");

  /** Constructor */
  protected Soap11Encoder(Writer writerX, Context contextX)
  {
    super(writerX, contextX);
    
    // The property defaults to "true"; new Boolean(String) yields true only for "true" in any
    // letter case, so any other value turns type attributes off.
    String enc_prop =
      Config.getProperty("true", "watt.server.SOAP.encodeXSIType");
    _encXSIType = (new Boolean(enc_prop)).booleanValue();
  }

  /** Writes the tag of a null value. */
  public void writeNullOpenTag(String accessor, Name xmlns, QName type, int position)
    throws IOException
  {
    // Pushed first so the matching writeCloseTag can pop this accessor to name the end tag.
    _context.pushTag(accessor);

    // Built before the tag because encodeType may create a new prefix in the Context and append
    // its xmlns declaration to the returned text.
    String typeInfo = encodeType(type);

    StringBuffer sb = new StringBuffer();
    if (_context.makeItPretty())
    {
      sb.append(composePadding(_context.getPadding()));
      _context.incrementPadding();
    }

    sb.append(LESS_THAN);
    sb.append(encodeAccessor(accessor));
    sb.append(encodePosition(position));

    String prefix = null;
    // The prefix is the accessor text before the first colon, e.g. "ns:item" gives "ns";
    // composeNamespaceDeclaration emits a declaration only when xmlns is also non-null.
    int idx = accessor.indexOf(COLON);
    if (idx != -1)
    {
      prefix = accessor.substring(0, idx);
    }

    sb.append(composeNamespaceDeclaration(prefix, xmlns));
    sb.append(typeInfo);
    // NULL_TAG already ends with ">", so the start tag is complete here, yet writeCloseTag must
    // still be called to write the end tag and pop the accessor.
    sb.append(NULL_TAG);

    _writer.write(sb.toString());

    // A nil element has no children, so its end tag should follow on the same line.
    _isLeaf = true;
  }

  /** Writes the tag of a simple value. */
  public void writeOpenTag(String accessor, Name xmlns, QName type, Name id, int position)
    throws IOException
  {
    _context.pushTag(accessor);
    
    String typeInfo = encodeType(type);

    writeOpenTag(accessor, xmlns, typeInfo, id, position);
  }

  /** Writes the tag of an array value. */
  public void writeOpenTag(String accessor, Name xmlns, ArrayType type, Name id, int position)
    throws IOException
  {
    _context.pushTag(accessor);

    String typeInfo = encodeArrayType(type);

    writeOpenTag(accessor, xmlns, typeInfo, id, position);
  }

  /** Body of tag writing for simple and array types. */
   private void writeOpenTag(String accessor, Name xmlns, String type, Name id, int position)
     throws IOException
   {
     // Stays empty when no id is given, so no id attribute appears.
     String idattr = "";
     if (id != null)
     {
       idattr = encodeAttribute(ID, id.toString());
     }

     String prefix = null;
     int idx = accessor.indexOf(COLON);
     if (idx > 0)
     {
       prefix = accessor.substring(0, idx);
     }
     
     // For accessor "child", type text ` xsi:type="xsd:string"`, id "id246" and position -1, this
     // yields `<child xsi:type="xsd:string" id="id246">`.
     String tag = Strings.cat(LESS_THAN,
                            encodeAccessor(accessor),
                            type,
                            idattr,
                            composeNamespaceDeclaration(prefix, xmlns),
                            encodePosition(position),
                            GREATER_THAN);

    // Each padding string starts with a newline, so in pretty mode every start tag begins on a new
    // line indented two spaces per open level.
    if (_context.makeItPretty())
    {
      _writer.write(Strings.cat(composePadding(_context.getPadding()), tag));
      _context.incrementPadding();
    }
    else
    {
      _writer.write(tag);
    }
  }

  /** Writes the tag of a complex value reference. */
  public void writeOpenTag(String accessor, Name xmlns, Name id, int position)
    throws IOException
  {
    // A reference element gets no type attribute; encodeHREF ends with `">`, which closes the
    // start tag.
    _context.pushTag(accessor);

    String prefix = null;
    int idx = accessor.indexOf(COLON);
    if (idx > 0)
    {
      prefix = accessor.substring(0, idx);
    }

    if (_context.makeItPretty())
    {
      _writer.write(Strings.cat(composePadding(_context.getPadding()),
                              LESS_THAN,
                              encodeAccessor(accessor),
                              composeNamespaceDeclaration(prefix, xmlns),
                              encodeHREF(id)));
      _context.incrementPadding();
    }
    else
    {
      _writer.write(Strings.cat(LESS_THAN,
                              encodeAccessor(accessor),
                              composeNamespaceDeclaration(prefix, xmlns),
                              encodeHREF(id)));
    }

    // The referenced content lives elsewhere, so the end tag should follow inline.
    _isLeaf = true;
  }

  /** Prints out a value of a simple type. */
  public void writeValue(String value) throws IOException
  {
    _writer.write(value);
    _isLeaf = true;
  }
  
  /** Writes out a closing tag. */
  public void writeCloseTag() throws IOException
  {
    // Pops the accessor pushed by the most recent unmatched open call, so end tags come out in
    // reverse order of opening.
    String accessor = _context.popTag();
    String closeTag = Strings.cat(CLOSE_LESS_THAN,
                                  encodeAccessor(accessor),
                                  GREATER_THAN);

    boolean makeItPretty = _context.makeItPretty();
    if (makeItPretty)
    {
      // The depth is lowered before the padding is composed so the end tag lines up with its own
      // start tag.
      _context.decrementPadding();
    }

    // Only elements that held child elements get their end tag on a new padded line; leaf content
    // closes inline.
    if (makeItPretty && !_isLeaf)
    {
      _writer.write(Strings.cat(composePadding(_context.getPadding()), closeTag));
    }
    else
    {
      _writer.write(closeTag);
    }

    // Reset so that the enclosing element, which now holds a child, closes on its own padded line.
    _isLeaf = false;
  }


  /** Returns the accessor used as the tag name. */
  private String encodeAccessor(String accessor)
  {
    return accessor;
  }

  /**
   * Static cache shared by every encoder, indexed by depth, each entry filled on first use.
   */
  private static Vector gPadding = new Vector();

  private String composePadding(int padding)
  {
    // Grows with ten spare slots, which start as null; e.g. depth 3 with an empty cache sets the
    // size to 13.
    if(padding >= gPadding.size())
      gPadding.setSize(padding+10);

    String ret = (String)gPadding.elementAt(padding);

    if(ret == null)
    {
      // One newline plus two spaces per level, e.g. depth 2 gives "\n" followed by four spaces,
      // length 5.
      char[] pad = new char[2*padding + 1];
      pad[0] = '\n';
      int pos = 1;
      for(int i=0; i<padding; i++)
      {
        pad[pos++] = ' ';
        pad[pos++] = ' ';
      }
      ret = new String(pad);
      gPadding.setElementAt(ret, padding);
    }

    return ret;
  }
  // for Array's position
  private String encodePosition(int position)
  {
    // Any negative value means no position attribute; e.g. 5 gives ` SOAP-ENC:position="[5]"`.
    if(position > -1)
    {
      return Strings.cat(OPEN_POSITION, Integer.toString(position), CLOSE_POSITION);
    }

    return "";
  }

  /** create a representation of the multi reference. */
  private String encodeHREF(Name id)
  {
    return Strings.cat(OPEN_HREF, id.toString(), CLOSE_HREF);
  }

  /** Constructs an attribute. */
  private String encodeAttribute(String name, String value)
  {
    return Strings.cat(SPACE, name, EQUALS, value, QUOTE);
  }
  
  /** Constructs a type representation. */
  private String encodeType(QName type)
  {
    QName typeInfo = type;    
    if (typeInfo == null)
    {
      // A null type falls back to SoapConstants.ANONYMOUS with no namespace; if that constant is
      // null too, no type text is produced at all.
      if (SoapConstants.ANONYMOUS == null)
      {
        return "";
      }
      typeInfo = QName.create(null, SoapConstants.ANONYMOUS);
    }

    StringBuffer sb = new StringBuffer();
    Name namespaceName = typeInfo.getNamespaceName();
    boolean addNamespaceDeclaration = false;
    String prefix = null;
    
    if (_encXSIType)
    {      
      sb.append(OPEN_TYPE);

      if (namespaceName != null)
      {
        // Reuses a prefix already known to the Context; otherwise it creates one and declares it
        // on this element, which also records it for later tags.
        prefix = _context.getNamespacePrefix(namespaceName);
        if (prefix == null)
        {
          prefix = _context.createNamespacePrefix(namespaceName);
          addNamespaceDeclaration = true;
        }
        sb.append(prefix);
        sb.append(COLON);
      }

      sb.append(typeInfo.getNCName());
      sb.append(QUOTE);
    }
    
    // This can only be true when _encXSIType is set, since the prefix lookup runs only inside that
    // branch.
    if (addNamespaceDeclaration)
    {
      sb.append(composeNamespaceDeclaration(prefix, namespaceName));
    }

    return sb.toString();
  }

  /** Creates representation of Soap Array type. */
  private String encodeArrayType(ArrayType arrayType)
  {
    QName type = arrayType.getItemType();
    int[] dimensions = arrayType.getDimensions();
    
    if (type == null)
    {
      if (SoapConstants.ANONYMOUS == null)
      {
        return "";
      }
      type = QName.create(null, SoapConstants.ANONYMOUS);
    }

    StringBuffer sb = new StringBuffer();
    Name namespaceName = type.getNamespaceName();
    boolean addNamespaceDeclaration = false;
    String prefix = null;
    
    if (_encXSIType)
    {
      sb.append(OPEN_SOAP_ENC_Array);     
    }
    
    // The arrayType attribute is written whether or not _encXSIType is set.
    sb.append(OPEN_ARRAY_TYPE);     

    if (namespaceName != null)
    {
      prefix = _context.getNamespacePrefix(namespaceName);
      if (prefix == null)
      {
        prefix = _context.createNamespacePrefix(namespaceName);
        addNamespaceDeclaration = true;
      }
      sb.append(prefix);
      sb.append(COLON);
    }

    sb.append(type.getNCName());
    
    sb.append(OPEN_BRACKET);

    // Dimensions are comma-joined, e.g. item type xsd:string with {2,3,4} gives `
    // SOAP-ENC:arrayType="xsd:string[2,3,4]"`; an empty dimensions array gives "[]".
    for (int i = 0; i < dimensions.length; i++)
    {
      sb.append(Integer.toString(dimensions[i]));
      if (i + 1 < dimensions.length)
      {
        sb.append(COMMA);
      }
    }

    sb.append(CLOSE_BRACKET);

    if (addNamespaceDeclaration)
    {
      sb.append(composeNamespaceDeclaration(prefix, namespaceName));
    }
    
    return sb.toString();
  }

  /**
   * Composes a namespace declaration.
   * 
   * @param prefix prefix to use (can be null)
   * @param uri namespace to use for prefix (can be null)
   * @return returns an empty string if either value is null or
   * <xmlns:prefix=\"uri\"> otherwise
   */
  private String composeNamespaceDeclaration(String prefix, Name uri)
  {
    String nsDecl = "";
    
    // Both parts are required; a missing prefix or namespace yields an empty string rather than a
    // partial declaration.
    if (uri != null && prefix != null)
    {
      nsDecl = Strings.cat(OPEN_NAMESPACE_DECL_COLON, prefix, EQUALS, uri.toString(), QUOTE);
    }
    
    return nsDecl;
  }

  /**
   * Sample driver that writes one nested element tree in pretty mode to a StringWriter and prints
   * it, showing the required open/close pairing; any exception is ignored.
   */
  public static void main(String[] args)
  {
    StringWriter writer = new StringWriter();

      Context context = Context.create(0);
      context.setMakeItPretty(true);
      // Pre-registers prefixes so that types in these namespaces reuse "xsd" or "vend" instead of
      // creating new prefixes.
      context.addNamespaceDeclaration(Name.create("http://www.w3.org/1999/XMLSchema"), Name.create("xsd"));
      context.addNamespaceDeclaration(Name.create("http://www.vendor.example/2"), Name.create("vend"));

      Soap11Encoder coder = new Soap11Encoder(writer, context);

    try
    {
      coder.writeOpenTag("parent",
                         null,
                         QName.create("http://www.vendor.example/", "basicData"),
                         Name.create("id244"),
                         -1);

      // A nil child with position 5, closed at once; the final two closes end the array element
      // and then "parent".
      coder.writeNullOpenTag("foo", null, null, 5);
      coder.writeCloseTag();

      coder.writeOpenTag("boo", null, Name.create("id245"), 6);
      coder.writeCloseTag();

      coder.writeOpenTag("child",
                         null,
                         QName.create("http://www.vendor.example/", "base64"),
                         Name.create("id246"),
                         -1);
      coder.writeValue("asdfad==");
      coder.writeCloseTag();

      int[] dim = {2,3,4};

      coder.writeOpenTag("child",
                         null,
                         new ArrayType(QName.create("http://www.w3.org/1999/XMLSchema", "string"), dim),
                         Name.create("id247"),
                         -1);
      coder.writeValue("5656666");
      coder.writeCloseTag();
      coder.writeCloseTag();
    }
    catch (Exception e)
    {

    }
    System.out.println(writer.toString());
  }
}
