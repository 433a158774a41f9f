/*
 * Rebuilds a Map from an element whose element children are items, each holding a key element
 * followed by a value element. deserialize creates the target map, walks the items, and passes
 * each key and value to myDeserialize. myDeserialize picks a deserializer from the default type
 * mapping by that element's own xsi:type, so entries may differ in type. mapClass lazily caches
 * the java.util.Map class used to spot the interface case.
 */
package org.beltavex.soap.encoding.ser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

/**
 * Deserialize a Map instance from its item/key/value element form.
 * 
 * An instance of the requested javaType is created; if that type is
 * java.util.Map itself, a java.util.HashMap is used instead.
 * Items without both a key and a value element are skipped.
 *
 */
public class MapDeserializer
                extends DeserializerImpl {

    public Object deserialize(SOAPElement element, QName xmlType,
                              Class javaType, DeserializationContextImpl context)
                              throws TypeMappingException {
        // A nil map element yields null rather than an empty map.
        if (isNil(element)) {
            return null;
        }

        Map rtnValue = null;
        try {
            // newInstance fails for interfaces and abstract classes, and the cast fails for a type
            // that is not a Map. Both land in the catch, where only java.util.Map itself is
            // replaced by a HashMap.
            rtnValue = (Map)javaType.newInstance();
        }
        catch(Exception ex){
            /** If the javaType is the java.util.Map interface, use j.u.HashMap */
            if (javaType != (mapClass != null ? mapClass :
                    (mapClass = loadClass("java.util.Map")))) {
                throw new TypeMappingException(ex);
            }
            else {
                rtnValue = new HashMap();
            }
        }

        Object childObject;

        for (Iterator it = element.getChildElements(); it.hasNext(); ) {
            childObject = it.next();
            if (!(childObject instanceof SOAPElement)) {
                continue;
            }

            SOAPElement soapChildElementItem = (SOAPElement) childObject;

            Object tempObject;
            Object keyObject = null;
            Object valueObject = null;
            // i is 0 until the first element child is taken as the key. The next element child
            // becomes the value and ends the scan, so a third element child in the same item is
            // ignored.
            int i=0;

            // The first child element is the key, the second the value
            for (Iterator it2 = soapChildElementItem.getChildElements();it2.hasNext(); ) {
                tempObject = it2.next();
                if (!(tempObject instanceof SOAPElement)) {
                    continue;
                }
                if (i==0) {
                    keyObject=tempObject;
                    i=1;
                 } else {
                    valueObject=tempObject;
                    break;
                }
            }

            // Items with fewer than two element children are skipped without any error.
            if ((null == keyObject) ||
                (null == valueObject)) {
                continue;
            }

            SOAPElement soapKeyElementItem = (SOAPElement) keyObject;
            SOAPElement soapValueElementItem = (SOAPElement) valueObject;
            Object oKey = null;
            Object oValue = null;

            // A nil key is an error, while a nil value is stored as null.
            if (isNil(soapKeyElementItem)) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_keyIsNull"));
            }
            else {
                oKey = myDeserialize(soapKeyElementItem, context);
            }
            if (isNil(soapValueElementItem)) {
                oValue = null;
            }
            else {
                // Not all objects in the Map may have the same type
                oValue = myDeserialize(soapValueElementItem, context);
            }
            // A repeated key replaces the earlier entry, so the last item wins.
            rtnValue.put(oKey, oValue);
        }
        return rtnValue;
    }

    /**
     * Maps the element's xsi:type to a Java class through the context, then fetches that pair's
     * deserializer from the default type mapping via the "ACT SAAJ" mechanism. The returned
     * deserializer must be a DeserializerImpl for the cast.
     */
    private static Object myDeserialize(SOAPElement element,
                                        DeserializationContextImpl context) 
                                        throws TypeMappingException {
        QName innerQName = getXsitypeAttr(element);
        Class clsInner = context.getJavaType(innerQName);
        TypeMapping tm = context.getTypeMappingRegistry().getDefaultTypeMapping();
        DeserializerImpl di = (DeserializerImpl) tm.getDeserializer(clsInner,
                                                             innerQName)
                                           .getDeserializerAs("ACT SAAJ");
        Object desObject = di.deserialize(element, innerQName, clsInner, context);
        return desObject;
    }

    static Class mapClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
