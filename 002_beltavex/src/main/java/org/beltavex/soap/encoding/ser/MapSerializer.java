/*
 * Writes a Map as an element carrying its xsi:type, with one item child per entry holding a key
 * child and a value child, and supplies the schema describing that shape. serialize walks the
 * entries and passes each key and value to mySerialize. mySerialize chooses a serializer from the
 * default type mapping by the runtime class of that key or value, so mixed-type maps are written
 * entry by entry. writeSchema returns the Map complexType and registers the mapItem type it refers
 * to in the given Types, under the xmlType's namespace.
 */
package org.beltavex.soap.encoding.ser;

import java.util.Iterator;
import java.util.Map;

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
 * Serialize a Map instance into a sequence of item elements, each holding a key and a value.
 *
 */
public class MapSerializer
                    extends SerializerImpl {

    public SOAPElement serialize(Object value, QName valueName,
                             Class javaType, QName xmlType,
                             SerializationContextImpl context)
                              throws TypeMappingException {

        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(
                                                valueName.getLocalPart());

            // The xsi:type is added even when the map is null, before the nil attribute.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
            }
            else {
                // This TypeMappingException is thrown inside the try, so the catch below wraps it
                // in a second one.
                if (!(value instanceof Map)) {
                    throw new TypeMappingException(Message.getMessage
                                                   ("ERR_TM_noMap", 
                                         value.getClass().getName()));
                }
                else {
                    Map map = (Map) value;
                    // Entries are written in the map's own iteration order.
                    for (Iterator iterator = map.entrySet().iterator();
                         iterator.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Object key = entry.getKey();
                        Object val = entry.getValue();
                        SOAPElement itemSoapElement = soapElement
                                  .addChildElement(TMConstants.QNAME_MAP_ITEM
                                                   .getLocalPart());
                        // The key must be added before the value, because MapDeserializer takes
                        // the first element child as key and the second as value.
                        itemSoapElement
                         .addChildElement(mySerialize(key, TMConstants
                                                      .QNAME_MAP_KEY, 
                                          null, context));
                        itemSoapElement
                         .addChildElement(mySerialize(val, TMConstants
                                                      .QNAME_MAP_VALUE, 
                                          null, context));
                    }
                }
            }
            return soapElement;
        }
        catch (Exception ex) {
            // Failures from nested serializers are wrapped here too.
            throw new TypeMappingException(ex);
        }
    }

    /**
     * The xmlType parameter is not used. The type comes from the value's runtime class instead.
     */
    private static SOAPElement mySerialize(Object value,
                                             QName valueName,
                                             QName xmlType,
                                             SerializationContextImpl context) 
                                             throws TypeMappingException {
        SOAPElement childElement = null;
        try {
            // A null key or value becomes an element with a nil attribute and no xsi:type.
            // MapDeserializer checks nil first, storing a null value but rejecting a null key.
            if (null == value) {
                    childElement = TMConstants.SOAPFACTORY_INSTANCE
                              .createElement(valueName.getLocalPart());
                SerializerImpl.addNilAttr(childElement);
                return childElement;
            }
        }
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
        // For example, an Integer value is looked up with context.getXmlType(Integer.class) and
        // written by the serializer the default mapping holds for that class and type under the
        // "ACT SAAJ" mechanism.
        TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
        Class aClass = value.getClass(); 
        QName aXmlType = context.getXmlType(aClass); 
        SerializerImpl si = (SerializerImpl) tm.getSerializer(aClass,
                                   aXmlType).getSerializerAs("ACT SAAJ");
        childElement = si.serialize(value, valueName, aClass, aXmlType, context);
        return childElement;
    }

    /**
     * Write out the xsd:complexType definition for a Map type.
     */
    public Element writeSchema(Class javaType,
                           QName xmlType,
                           Types types)
                           throws TypeMappingException {
        // The fragments are plain DOM elements without a schema namespace, and the type attributes
        // name mapItem and xsd:anyType as bare strings.
        try {
            /** Build a pseudo-schema defining the "mapItem" type, as well as the type
                for the map as a whole (the latter being the one mentioned in "types") */
            Document doc = XMLUtils.getDOMBuilder().newDocument();

            // Create the toplevel "Map" schema type
            Element complexType = doc.createElement("complexType");
            complexType.setAttribute("name", "Map");
            Element seq = doc.createElement("sequence");
            complexType.appendChild(seq);

            // Within it, create an "item" element of type mapItem
            Element element = doc.createElement("element");
            element.setAttribute("name", "item");
            // minOccurs 0 and maxOccurs unbounded allow any number of items, including none for an
            // empty map.
            element.setAttribute("minOccurs", "0");
            element.setAttribute("maxOccurs", "unbounded");
            element.setAttribute("type", "mapItem");
            seq.appendChild(element);

            // Create a toplevel "mapItem" complexType schema definition
            Element itemType = doc.createElement("complexType");
            itemType.setAttribute("name", "mapItem");
            Element seq2 = doc.createElement("sequence");
            itemType.appendChild(seq2);

            // Within it, create the key/value parts
            Element element2 = doc.createElement("element");
            element2.setAttribute("name", "key");
            // nillable matches the nil elements mySerialize writes for null keys and values.
            element2.setAttribute("nillable", "true");
            element2.setAttribute("type", "xsd:anyType");
            seq2.appendChild(element2);
            Element element3 = doc.createElement("element");
            element3.setAttribute("name", "value");
            element3.setAttribute("nillable", "true");
            element3.setAttribute("type", "xsd:anyType");
            seq2.appendChild(element3);

            // And remember this new schema type in the "types" dataset
            QName qname = new QName(xmlType.getNamespaceURI(), "mapItem");
            // Only mapItem is registered in types. The returned Map complexType keeps the fixed
            // name "Map" whatever local name xmlType has.
            types.putSchemaElement(qname, itemType);

            // Finally, return the toplevel Map schema fragment
            return complexType;
        }
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
}
