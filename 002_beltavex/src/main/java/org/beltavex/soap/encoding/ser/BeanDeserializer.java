/*
 * Builds a Java bean from a SOAP element. It creates the bean with the class's no-argument
 * constructor, then takes each child element in turn. For each child it finds the bean property
 * with the same local name and reads the child's xsi:type into a QName. It then asks the default
 * type mapping for a deserializer that fits the property's class and that QName, and stores the
 * result in the property. A nil element gives null, and any failure is raised as a
 * TypeMappingException.
 */
package org.beltavex.soap.encoding.ser;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.ser.bean.BeanPropertyDescriptor;
import org.beltavex.soap.encoding.ser.bean.BeanUtils;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;

/**
 * An BeanDeserializer implementation.
 */
public class BeanDeserializer extends DeserializerImpl {
    /**
     * deserialize a node into an Object if it's a bean class, need a no-parameter
     * constructor.
     * 
     * @param element
     *            the current SOAPElement parsing
     * @param xmlType
     *            the qualified name of schema type
     * @param javaType
     *            the class we want to convert
     * @param context
     *            the deserialization context, get or put id value, namespace
     *            relative information
     * @return Object the object converted from SOAP xml
     */
    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
            DeserializationContextImpl context) throws TypeMappingException {
        // A nil element returns null before any instance is created, so no bean is built for an
        // xsi:nil child.
        if (DeserializerImpl.isNil(element)) {
            return null;
        }

        Object rtnValue = null;
        try {
            // The target class needs an accessible no-argument constructor; if it has none, the
            // error carries the ERR_TM_cantCreateBean message.
            rtnValue = javaType.newInstance();
        } catch (Exception ex) {
            throw new TypeMappingException(Message.getMessage("ERR_TM_cantCreateBean", javaType
                    .getName()), ex);
        }

        try {
        	// Get APIs to load properties in the class.
            Map propertyMap = BeanUtils.getProperties(javaType);
            // Property deserializers come only from the registry's default type mapping, whatever
            // mapping the caller may have been using.
            TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();

            Iterator iteratorItem = element.getChildElements();
            String strURI = "";
            QName innerQName = null; 
            while (iteratorItem.hasNext()) {
                Object childObject = iteratorItem.next();
                // Text, comment and other non-element children are skipped.
                if (!(childObject instanceof SOAPElement)) {
                    continue;
                }
                SOAPElement soapChildElementItem = (SOAPElement) childObject;
                
                String strChildType = soapChildElementItem
                        .getAttributeValue(TMConstants.NAME_XSITYPE);
                String strPrefix = XMLUtils
                        .getPrefixFromQName(strChildType);
                String strLocalName = XMLUtils
                        .getLocalPartFromQName(strChildType);
                // For example, xsi:type "xsd:int" gives the prefix xsd and the local part int, and
                // the prefix is looked up against the child's in-scope namespaces.
                if (null != strPrefix) {
                    strURI = soapChildElementItem.getNamespaceURI(strPrefix);
                    // If the xsd prefix is not declared in scope, the XML Schema namespace is
                    // used; the prefix check ignores case.
                    if (strURI == null && strPrefix.equalsIgnoreCase("xsd"))
                        strURI = "http://www.w3.org/2001/XMLSchema";
                    innerQName = new QName(strURI, strLocalName, strPrefix);
                } else {
                    // An unprefixed type becomes a QName with no namespace.
                    innerQName = new QName(strLocalName);
                }
                String localName = soapChildElementItem.getElementName().getLocalName();
                BeanPropertyDescriptor propDesc = (BeanPropertyDescriptor) propertyMap
                        .get(localName);
                // Every child name must match a bean property, so one unknown element stops the
                // whole bean.
                if(null==propDesc){
                    throw new TypeMappingException(Message
                            .getMessage("ERR_TM_badElem", javaType
                                    .getName(), localName));
                }
                Class clsInner = propDesc.getType();
                DeserializerImpl di = (DeserializerImpl)tm.getDeserializer(clsInner, innerQName).getDeserializerAs("ACT SAAJ");
                // A nested bean property comes back through this same method, so the child tree is
                // read depth-first.
                Object desObject = di.deserialize(soapChildElementItem, innerQName, clsInner, context);
                try {
                	propDesc.set(rtnValue, desObject);
                } catch (Exception ex) {
                	// When a direct set fails, the value is converted once to the property type
                	// and set again; if it can't be converted, the original error is wrapped.
                	try {
                		Class type = propDesc.getType();
                		if (JavaUtils.isConvertable(desObject, type)) {
                			desObject = JavaUtils.convert(desObject, type);
                			propDesc.set(rtnValue, desObject);
                		}
                		else {
                			throw new TypeMappingException(ex);
                		}               	
                	}
                	catch (Exception e) {
                		throw new TypeMappingException(e);
                	}
                } 
            }
            return rtnValue;
        } catch (Exception ex) {
            // Any failure in the loop, including a TypeMappingException raised above, reaches the
            // caller wrapped in a new TypeMappingException.
            throw new TypeMappingException(ex);
        }
    }
}
