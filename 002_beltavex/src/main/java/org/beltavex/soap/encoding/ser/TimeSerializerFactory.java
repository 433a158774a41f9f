/*
 * Supplies SerializerFactoryImpl with the TimeSerializer class, looked up by name and kept in a
 * static field, followed by the XML type and the Java type.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

/**
 * TimeSerializerFactory.
 */
public class TimeSerializerFactory extends org.beltavex.soap.encoding.SerializerFactoryImpl {

  static Class timeSerializerClass;

  public TimeSerializerFactory() {
    super();
  }

  public TimeSerializerFactory(final Class javaType, final QName xmlType) {
    // The class is loaded on the first two-argument construction only, and later constructions
    // reuse the cached value.
    super(
        (timeSerializerClass == null
            ? (timeSerializerClass = loadClass("org.beltavex.soap.encoding.ser.TimeSerializer"))
            : timeSerializerClass),
        xmlType,
        javaType);
  }

  /**
   * A missing class becomes NoClassDefFoundError, which is unchecked, so the constructor can call
   * this inside super(...) without declaring ClassNotFoundException.
   */
  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
