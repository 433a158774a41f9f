/*
 * Wraps a java.beans PropertyDescriptor to read and write a bean property by reflection, including
 * single elements of array-valued properties. An indexed descriptor uses its indexed read and
 * write methods. For a plain array property, the whole array is fetched and element i is reached
 * with java.lang.reflect.Array. Before an indexed write, growArrayToSize swaps in a longer copy of
 * the array, so elements can be filled one index at a time past the current end.
 */
package org.beltavex.soap.encoding.ser.bean;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import org.beltavex.soap.util.i18n.Message;

/**
 * Stores information about a bean property.
 */
public class BeanPropertyDescriptor {
  protected PropertyDescriptor myPD = null;

  public BeanPropertyDescriptor(PropertyDescriptor pd) {
    myPD = pd;
  }

  /**
   * Leaves myPD null, so a subclass must set it before any other method runs, because every method
   * dereferences it.
   */
  protected BeanPropertyDescriptor() {
  }

  public String getName() {
    return myPD.getName();
  }

  public boolean isReadable() {
    return (null != myPD.getReadMethod());
  }

  public boolean isWriteable() {
    return (null != myPD.getWriteMethod());
  }

  public boolean isIndexed() {
    return (myPD instanceof IndexedPropertyDescriptor);
  }

  public Object get(Object obj)
      throws InvocationTargetException, IllegalAccessException {
    if (null != myPD.getReadMethod()) {
      return myPD.getReadMethod().invoke(obj);
    } else {
      throw new IllegalAccessException(Message.getMessage("ERR_TM_badGetter"));
    }
  }

  /**
   * A non-indexed property must hold an array. Array.get throws IllegalArgumentException for a
   * non-array value and ArrayIndexOutOfBoundsException when i is out of range.
   */
  public Object get(Object obj, int i)
      throws InvocationTargetException, IllegalAccessException {
    if (!isIndexed()) {
      return Array.get(get(obj), i);
    } else {
      IndexedPropertyDescriptor id = (IndexedPropertyDescriptor) myPD;
      return id.getIndexedReadMethod().invoke(obj, new Integer(i));
    }
  }

  public void set(Object obj, Object newValue)
      throws InvocationTargetException, IllegalAccessException {
    if (null != myPD.getWriteMethod()) {
      myPD.getWriteMethod().invoke(obj, newValue);
    } else {
      throw new IllegalAccessException(Message.getMessage("ERR_TM_badSetter"));
    }
  }

  public void set(Object obj, int i, Object newValue)
      throws InvocationTargetException, IllegalAccessException {
    if (isIndexed()) {
      IndexedPropertyDescriptor id = (IndexedPropertyDescriptor) myPD;

      growArrayToSize(obj, id.getIndexedPropertyType(), i);
      id.getIndexedWriteMethod().invoke(obj, new Integer(i), newValue);
    } else {
      Array.set(get(obj), i, newValue);
    }
  }

  /**
   * For an indexed property this is the element type, for example String for a String[] property,
   * not the array type.
   */
  public Class getType() {
    if (isIndexed()) {
      return ((IndexedPropertyDescriptor) myPD).getIndexedPropertyType();
    } else {
      return myPD.getPropertyType();
    }
  }

  /**
   * Example: with a stored array of length 2 and i = 4, a new array of length 5 is made, elements
   * 0 and 1 are copied, and 2 to 4 keep default values. The new array is then stored through the
   * plain setter, so both plain accessors must exist or IllegalAccessException is thrown.
   */
  protected void growArrayToSize(Object obj, Class componentType, int i)
      throws InvocationTargetException, IllegalAccessException {
    Object array = get(obj);

    if ((null == array) || (Array.getLength(array) <= i)) {
      Object newArray = Array.newInstance(componentType, i + 1);
      if (null != array) {
        System.arraycopy(array, 0, newArray, 0, Array.getLength(array));
      }
      set(obj, newArray);
    }
  }
}
