/*
 * Turns a java.util.Vector into a SOAP element with one child named item per entry, and writes the
 * matching schema type. serialize rejects values that are not Vectors and vectors that nest back
 * into themselves. It then serializes each entry with the serializer that the context's default
 * type mapping gives for the entry's runtime class. Null entries become nil item elements.
 * writeSchema describes the vector as a sequence of zero or more anyType items.
 */
package org.beltavex.soap.encoding.ser;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Vector serializer implementation
 */
public class VectorSerializer
    extends SerializerImpl {
  public SOAPElement serialize(Object value, javax.xml.namespace.QName valueName, Class javaType, QName xmlType,
                               SerializationContextImpl context) throws TypeMappingException {
    try {
      SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
      SOAPElement soapElement = sef.createElement(valueName.getLocalPart());

      // The type attribute is added before the null check, so a null value still yields an element
      // carrying both the type and the nil attribute.
      addXsitypeAttr(soapElement, xmlType);

      if (null == value) {
        addNilAttr(soapElement);
        return soapElement;
      } else if (!(value instanceof Vector)) {
        throw new TypeMappingException(Message.getMessage("ERR_TM_noVector",value.getClass().getName()));
      }

      Vector vector = (Vector) value;

      // The check runs before any child is built, with a fresh map on each call. Without it, a
      // vector holding itself would send the nested serializers round the same entries without
      // end.
      if (isRecursive(new HashMap(), vector)) {
        throw new TypeMappingException(Message.getMessage("ERR_TM_badVector"));
      }

      TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
      QName elementName = new QName("item");

      for (int i = 0; i < vector.size(); i++) {
        Object aValue = vector.elementAt(i);

        SOAPElement childElement = null;

        if (null == aValue) {
          childElement = soapElement.addChildElement("item");
          addNilAttr(childElement);
        } else {
          Class aClass = aValue.getClass();

          SerializerImpl si = null;
          // The XML type follows each entry's runtime class, not the declared element type, so a
          // vector holding an Integer and a String gets a different type on each item.
          QName aXmlType = context.getXmlType(aClass);

          si = (SerializerImpl)
                  tm.getSerializer(aClass, aXmlType).getSerializerAs("ACT SAAJ");

          childElement = si.serialize(aValue, elementName, aClass, aXmlType, context);
          soapElement.addChildElement(childElement);
        }
      }
      return soapElement;
    } catch (Exception ex) {
      // Any failure, including the TypeMappingExceptions thrown above, reaches the caller wrapped
      // in a new TypeMappingException.
      throw new TypeMappingException(ex);
    }
  }

  /**
   * Records each visited vector under its identity hash code and reports true when a nested vector
   * is already in the map as the same instance. The map is shared across sibling branches, so a
   * vector reached along two paths is also reported. Example: v holds w and w holds v; v is
   * stored, w is stored on recursion, then v is found.
   */
  private boolean isRecursive(HashMap map, Vector vector) {
    map.put(Integer.toString(System.identityHashCode(vector)), vector);
    boolean recursive = false;
    for (int i = 0; i < vector.size(); i++) {
      Object o = vector.get(i);
      if (o instanceof Vector) {
        // identity check: equal but distinct vectors are not a cycle
        if (map.get(Integer.toString(System.identityHashCode(o))) == o) {
          recursive = true;
          break;
        }
        recursive = isRecursive(map, (Vector) o);
        if (recursive) {
          break;
        }
      }
    }
    return recursive;
  }


  /**
   * javaType is not used, and the complex type is always named Vector. The fragment is registered
   * in types under the given xmlType.
   */
  public Element writeSchema(Class javaType, QName xmlType, Types types) throws TypeMappingException {
    try {
      Document doc = XMLUtils.getDOMBuilder().newDocument();
      Element complexType = doc.createElement("complexType");
      complexType.setAttribute("name", "Vector");
      Element seq = doc.createElement("sequence");
      complexType.appendChild(seq);

      Element element = doc.createElement("element");
      element.setAttribute("name", "item");
      element.setAttribute("minOccurs", "0");
      element.setAttribute("maxOccurs", "unbounded");
      element.setAttribute("type", "xsd:anyType");
      seq.appendChild(element);

      // Write this schema fragment
      types.putSchemaElement(xmlType, complexType);
      return complexType;
    } catch (Exception ex) {
      throw new TypeMappingException(ex);
    }
  }
}
