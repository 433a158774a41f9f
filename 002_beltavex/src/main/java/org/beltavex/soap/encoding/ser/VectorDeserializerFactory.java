/*
 * Supplies DeserializerFactoryImpl with the VectorDeserializer class, looked up by name and cached
 * in a static field, followed by the XML type and the Java type the factory is built for.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

/**
 * VectorDeserializerFactory.
 */
public class VectorDeserializerFactory
    extends org.beltavex.soap.encoding.DeserializerFactoryImpl {

  static Class vectorDeserializerClass;

  public VectorDeserializerFactory() {
    super();
  }

  public VectorDeserializerFactory(final Class javaType, final QName xmlType) {
    // The lookup happens only while the static field is still null, so every later two-argument
    // construction reuses the same Class object.
    super(
        (vectorDeserializerClass == null
            ? (vectorDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.VectorDeserializer"))
            : vectorDeserializerClass),
        xmlType,
        javaType);
  }

  /**
   * Rethrows a missing class as an unchecked NoClassDefFoundError, so the super(...) call needs no
   * checked exception.
   */
  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
