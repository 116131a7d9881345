/*
 * Compares two DOM trees node by node and records where and why they first differ. compare resets
 * the failure state and recurses through nodeComp. For each pair, nodeComp checks node type, then
 * namespace and local name (or the node value for leaf nodes), then optional prefixes, attributes
 * in both directions, the doctype and merged text. Children are then paired after nextNode filters
 * out ignored kinds. On failure, reason, attribute, value1/value2 and the per-level child indexes
 * in _path1/_path2 up to _depth stay set for the getters. The option setters must be called before
 * compare.
 */
package com.wm.util.dom;

import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomComparator {
  private Node                _node1;
  private Node                _node2;
  /**
   * Entry d holds the child index chosen at nesting level d, or -1 when that side had no further
   * child; each array holds 100 levels.
   */
  private int[]               _path1;
  private int[]               _path2;
  /**
   * -1 means no child level has been entered; after a failed compare it is the level of the
   * failing pair, and after a successful one it returns to -1.
   */
  private int                 _depth = -1;
  
  /**
   * After a successful compare this may read UNDEFINED rather than NONE if any attribute was
   * checked, because compAttrs resets it for each attribute.
   */
  private Failure reason;
  private String  attribute;
  private String  value1;
  private String  value2;
  
  private boolean inccom = false;
  private boolean excat  = false;
  private boolean incpi  = false;
  private boolean exctext= false;
  private boolean incnsd = false;
  private boolean incws  = false;
  private boolean incdt  = false;
  private boolean incpx  = false;
  private boolean normat = false;
  private boolean merge  = false;
  
  public DomComparator(Node n1, Node n2) {
    _node1 = n1;
    _node2 = n2;
  }
  
  public boolean compare() {
    _path1 = new int[100];
    _path2 = new int[100];
    _depth = -1;
    attribute = null;
    reason = Failure.NONE;
    
    // With merge set, text children are compared as one concatenated string, so they are excluded
    // from child pairing. Clearing merge later does not turn exctext back off.
    if (merge) {
      exctext = true;
    }
    
    return nodeComp(_node1, _node2);
  }
  
  public void setIncludeComments(boolean flag) {
    inccom = flag;
  }
  
  public boolean isIncludeComments() {
    return inccom;
  }
  
  public void setExcludeAttributes(boolean flag) {
    excat = flag;
  }
  
  public boolean isExcludeAttributes() {
    return excat;
  }
  
  public void setExcludeText(boolean flag) {
    exctext = flag;
  }
  
  public boolean isExcludeText() {
    return exctext;
  }
  
  public void setIncludePIs(boolean flag) {
    incpi = flag;
  }
  
  public boolean isIncludePIs() {
    return incpi;
  }
  
  public void setIncludeNSDs(boolean flag) {
    incnsd = flag;
  }
  
  public boolean isIncludeNSDs() {
    return incnsd;
  }
  
  public void setIncludeWS(boolean flag) {
    incws = flag;
  }
  
  public boolean isIncludeWS() {
    return incws;
  }
  
  public void setIncludeDTD(boolean flag) {
    incdt = flag;
  }
  
  public boolean isIncludeDTD() {
    return incdt;
  }
  
  public void setIncludePrefixes(boolean flag) {
    incpx = flag;
  }
  
  public boolean isIncludePrefixes() {
    return incpx;
  }
  
  public void setNormalizeAttributes(boolean flag) {
    normat = flag;
  }
  
  public boolean isNormalizeAttributes() {
    return normat;
  }
  
  public void setMerge(boolean flag) {
    merge = flag;
  }
  
  public boolean isMerge() {
    return merge;
  }
  
  public Node getNode1() {
    return _node1;
  }
  
  public Node getNode2() {
    return _node2;
  }
  
  /**
   * Returns a copy of the used prefix. For example, _depth=1 with [2,0] means child 2 of node1,
   * then that node's child 0. Returns null after success or after a failure at the root pair.
   */
  public int[] getFailurePath1() {
    if (_depth < 0) {
      return null;
    }
    
    int[] result = new int[_depth + 1];
    for (int i = 0; i <= _depth; i++) {
      result[i] = _path1[i];
    }
    
    return result;
  }
  
  public int[] getFailurePath2() {
    if (_depth < 0) {
      return null;
    }
    
    int[] result = new int[_depth + 1];
    for (int i = 0; i <= _depth; i++) {
      result[i] = _path2[i];
    }
    
    return result;
  }
  
  /**
   * Produces the root name followed by ";(index)name[value]" for each level, or ";(null)" where
   * node1 had run out of children, e.g. "doc;(0)root[null];(3)#text[x]".
   */
  public String getFailurePath1String() {
    int[] path1 = getFailurePath1();
    String p1 = _node1.getNodeName();
    if (path1 == null) {
      return p1;
    }
    Node prev1 = _node1;
    Node cur1 = null;
    for (int i = 0; i < path1.length; i++) {
      int i1 = path1[i];
      cur1 = null;
      if (i1 >= 0) {
        cur1 = prev1.getChildNodes().item(i1);
        p1 = p1 + ";(" + i1 + ")" + cur1.getNodeName() + "[" + cur1.getNodeValue() + "]";
        prev1 = cur1;
      } else {
        p1 += ";(null)";
      }
    }
    return p1;
  }
  
  public String getFailurePath2String() {
    int[] path2 = getFailurePath2();
    String p2 = _node2.getNodeName();
    if (path2 == null) {
      return p2;
    }
    Node prev2 = _node2;
    Node cur2 = null;
    for (int i = 0; i < path2.length; i++) {
      int i2 = path2[i];
      cur2 = null;
      if (i2 >= 0) {
        cur2 = prev2.getChildNodes().item(i2);
        p2 = p2 + ";(" + i2 + ")" + cur2.getNodeName() + "[" + cur2.getNodeValue() + "]";
        prev2 = cur2;
      } else {
        p2 += ";(null)";
      }
    }
    return p2;
  }
  
  /**
   * Walks the recorded path down from node1 and stops at a -1 entry, returning the parent whose
   * child was missing.
   */
  public Node getFailureNode1() {
    int[] path = getFailurePath1();
    if (path == null) {
      return null;
    }
    
    Node result = _node1;
    for (int i = 0; i <= _depth; i++) {
      int index = path[i];
      if (index < 0) {
        break;
      }
      result = result.getChildNodes().item(index);
    }
    
    return result;
  }
  
  public Node getFailureNode2() {
    int[] path = getFailurePath2();
    if (path == null) {
      return null;
    }
    
    Node result = _node2;
    for (int i = 0; i <= _depth; i++) {
      int index = path[i];
      if (index < 0) {
        break;
      }
      result = result.getChildNodes().item(index);
    }
    
    return result;
  }
  
  public String getFailureString() {
    // Attribute failures get the attribute's qualified name appended, e.g.
    // "ATTRIBUTE_VALUE_MISMATCH for attribute a:id".
    String result = reason.toString();
    if (reason == Failure.NODE1_MISSING_ATTRIBUTE ||
        reason == Failure.NODE2_MISSING_ATTRIBUTE ||
        reason == Failure.ATTRIBUTE_VALUE_MISMATCH) {
      result += " for attribute " + attribute;
    }
    
    return result;
  }
  
  public Failure getFailure() {
    return reason;
  }
  
  public String getFailingAttribute() {
    return attribute;
  }
  
  /**
   * Set only on a node-value or merged-text mismatch; compare does not clear these, so they can
   * hold values from an earlier run.
   */
  public String getFailingValue1() {
    return value1;
  }
  
  public String getFailingValue2() {
    return value2;
  }

  private boolean nodeComp(Node node1, Node node2) {
    short t1 = node1.getNodeType();
    short t2 = node2.getNodeType();
    
    // The type check comes first, so no other failure is reported for nodes of different kinds.
    if (t1 != t2) {
      reason = Failure.TYPE_MISMATCH;
      return false;
    }
    
    // Document, Element, CDATA, Comment, PI, or Text node?
    //
    if (t1 == Node.ELEMENT_NODE || t1 == Node.DOCUMENT_NODE) {
      // Check namespace name
      //
      String ns1 = node1.getNamespaceURI();
      String ns2 = node2.getNamespaceURI();
      // Null-safe equality: two null namespaces match, and null against non-null fails.
      if (ns1 != null) {
    	if (!ns1.equals(ns2)) {
    	  reason = Failure.NAMESPACE_MISMATCH;
          return false;
        }
      } else if (ns2 != null) {
        reason = Failure.NAMESPACE_MISMATCH;
        return false;
      }
      
      // Check local name
      //
      String ln1 = node1.getLocalName();
      String ln2 = node2.getLocalName();
      if (ln1 != null) {
        if (!ln1.equals(ln2)) {
          reason = Failure.LOCAL_NAME_MISMATCH;
          return false;
        }
      } else if (ln2 != null) {
        reason = Failure.LOCAL_NAME_MISMATCH;
        return false;
      }
    } else if (t1 == Node.CDATA_SECTION_NODE   ||
               t1 == Node.COMMENT_NODE         ||
               t1 == Node.PROCESSING_INSTRUCTION_NODE ||
               t1 == Node.TEXT_NODE) {
      // Look at node values...
      //
      String v1 = node1.getNodeValue();
      // Normalization only turns newline, CR and tab into spaces and trims the ends; interior runs
      // are not collapsed, so "a\n b" becomes "a  b".
      if (normat) {
        // Normalize whitespace in the node value.
        //
        v1 = v1.replace("\n", " ").replace("\r"," ").replace("\t", " ").trim();
      }
      String v2 = node2.getNodeValue();
      if (normat) {
        // Normalize whitespace in the node value.
        //
        v2 = v2.replace("\n", " ").replace("\r"," ").replace("\t", " ").trim();
      }
      
      boolean result = v1.equals(v2);
      if (!result) {
        reason = Failure.NODE_VALUE_MISMATCH;
        value1 = v1;
        value2 = v2;
      }
      
      // Leaf values end the comparison here, so prefixes, attributes and children are never
      // examined for these types.
      return result;
    } else {
      // Any other node type (for example an entity reference) counts as equal.
      System.out.println("skipping node type: " + t1 + node1.getNodeName());
      return true;
    }
    
    // Reached only for elements and documents, since all other types have already returned.
    if (incpx) {
      String px1 = node1.getPrefix();
      String px2 = node2.getPrefix();
      if (px1 != null) {
        if (!px1.equals(px2)) {
          reason = Failure.PREFIX_MISMATCH;
          return false;
        }
      } else if (px2 != null) {
        reason = Failure.PREFIX_MISMATCH;
        return false;
      }
    }
    
    // If it's an element, check attributes.
    //
    if ((!excat || incnsd) && t1 == Node.ELEMENT_NODE) {
      NamedNodeMap map1 = node1.getAttributes();
      NamedNodeMap map2 = node2.getAttributes();
      
      // Align element attributes.
      //
      if (!compAttrs(map1, node2)) {
        if (reason == Failure.UNDEFINED) {
          reason = Failure.NODE2_MISSING_ATTRIBUTE;
          // keep a more specific reason if compAttrs already set one
        }
        return false;
      }
      if (!compAttrs(map2, node1)) {
        if (reason == Failure.UNDEFINED) {
          reason = Failure.NODE1_MISSING_ATTRIBUTE;
          // keep a more specific reason if compAttrs already set one
        }
        return false;
      }
    }
    
    // While we're at it, do some very primitive testing of DTDs...
    //
    if (incdt && t1 == Node.DOCUMENT_NODE) {
      DocumentType dt1 = ((Document)node1).getDoctype();
      DocumentType dt2 = ((Document)node2).getDoctype();
      if (dt1 != null) {
        if (dt2 == null) {
          return false;
        }
        String in1 = dt1.getInternalSubset();
        String in2 = dt2.getInternalSubset();
        if (in1 != null) {
          if (!in1.equals(in2)) {
            return false;
          }
        } else if (in2 != null) {
          return false;
        }
      } else if (dt2 != null) {
        return false;
      }
    }
    
    NodeList list1 = node1.getChildNodes();
    int len1 = list1.getLength();
    NodeList list2 = node2.getChildNodes();
    int len2 = list2.getLength();
    
    if (merge) {
      // collectText yields "" for an element with nested elements, so mixed content compares equal
      // here and is checked through its children. Differing texts still pass when both are
      // whitespace-only.
      String text1 = collectText(node1);
      String text2 = collectText(node2);
      if (!text1.equals(text2)) {
        StringTokenizer st = new StringTokenizer(text1);
        boolean white1 = !st.hasMoreElements();
        st = new StringTokenizer(text2);
        boolean white2 = !st.hasMoreElements();
        if (white1 & white2) {
          // if both are all white-space, it doesn't count...
        } else {
          reason = Failure.NODE_VALUE_MISMATCH;
          value1 = text1;
          value2 = text2;
          return false;
        }
      }
    }
    
    int ix1 = 0;
    int ix2 = 0;
    int len = len2 > len1 ? len2 : len1;
    Node n1 = null;
    Node n2 = null;
    
    // The level is raised before pairing children and lowered only on success, so a failure return
    // leaves _depth and the path entries pointing at the failing pair.
    _depth++;
    // len is only an upper bound, because nextNode skips ignored children. For example, node1 =
    // [whitespace text, <a>] and node2 = [<a>] with incws off pair <a> with <a> first; then both
    // sides return -1 and the method returns true.
    for (int i = 0; i < len; i++) {
      n1 = null;
      _path1[_depth] = -1;
      int if1 = nextNode(list1, ix1);
      if (if1 >= 0) {
        n1 = list1.item(if1);
        ix1 = if1 + 1;
        _path1[_depth] = if1;
      }
      
      n2 = null;
      _path2[_depth] = -1;
      int if2 = nextNode(list2, ix2);
      if (if2 >= 0) {
        n2 = list2.item(if2);
        ix2 = if2 + 1;
        _path2[_depth] = if2;
      }
      
      // Done both lists at the same time?
      //
      if (n1 == null & n2 == null) {
        _depth--;
        return true;
      }
      
      // One side ran out of comparable children first; its path entry at this level stays -1.
      if (n1 == null) {
        reason = Failure.NODE1_MISSING_CHILD;
        return false;
      }
      
      if (n2 == null) {
        reason = Failure.NODE2_MISSING_CHILD;
        return false;
      }
      
      if (!nodeComp(n1, n2)) {
        return false;
      }
    }
    _depth--;
    
    return true;
  }
  
  // Returns the index of the next child at or after 'start' that takes part
  // in the comparison, or -1 if there is none.
  //
  private int nextNode(NodeList list, int start) {
    int ix = start;
    int len = list.getLength();
    int foundAt = -1;
    
    while (ix < len) {
      Node n1 = list.item(ix);
      short typ1 = n1.getNodeType();
      // StringTokenizer with default delimiters (space, tab, newline, CR, form feed) finds no
      // token in a whitespace-only value, so such text is skipped unless incws is set.
      if (typ1 == Node.TEXT_NODE || typ1 == Node.CDATA_SECTION_NODE) {
        if (exctext) {
          ix++;
          continue;
        }
        if (!incws) {
          StringTokenizer st = new StringTokenizer(n1.getNodeValue());
          if (!st.hasMoreElements()) {
            ix++;
            continue;
          }
        }
        foundAt = ix;
        break;
      } else if (typ1 == Node.COMMENT_NODE) {
        if (!inccom) {
          // not considering comments...
          ix++;
          continue;
        }
        foundAt = ix;
        break;
      } else if (typ1 == Node.PROCESSING_INSTRUCTION_NODE) {
        if (!incpi) {
          // not considering processing instructions...
          ix++;
          continue;
        }
        foundAt = ix;
        break;
      } else if (typ1 == Node.ELEMENT_NODE) {
        foundAt = ix;
        break;
      } else {
        // Skip all other node types.
        //
        ix++;
        continue;
      }
    }
    
    return foundAt;
  }
  
  /**
   * Checks one direction only: each attribute of map1 must exist on node2, which is cast to
   * Element, with an equal value. A missing attribute returns false with reason left UNDEFINED so
   * the caller can pick the direction.
   */
  private boolean compAttrs(NamedNodeMap map1, Node node2) {
    for (int ia = 0; ia < map1.getLength(); ia++) {
    	reason = Failure.UNDEFINED;
      Attr a1 = (Attr)map1.item(ia);
      Attr a2 = null;
      
      // namespace name is stored as attribute xmlns:xxx="namespaceURI" or xmlns="namespaceURI"
      //
      String nsuri = a1.getNamespaceURI();
      String name = a1.getLocalName(); // the actual name of the attribute
      if (name == null) {
        name = a1.getNodeName();
      }
      String prefix = a1.getPrefix(); // usually null or xmlns (prefix is associated with namespace URI)
      
      // Namespace declarations carry the prefix xmlns, or, for the default
      // namespace, have no prefix and the local name "xmlns". They are only
      // compared when incnsd is set; other attributes unless excat is set.
      //
      if ("xmlns".equals(prefix)) {
        if (!incnsd) {
          // ignore namespace declaractions...
          continue;
        }
      } else if (prefix == null && name.equals("xmlns")) {
        // This is a namespace declaration for the default namespace (no prefix).
        //
        if (!incnsd) {
          continue;
        }
      } else if (excat) {
        continue;
      }
      
      String av1 = a1.getValue();
      String av2 = null;
      // Namespaced attributes are matched by URI and local name, so attributes that use different
      // prefixes for the same URI match unless incpx is set.
      if (nsuri != null) {
    	  a2 = ((Element)node2).getAttributeNodeNS(nsuri, name);
    	  if (a2 == null) {
    		  attribute = a1.getNodeName();
    		  return false;
        }
        av2 = a2.getValue();
        
        if (incpx) {
          String px2 = a2.getPrefix();
          if (prefix != null) {
            if (!prefix.equals(px2)) {
              attribute = a1.getNodeName();
              reason = Failure.ATTRIBUTE_PREFIX_MISMATCH;
              return false;
            }
          } else if (px2 != null) {
            // An extra prefix only on node2's attribute fails with reason left UNDEFINED, which
            // the caller maps to a missing-attribute reason.
            attribute = a1.getNodeName();
            return false;
          }
        }
      } else {
    	  a2 = ((Element)node2).getAttributeNode(name);
        if (a2 == null) {
          attribute = a1.getNodeName();
          return false;
        } 
        av2 = a2.getValue();
      }
      
      // Uses the same whitespace normalization as node values, applied to both sides before the
      // equality test.
      if (normat) {
        // Normalize whitespace in attribute values.
        //
        av1 = av1.replace("\n", " ").replace("\r"," ").replace("\t", " ").trim();
        av2 = av2.replace("\n", " ").replace("\r"," ").replace("\t", " ").trim();
      }
      if (!av1.equals(av2)) {
        attribute = a1.getNodeName();
      	reason = Failure.ATTRIBUTE_VALUE_MISMATCH;
      	return false;
      }
    }  
    
    return true;
  }
  
  /** wrapper utility:
   *   Collects the text and CDATA children of an element; an element
   *   with nested elements yields an empty string.
   *   
   *  ALSO: Converts all <CR> to <LF> thus:
   *  Replace \r\n with \n
   *  Replace \r with \n
   */
  String collectText (Node n) {
    if (n.getNodeType() != Node.ELEMENT_NODE) {
      return "";
    }
    
    String result = "";
    Node c = n.getFirstChild();
    while (c != null) {
      if (c.getNodeType() == Node.ELEMENT_NODE) {
        // Cannot count an element containing nested elements
        return "";
      }
      
      if (c.getNodeType() == Node.TEXT_NODE ||
          c.getNodeType() == Node.CDATA_SECTION_NODE) {
        result += c.getNodeValue();
      }
      
      c = c.getNextSibling();
    }
    
    // \r\n must be replaced first so it becomes a single \n: "a\r\nb" gives "a\nb", whereas the
    // reverse order would give "a\n\nb".
    return result.replace("\r\n", "\n").replace("\r", "\n");
  }
  
  /**
   * UNDEFINED is the per-attribute marker set by compAttrs; NONE is the starting state set by
   * compare.
   */
  public enum Failure {
		UNDEFINED,
		NONE,
		LOCAL_NAME_MISMATCH,
		NAMESPACE_MISMATCH,
	  NODE1_MISSING_CHILD,
	  NODE2_MISSING_CHILD,
	  NODE1_MISSING_ATTRIBUTE,
	  NODE2_MISSING_ATTRIBUTE,
	  ATTRIBUTE_VALUE_MISMATCH,
	  NODE_VALUE_MISMATCH,
	  TYPE_MISMATCH,
	  PREFIX_MISMATCH,
	  ATTRIBUTE_PREFIX_MISMATCH
  }
}
