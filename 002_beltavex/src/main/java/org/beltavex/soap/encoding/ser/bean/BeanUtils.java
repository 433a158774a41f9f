package org.beltavex.soap.encoding.ser.bean;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.beltavex.soap.encoding.TypeMappingException;

/**
 * Bean introspection helpers for the bean serializer and deserializer.
 */
public class BeanUtils {

  /**
   * Returns the properties of a bean class (those of java.lang.Object left out) as a Map of
   * property name to BeanPropertyDescriptor, in the introspector's order.
   */
  public static Map getProperties(Class javaType) throws TypeMappingException {
    PropertyDescriptor[] pds;
    try {
      // Stopping at Object leaves out getClass, which would otherwise appear as a read-only
      // property named "class".
      pds = Introspector.getBeanInfo(javaType, Object.class).getPropertyDescriptors();
    } catch (IntrospectionException ex) {
      throw new TypeMappingException(ex);
    }
    // The map keeps the introspector's order, which fixes the order of a bean's elements and of
    // its schema sequence.
    Map properties = new LinkedHashMap();
    for (int i = 0; i < pds.length; i++) {
      properties.put(pds[i].getName(), new BeanPropertyDescriptor(pds[i]));
    }
    return properties;
  }
}
