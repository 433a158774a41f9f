package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

/**
 * VectorSerializerFactory.
 */
public class VectorSerializerFactory
    extends org.beltavex.soap.encoding.SerializerFactoryImpl {

  /**
   * Caches the serializer class after its first lookup so later constructions skip Class.forName.
   */
  static Class vectorSerializerClass;

  public VectorSerializerFactory() {
    super();
  }

  public VectorSerializerFactory(final Class javaType, final QName xmlType) {
    // Arguments go up as serializer class, XML type, Java type, which is not the order of this
    // constructor's parameters.
    super(
        (vectorSerializerClass == null
            ? (vectorSerializerClass = loadClass("org.beltavex.soap.encoding.ser.VectorSerializer"))
            : vectorSerializerClass),
        xmlType,
        javaType);
  }

  /**
   * Turns the checked ClassNotFoundException into an error so the lookup can be used inside a
   * super(...) argument.
   */
  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
