package org.beltavex.soap.encoding.ser;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.ser.bean.BeanPropertyDescriptor;
import org.beltavex.soap.encoding.ser.bean.BeanUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * BeanSerializer writes a Java bean as one child element per readable property, named after the
 * property, as BeanDeserializer reads it back.
 */
public class BeanSerializer extends SerializerImpl {

    /**
     * A null bean becomes a nil element; otherwise each readable property becomes a child.
     */
    public SOAPElement serialize(Object value, QName valueName, Class javaType,
            QName xmlType, SerializationContextImpl context)
            throws TypeMappingException {
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(valueName.getLocalPart());
            // xsi:type is written even when the element is nil.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
                return soapElement;
            }

            // Property serializers come from the registry's default type mapping.
            TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
            // Each property is written by the serializer of its declared class, the class
            // BeanDeserializer looks its deserializer up by.
            for (Iterator it = BeanUtils.getProperties(javaType).values().iterator(); it.hasNext();) {
                BeanPropertyDescriptor propDesc = (BeanPropertyDescriptor) it.next();
                // Write-only properties are skipped. writeSchema skips them too, so the schema and
                // the data stay in step.
                if (!propDesc.isReadable()) {
                    continue;
                }
                Class propType = propDesc.getType();
                QName propXmlType = context.getXmlType(propType);
                // The mechanism must yield a SerializerImpl, or the cast fails and is rethrown as
                // TypeMappingException.
                SerializerImpl si = (SerializerImpl) tm.getSerializer(propType, propXmlType)
                        .getSerializerAs("ACT SAAJ");
                soapElement.addChildElement(si.serialize(propDesc.get(value),
                        new QName(propDesc.getName()), propType, propXmlType, context));
            }
            return soapElement;
        } catch (Exception ex) {
            // Every failure is wrapped, including the casts above and the reflective reads.
            throw new TypeMappingException(ex);
        }
    }

    /**
     * Writes a complexType named after xmlType with a sequence of one element per readable
     * property; the property types are pulled in through types.
     */
    public Element writeSchema(Class javaType, QName xmlType, Types types)
            throws TypeMappingException {
        try {
            Document doc = XMLUtils.getDOMBuilder().newDocument();
            Element complexType = doc.createElement("complexType");
            complexType.setAttribute("name", xmlType.getLocalPart());
            Element seq = doc.createElement("sequence");
            complexType.appendChild(seq);
            // Registered before the properties are resolved, so a bean that refers to itself
            // does not recurse.
            types.putSchemaElement(xmlType, complexType);

            // The sequence follows the order of getProperties, which is the order serialize writes
            // the children in.
            for (Iterator it = BeanUtils.getProperties(javaType).values().iterator(); it.hasNext();) {
                BeanPropertyDescriptor propDesc = (BeanPropertyDescriptor) it.next();
                if (!propDesc.isReadable()) {
                    continue;
                }
                Element element = doc.createElement("element");
                element.setAttribute("name", propDesc.getName());
                element.setAttribute("type",
                        types.getQNameString(types.getTypeQName(propDesc.getType())));
                // Only types that Types reports as nullable are marked nillable.
                if (Types.isNullable(propDesc.getType())) {
                    element.setAttribute("nillable", "true");
                }
                seq.appendChild(element);
            }
            return complexType;
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
}
