package com.wm.soap.coder;

import com.wm.util.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Context holds the state of an encoding: the open tags, the indentation
 * and the namespace prefixes in scope. Prefixes added through
 * addNamespaceDeclaration are declared by the caller (on an enclosing
 * element); a prefix made by createNamespacePrefix is declared on the tag
 * being opened and goes out of scope when that tag is closed.
 */
public class Context
{
  private int _padding;
  private boolean _makeItPretty;
  private ArrayList _tags = new ArrayList();
  private HashMap _prefixes = new HashMap();
  private HashMap _prefixDepth = new HashMap();
  private int _nsCount;

  protected Context(int padding)
  {
    _padding = padding;
  }

  /** Creates a context whose output starts at the given indentation level. */
  public static Context create(int padding)
  {
    return new Context(padding);
  }

  public void setMakeItPretty(boolean pretty)
  {
    _makeItPretty = pretty;
  }

  public boolean makeItPretty()
  {
    return _makeItPretty;
  }

  public void addNamespaceDeclaration(Name namespace, Name prefix)
  {
    _prefixes.put(namespace, prefix.toString());
  }

  /** Returns the prefix in scope for the namespace, or null. */
  public String getNamespacePrefix(Name namespace)
  {
    return (String) _prefixes.get(namespace);
  }

  /** Makes a new prefix "nsN" for the namespace, scoped to the current tag. */
  public String createNamespacePrefix(Name namespace)
  {
    String prefix;
    do
    {
      prefix = "ns" + (++_nsCount);
    }
    while (_prefixes.containsValue(prefix));
    _prefixes.put(namespace, prefix);
    _prefixDepth.put(namespace, new Integer(_tags.size()));
    return prefix;
  }

  public void pushTag(String tag)
  {
    _tags.add(tag);
  }

  /** Closes the current tag; the prefixes made for it go out of scope. */
  public String popTag()
  {
    Integer depth = new Integer(_tags.size());
    for (Iterator it = _prefixDepth.keySet().iterator(); it.hasNext();)
    {
      Object ns = it.next();
      if (depth.equals(_prefixDepth.get(ns)))
      {
        _prefixes.remove(ns);
        it.remove();
      }
    }
    return (String) _tags.remove(_tags.size() - 1);
  }

  public int getPadding()
  {
    return _padding;
  }

  public void incrementPadding()
  {
    _padding++;
  }

  public void decrementPadding()
  {
    _padding--;
  }
}
