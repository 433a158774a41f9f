package org.beltavex.soap.encoding.ser;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;

/**
 * Deserialize a Vector from the "item" children VectorSerializer writes; each item is read by the
 * deserializer of its own xsi:type and a nil item gives a null entry.
 */
public class VectorDeserializer
                extends DeserializerImpl {

    public Object deserialize(SOAPElement element, QName xmlType,
                              Class javaType, DeserializationContextImpl context)
                              throws TypeMappingException {
        if (isNil(element)) {
            return null;
        }

        Vector rtnValue = new Vector();
        TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
        // Items are read in document order, so the Vector keeps the sender's order. Child names
        // are not checked.
        for (Iterator it = element.getChildElements(); it.hasNext(); ) {
            Object childObject = it.next();
            // Text between the items is skipped.
            if (!(childObject instanceof SOAPElement)) {
                continue;
            }
            SOAPElement item = (SOAPElement) childObject;
            // Nil is tested before the xsi:type lookup, so a nil item needs no type.
            if (isNil(item)) {
                rtnValue.add(null);
                continue;
            }
            // Each item is typed on its own, so one Vector may mix value types.
            QName innerQName = getXsitypeAttr(item);
            Class clsInner = context.getJavaType(innerQName);
            // The mechanism must yield a DeserializerImpl, or the cast fails.
            DeserializerImpl di = (DeserializerImpl) tm.getDeserializer(clsInner, innerQName)
                                                      .getDeserializerAs("ACT SAAJ");
            rtnValue.add(di.deserialize(item, innerQName, clsInner, context));
        }
        return rtnValue;
    }
}
