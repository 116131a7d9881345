/*
 * Holds one typed value for a property key and turns it into the text written to a property file.
 * setValue either replaces the value or, for append keys typed as Set, merges collections into one
 * set. getString then formats it by the key's flags as a numbered multiline block, a define line,
 * a name=value line, or the value's own text.
 */
package com.wm.distman.install.props;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PropFileProperty<T> {

  private IPropFileKeys propertyKey;
  private T value;
  private Class<?> valueType;
  private boolean hasNewLine = false;
  private boolean isSet = false;

  /**
   * Numbers lines from 1, so a key named n with value [x, y] yields "n1=x\nn2=y\n"; a null value
   * yields an empty string.
   */
  private String getMultilineString() throws PropFileException {
    StringBuilder sb = new StringBuilder();
    if (value != null) {
      if (value instanceof Collection) {
        int count = 1;
        for (Object lineValue : ((Collection)value)) {
          sb.append(propertyKey.getName()).append(count++).append('=').append(lineValue).append('\n');
        }
      } else {
        throw new PropFileException("Value of multiline property is not collection of strings.");
      }
    }
    return sb.toString();
  }

  /**
   * Joins elements by their toString with bare commas, so [a, b] becomes "a,b"; getString calls
   * this only when value is a Collection.
   */
  private String getCollectionString() throws ClassCastException {
    StringBuilder sb = new StringBuilder(); 
    if (value != null) {
      Collection<?> collection = (Collection)value;
      if (!collection.isEmpty()) {
        boolean isAddedToColletion = false;
        for (Object listValue : collection) {
          if (isAddedToColletion) {
            sb.append(',');
          }
          isAddedToColletion = true;
          sb.append(listValue.toString());
        }
      }
    }
    return sb.toString();
  }

  public PropFileProperty(IPropFileKeys property, Class<?> valueType) {
    this.propertyKey = property;
    this.valueType = valueType;
  }

  public IPropFileKeys getKey() {
    return propertyKey;
  }

  public String getId() {
    return this.propertyKey.getId();
  }

  public String getName() {
    return this.propertyKey.getName();
  }
  
  public String getMethodName() {
    String id = this.propertyKey.getId();
    // Capitalizes the first letter of the id, so "installDir" gives "getInstallDir".
    return "get" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
  }

  public T getValue() {
    return value;
  }

  @SuppressWarnings("unchecked")
  public void setValue(Object propertyValue) {
    // Append mode needs valueType to be exactly Set.class; the set is created lazily, and
    // propertyValue must be a Collection or the cast fails.
    if (propertyKey.shouldAppend() && Set.class.equals(getValueType())) {
      if (value == null) {
        value = (T) new HashSet<>();
      }
      ((Set<Object>)value).addAll((Collection<Object>)propertyValue);
    } else {
      // isSet is recorded only in this replace branch.
      this.value = (T) propertyValue;
      this.isSet = true;
    }
  }

  public Class<?> getValueType() {
    return valueType;
  }

  public boolean isSet() {
    return isSet;
  }

  public void setNewLine() {
    this.hasNewLine = true;
  }

  public String getString() throws PropFileException {
    String resultString = null;
    StringBuilder sb = new StringBuilder();
    boolean isEmptyValue = false;
    boolean needNewLine = false;
    if (this.propertyKey.isMultilineProperty()) {
      resultString = getMultilineString(); 
    } else {
      if (value instanceof IComplexProperty) {
        resultString = value.toString();
      } else {
        if (value != null) {
          if (this.propertyKey.isVariable()) {
            sb.append("define ").append(this.propertyKey.getName()).append(' ');
          } else {
            sb.append(this.propertyKey.getName()).append('=');
          }
          if (value instanceof Collection) {
            resultString = getCollectionString();
          } else {
            resultString = value.toString();
          }
          needNewLine = true;
        }
      }
    }
    // A strict key turns an empty result into an exception naming its id; other keys clear the
    // buffer, so the key prefix already written is dropped and "" is returned.
    if (resultString == null || resultString.isEmpty()) {
      if (this.propertyKey.isStrict()) {
        throw new PropFileException("Value for mandatory property '" + this.propertyKey.getId() + "' is null.");
      } else {
        isEmptyValue = true;
        sb.setLength(0);
      }
    }
    if (!isEmptyValue) {
      sb.append(resultString);
      if (needNewLine) {
        sb.append('\n');
      }
      if (hasNewLine) {
        sb.append('\n');
      }
    }
    return sb.toString();
  }
}
