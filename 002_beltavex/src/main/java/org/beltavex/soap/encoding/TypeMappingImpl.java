/*
 * Maps Java classes to XML schema and SOAP encoding QNames, and keeps a serializer factory and a
 * deserializer factory for each (Java class, QName) combination. Four HashMaps hold the state. Two
 * are reverse lookups from a QName or a class to one chosen pair, and two map a pair to its
 * factories. The constructor creates the maps and then fills them from a fixed table of built-in
 * types. The order of that table decides which class or QName a reverse lookup returns when
 * several pairs share one. Callers change entries through register and the two remove methods and
 * query through getSerializer, getDeserializer, getJavaType and getXmlType; array classes with no
 * entry of their own fall back to the SOAP array mapping.
 */
package org.beltavex.soap.encoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.beltavex.soap.encoding.ser.ArrayDeserializerFactory;
import org.beltavex.soap.encoding.ser.ArraySerializerFactory;
import org.beltavex.soap.encoding.ser.Base64DeserializerFactory;
import org.beltavex.soap.encoding.ser.Base64SerializerFactory;
import org.beltavex.soap.encoding.ser.CalendarDeserializerFactory;
import org.beltavex.soap.encoding.ser.CalendarSerializerFactory;
import org.beltavex.soap.encoding.ser.DataHandlerDeserializerFactory;
import org.beltavex.soap.encoding.ser.DataHandlerSerializerFactory;
import org.beltavex.soap.encoding.ser.DateDeserializerFactory;
import org.beltavex.soap.encoding.ser.DateSerializerFactory;
import org.beltavex.soap.encoding.ser.HexDeserializerFactory;
import org.beltavex.soap.encoding.ser.HexSerializerFactory;
import org.beltavex.soap.encoding.ser.MapDeserializerFactory;
import org.beltavex.soap.encoding.ser.MapSerializerFactory;
import org.beltavex.soap.encoding.ser.QNameDeserializerFactory;
import org.beltavex.soap.encoding.ser.QNameSerializerFactory;
import org.beltavex.soap.encoding.ser.SimpleDeserializerFactory;
import org.beltavex.soap.encoding.ser.SimpleSerializerFactory;
import org.beltavex.soap.encoding.ser.TimeDeserializerFactory;
import org.beltavex.soap.encoding.ser.TimeSerializerFactory;
import org.beltavex.soap.encoding.ser.VectorDeserializerFactory;
import org.beltavex.soap.encoding.ser.VectorSerializerFactory;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * This class is for Soap Encoding Type Mapping.
 */

public class TypeMappingImpl implements TypeMapping {
    /**
     * Key for the factory maps, made of a Java class and an XML type. Equality and hash use both
     * members, so one class under two QNames gives two distinct keys.
     */
    private class Pair {
        private Class javaType = null;
        private QName xmlType = null;

        private Pair(Class javaType, QName xmlType) {
            this.javaType = javaType;
            this.xmlType = xmlType;
        }

        /**
         * Two pairs match when both members are the same references or both are equal by equals,
         * so a pair built fresh during a lookup finds the one stored at registration.
         */
        public boolean equals(Object o) {
            if (o == null)
                return false;
            if (!(o instanceof Pair))
                return false;
            Pair p = (Pair) o;
            if (p.xmlType == this.xmlType && p.javaType == this.javaType)
                return true;
            if (p.xmlType.equals(this.xmlType) && p.javaType.equals(this.javaType))
                return true;
            return false;
        }

        /**
         * XORs the hashes of both members and counts a null member as 0, so equal pairs get equal
         * hashes as HashMap requires.
         */
        public int hashCode() {
            int hashcode = 0;
            if (javaType != null)
                hashcode = hashcode ^ javaType.hashCode();
            if (xmlType != null)
                hashcode = hashcode ^ xmlType.hashCode();
            return hashcode;
        }
    }

    /**
     * QName to the pair that getJavaType reads; the array fallback in getSerializer and
     * getDeserializer also reads its SOAP_ARRAY entry. One pair per QName is kept, chosen by the
     * overwrite rule in internalRegister.
     */
    private HashMap xmlType2Pair = null;

    /**
     * Class to the pair whose xmlType getXmlType returns. One pair per class is kept, chosen by
     * the same overwrite rule.
     */
    private HashMap javaType2Pair = null;

    /**
     * Holds an entry only for pairs registered with a non-null serializer factory.
     */
    private HashMap pair2SF = null;

    /**
     * Holds an entry only for pairs registered with a non-null deserializer factory.
     */
    private HashMap pair2DF = null;

    /**
     * Encoding style URIs in insertion order, returned by getSupportedEncodings.
     */
    private List encodingStyleURIs = null;

    /**
     * Logger class.
     */
    private static Log log;

    /**
     * Constructor of TypeMappingImpl.
     */
    public TypeMappingImpl() {
        // The maps must exist before registerDefaultTypes writes into them.
        initParameter();
        registerDefaultTypes();
    }

    /**
     * Get supported encoding styles by this typemapping.
     * 
     * @return supported encoding style uris
     */
    public String[] getSupportedEncodings() {
        // ArrayList.toArray fills and returns this correctly sized array, so each call hands out a
        // new array and changing it leaves the list untouched.
        String[] stringArray = new String[encodingStyleURIs.size()];
        return (String[]) encodingStyleURIs.toArray(stringArray);
    }

    /**
     * Set the supported encoding styles for this type mapping.
     * 
     * @param namespaceURIs
     *            an array of namespace URIs representing encoding styles
     */
    public void setSupportedEncodings(String[] namespaceURIs) {
        // Replaces the list instead of merging into it, and an empty array leaves no encodings.
        // Duplicates keep their first position, so {"a","b","a"} becomes [a, b].
        encodingStyleURIs.clear();
        for (int i = 0; i < namespaceURIs.length; i++) {
            if (!encodingStyleURIs.contains(namespaceURIs[i])) {
                encodingStyleURIs.add(namespaceURIs[i]);
            }
        }
    }

    /**
     * Returns a boolean indicating whether or not this <code>TypeMapping</code> has an entry for
     * the combination of java type and xml type
     * 
     * @param javaType
     *            Java class
     * @param xmlType
     *            XML type
     * @return true, if mapping entry is present
     */
    public boolean isRegistered(Class javaType, QName xmlType) {
        // Null arguments give false instead of throwing.
        if (javaType == null || xmlType == null)
            return false;
        // Any array class counts as registered, whatever the xmlType, which matches the array
        // fallback in getSerializer and getDeserializer.
        if (javaType.isArray())
            return true;
        // A pair with only one of the two factories still counts as registered.
        Pair texture = new Pair(javaType, xmlType);
        if (pair2SF.keySet().contains(texture))
            return true;
        if (pair2DF.keySet().contains(texture))
            return true;
        return false;
    }

    /**
     * Register the combination of java class, xml type and <code>SerializerFactory</code> and
     * <code>DeserializerFactory</code>
     * 
     * @param javaType
     *            Java class
     * @param xmlType
     *            XML type
     * @param sf
     *            <code>SerializerFactory</code>
     * @param dsf
     *            <code>DeserializerFactory</code>
     * @throws JAXRPCException
     *             if both factories are null or if the java type or xml type is null
     */
    public void register(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory dsf) {
        // This public entry point rejects a registration with neither factory. The defaults reach
        // internalRegister through myRegister instead, so anyType can register with both factories
        // null.
        if (sf == null && dsf == null) {
            throw new JAXRPCException(Message.getMessage("ERR_TM_badSerFac"));
        } else {
            // internalRegister throws if javaType or xmlType is null.
            internalRegister(javaType, xmlType, sf, dsf);
        }
    }

    /**
     * Get <code>SerializerFactory</code> by the combination of java class and xml type.
     * 
     * @param javaType
     *            Java class
     * @param xmlType
     *            XML type
     * @return a <code>SerializerFactory</code> for the specified arguments
     */
    public SerializerFactory getSerializer(Class javaType, QName xmlType) {
        if (javaType == null || xmlType == null)
            return null;
        Pair texture = new Pair(javaType, xmlType);
        SerializerFactory sf = (SerializerFactory) pair2SF.get(texture);
        // Fallback: an array class with no exact entry uses the factory of the pair stored under
        // SOAP_ARRAY, which by default is (Object[], SOAP_ARRAY). For example,
        // getSerializer(String[].class, q) finds no (String[], q) key and returns the
        // ArraySerializerFactory built for Object[]. If no SOAP_ARRAY entry exists, texture is
        // null and HashMap.get(null) gives null.
        if (sf == null && javaType.isArray()) {
            texture = (Pair) xmlType2Pair.get(TMConstants.SOAP_ARRAY);
            sf = (SerializerFactory) pair2SF.get(texture);
        }
        return sf;
    }

    /**
     * Get <code>DeserializerFactory</code> by the combination of java class and xml type.
     * 
     * @param javaType
     *            Java class
     * @param xmlType
     *            XML Type
     * @return a <code>DeserializerFactory</code> for the specified arguments
     */
    public DeserializerFactory getDeserializer(Class javaType, QName xmlType) {
        if (javaType == null || xmlType == null)
            return null;
        Pair texture = new Pair(javaType, xmlType);
        DeserializerFactory df = (DeserializerFactory) pair2DF.get(texture);
        // Same fallback as getSerializer. byte[] has exact pairs under the base64 and hex QNames,
        // so for those QNames it gets its own factories, not the array ones.
        if (df == null && javaType.isArray()) {
            texture = (Pair) xmlType2Pair.get(TMConstants.SOAP_ARRAY);
            df = (DeserializerFactory) pair2DF.get(texture);
        }
        return df;
    }

    /**
     * Removes the serializer from this <code>TypeMapping</code> for the specified
     * java class and xml type.
     * 
     * @param javaType
     *            Java class
     * @param xmlType
     *            XML Type
     * @throws JAXRPCException
     *             if any parameter is null
     */
    public void removeSerializer(Class javaType, QName xmlType) {
        if (javaType == null || xmlType == null) {
            // When both arguments are null, the error names the Java type.
            String key = (javaType == null ? "ERR_TM_badJavaType" : "ERR_TM_badXmlType");
            throw new JAXRPCException(Message.getMessage(key));
        } else {
            Pair texture = new Pair(javaType, xmlType);
            pair2SF.remove(texture);
            // Drops the reverse entry for javaType whichever pair it pointed to. After that,
            // getXmlType(javaType) gives null (or the array fallback) even if serializers for that
            // class under other QNames remain. For example, removeSerializer(String.class,
            // SOAP_STRING) also clears the String to xsd:string mapping.
            javaType2Pair.remove(javaType);
        }
    }

    /**
     * Remove the deserializer for the specified java class and xml type.
     * 
     * @param javaType
     *            Java class
     * @param xmlType
     *            XML Type
     * @throws JAXRPCException
     *             if any parameter is null
     */
    public void removeDeserializer(Class javaType, QName xmlType) {
        if (javaType == null || xmlType == null) {
            String key = (javaType == null ? "ERR_TM_badJavaType" : "ERR_TM_badXmlType");
            throw new JAXRPCException(Message.getMessage(key));
        } else {
            Pair texture = new Pair(javaType, xmlType);
            pair2DF.remove(texture);
            // Drops the QName's reverse entry, so getJavaType(xmlType) gives null afterwards.
            // Doing this for SOAP_ARRAY turns off the array fallback for serializers and
            // deserializers alike.
            xmlType2Pair.remove(xmlType);
        }
    }

    /**
     * Get a matching Java type, given an XML type.
     * 
     * @param xmlType
     *            XML schema type.
     * @return the Java type that matches the xml type.
     */
    public Class getJavaType(QName xmlType) {
        if (xmlType == null)
            return null;
        Class javaType = null;
        // Returns the class of the pair last stored for this QName. For example, xsd:int gives
        // int.class because int registers after Integer, and xsd:string gives String because
        // String registers last under it.
        Pair texture = (Pair) xmlType2Pair.get(xmlType);
        if (texture != null)
            javaType = texture.javaType;
        return javaType;
    }

    /**
     * Get an XML schema type that matches the specified Java type.
     * 
     * @param javaType
     *            Java Type
     * @return the XML schema type
     */
    public QName getXmlType(Class javaType) {
        if (javaType == null)
            return null;
        QName xmlType = null;
        // For example, Calendar gives xsd:dateTime because that registration comes after the
        // xsd:time and xsd:date ones.
        Pair texture = (Pair) javaType2Pair.get(javaType);
        if (texture != null)
            xmlType = texture.xmlType;
        // Only reached for array classes with no reverse entry of their own. For example, String[]
        // uses the Object[] entry and gets SOAP_ARRAY, while byte[] has its own entry and never
        // gets here.
        if (xmlType == null && javaType.isArray()) {
            texture = (Pair) javaType2Pair.get(objectArrayClass());

            // Unregistered arrays use the Object[] mapping, or SOAP_ARRAY if there is none
            if (texture != null)
                xmlType = texture.xmlType;
            else
                xmlType = TMConstants.SOAP_ARRAY;
        }
        return xmlType;
    }

    /**
     * The reverse maps follow one rule: a registration overwrites xmlType2Pair only when it brings
     * a deserializer or the QName is new, and overwrites javaType2Pair only when it brings a
     * serializer or the class is new. Pairs with null factories therefore only fill gaps, and
     * later full registrations win.
     */
    private void internalRegister(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory dsf) {
        if (javaType == null || xmlType == null) {
            String key = (javaType == null ? "ERR_TM_badJavaType" : "ERR_TM_badXmlType");
            throw new JAXRPCException(Message.getMessage(key));
        } else {
            Pair texture = new Pair(javaType, xmlType);
            // register new mappings
            if (dsf != null || xmlType2Pair.get(xmlType) == null) {
                xmlType2Pair.put(xmlType, texture);
            }
            if (sf != null || javaType2Pair.get(javaType) == null) {
                javaType2Pair.put(javaType, texture);
            }
            // Registering a pair that already exists replaces its factory, and a null factory
            // leaves the stored one in place.
            if (sf != null) {
                pair2SF.put(texture, sf);
            }
            if (dsf != null) {
                pair2DF.put(texture, dsf);
            }
        }
    }

    private void initParameter() {
        xmlType2Pair = new HashMap();
        javaType2Pair = new HashMap();
        pair2SF = new HashMap();
        pair2DF = new HashMap();
        encodingStyleURIs = new ArrayList();
        // One default encoding style, the SOAP encoding namespace.
        encodingStyleURIs.add("http://schemas.xmlsoap.org/soap/encoding/");
    }

    private void registerDefaultTypes() {
        // SOAP-encoded types go first, so the xsd registrations after them take over the reverse
        // lookups for shared classes; for example, getXmlType(Integer) ends as xsd:int, not the
        // SOAP int QName.
        registerSOAPTypes();

        // Register the hexBinary serializer
        myRegister(TMConstants.XSD_HEXBIN, byteArrayClass(), new HexSerializerFactory(byteArrayClass(),
                TMConstants.XSD_HEXBIN), new HexDeserializerFactory(byteArrayClass(), TMConstants.XSD_HEXBIN));

        // Register the base64Binary serializer
        myRegister(TMConstants.XSD_BASE64, byteArrayClass(), new Base64SerializerFactory(byteArrayClass(),
                TMConstants.XSD_BASE64), new Base64DeserializerFactory(byteArrayClass(), TMConstants.XSD_BASE64));

        // Character maps to xsd:string here. Later char and String registrations under the same
        // QName take over getJavaType, but getXmlType(Character) stays xsd:string.
        myRegisterSimple(TMConstants.XSD_STRING, charClass());
        // These year, month and day types are handled as plain strings. Registering an existing
        // pair again replaces its factories with fresh ones of the same kinds.
        myRegisterSimple(TMConstants.XSD_YEARMONTH, stringClass());
        myRegisterSimple(TMConstants.XSD_YEAR, stringClass());
        myRegisterSimple(TMConstants.XSD_MONTH, stringClass());
        myRegisterSimple(TMConstants.XSD_DAY, stringClass());
        myRegisterSimple(TMConstants.XSD_MONTHDAY, stringClass());
        myRegisterSimple(TMConstants.XSD_YEARMONTH, stringClass());
        myRegisterSimple(TMConstants.XSD_YEARMONTH, stringClass());
        // These integer types without a fixed Java range map to BigInteger.
        myRegisterSimple(TMConstants.XSD_UNSIGNEDLONG, bigIntegerClass());
        myRegisterSimple(TMConstants.XSD_POSITIVEINTEGER, bigIntegerClass());
        myRegisterSimple(TMConstants.XSD_NONPOSITIVEINTEGER, bigIntegerClass());
        myRegisterSimple(TMConstants.XSD_NEGATIVEINTEGER, bigIntegerClass());
        myRegisterSimple(TMConstants.XSD_NONNEGATIVEINTEGER, bigIntegerClass());
        // Each unsigned type takes the next wider signed wrapper, because its range overflows the
        // same-sized type: an unsignedByte value up to 255 exceeds Byte's 127 but fits a Short.
        myRegisterSimple(TMConstants.XSD_UNSIGNEDBYTE, shortClass());
        myRegisterSimple(TMConstants.XSD_UNSIGNEDSHORT, integerClass());
        myRegisterSimple(TMConstants.XSD_UNSIGNEDINT, longClass());
        myRegister(TMConstants.XSD_QNAME, qnameClass(), new QNameSerializerFactory(qnameClass(),
                TMConstants.XSD_QNAME), new QNameDeserializerFactory(qnameClass(), TMConstants.XSD_QNAME));

        // anyType maps to Object without any serializer or deserializer
        myRegister(TMConstants.XSD_ANYTYPE, objectClass(), null, null);
        // xsd:time and xsd:date both map to Calendar. The xsd:dateTime registration after them
        // takes over getXmlType(Calendar).
        myRegister(TMConstants.XSD_TIME, calendarClass(), new TimeSerializerFactory(calendarClass(),
                TMConstants.XSD_TIME), new TimeDeserializerFactory(calendarClass(), TMConstants.XSD_TIME));
        myRegister(TMConstants.XSD_DATE, calendarClass(), new DateSerializerFactory(calendarClass(),
                TMConstants.XSD_DATE), new DateDeserializerFactory(calendarClass(), TMConstants.XSD_DATE));
        // Date maps to xsd:dateTime through the calendar factories, built with Date as their Java
        // type.
        myRegister(TMConstants.XSD_DATETIME, dateClass(), new CalendarSerializerFactory(dateClass(),
                TMConstants.XSD_DATETIME), new CalendarDeserializerFactory(dateClass(), TMConstants.XSD_DATETIME));
        myRegister(TMConstants.XSD_DATETIME, gregorianCalendarClass(), new CalendarSerializerFactory(
                gregorianCalendarClass(), TMConstants.XSD_DATETIME), new CalendarDeserializerFactory(
                gregorianCalendarClass(), TMConstants.XSD_DATETIME));
        // Comes after Date and GregorianCalendar, so getJavaType(xsd:dateTime) gives Calendar. It
        // also comes after xsd:time and xsd:date, so getXmlType(Calendar) gives xsd:dateTime.
        myRegister(TMConstants.XSD_DATETIME, calendarClass(), new CalendarSerializerFactory(calendarClass(),
                TMConstants.XSD_DATETIME), new CalendarDeserializerFactory(calendarClass(),
                TMConstants.XSD_DATETIME));

        // Each of these moves getXmlType(String) to its own QName until the final xsd:string
        // registration resets it.
        myRegisterSimple(TMConstants.XSD_ANYURI, stringClass());
        myRegisterSimple(TMConstants.XSD_NORMALIZEDSTRING, stringClass());
        myRegisterSimple(TMConstants.XSD_TOKEN, stringClass());
        myRegisterSimple(TMConstants.XSD_NAME, stringClass());
        myRegisterSimple(TMConstants.XSD_NCNAME, stringClass());
        myRegisterSimple(TMConstants.XSD_LANGUAGE, stringClass());
        myRegisterSimple(TMConstants.XML_LANG, stringClass());
        myRegisterSimple(TMConstants.XSD_NMTOKEN, stringClass());
        myRegisterSimple(TMConstants.XSD_DURATION, stringClass());

        // Lists and collections use the list/collection QNames but are serialized as SOAP arrays
        myRegister(TMConstants.QNAME_TYPE_LIST, listClass(), new ArraySerializerFactory(listClass(),
                TMConstants.SOAP_ARRAY), new ArrayDeserializerFactory(listClass(), TMConstants.SOAP_ARRAY));
        // Registered after List under the same QName, so getJavaType for the list QName gives
        // ArrayList.
        myRegister(TMConstants.QNAME_TYPE_LIST, arrayListClass(), new ArraySerializerFactory(arrayListClass(),
                TMConstants.SOAP_ARRAY), new ArrayDeserializerFactory(arrayListClass(), TMConstants.SOAP_ARRAY));
        myRegister(TMConstants.QNAME_TYPE_COLLECTION, collectionClass(), new ArraySerializerFactory(collectionClass(),
                TMConstants.SOAP_ARRAY), new ArrayDeserializerFactory(collectionClass(), TMConstants.SOAP_ARRAY));
        // This pair is the SOAP_ARRAY entry that the array fallbacks in getSerializer,
        // getDeserializer and getXmlType read.
        myRegister(TMConstants.SOAP_ARRAY, objectArrayClass(), new ArraySerializerFactory(objectArrayClass(),
                TMConstants.SOAP_ARRAY), new ArrayDeserializerFactory(objectArrayClass(), TMConstants.SOAP_ARRAY));
        myRegister(TMConstants.SOAP_VECTOR, vectorClass(), new VectorSerializerFactory(vectorClass(),
                TMConstants.SOAP_VECTOR), new VectorDeserializerFactory(vectorClass(), TMConstants.SOAP_VECTOR));
        // Hashtable, Map and HashMap all map to SOAP_MAP, so getJavaType(SOAP_MAP) ends as
        // HashMap, the last of the three.
        myRegister(TMConstants.SOAP_MAP, hashtableClass(), new MapSerializerFactory(hashtableClass(),
                TMConstants.SOAP_MAP), new MapDeserializerFactory(hashtableClass(), TMConstants.SOAP_MAP));
        myRegister(TMConstants.SOAP_MAP, mapClass(), new MapSerializerFactory(mapClass(), TMConstants.SOAP_MAP),
                new MapDeserializerFactory(mapClass(), TMConstants.SOAP_MAP));
        myRegister(TMConstants.SOAP_MAP, hashMapClass(), new MapSerializerFactory(mapClass(), TMConstants.SOAP_MAP),
                new MapDeserializerFactory(hashMapClass(), TMConstants.SOAP_MAP));
        // The wrapper classes register under xsd QNames after their SOAP registrations, so, for
        // example, getXmlType(Double) gives xsd:double.
        myRegisterSimple(TMConstants.XSD_BOOLEAN, booleanClass());
        myRegisterSimple(TMConstants.XSD_DOUBLE, doubleClass());
        myRegisterSimple(TMConstants.XSD_FLOAT, floatClass());
        myRegisterSimple(TMConstants.XSD_INTEGER, bigIntegerClass());
        myRegisterSimple(TMConstants.XSD_DECIMAL, bigDecimalClass());
        myRegisterSimple(TMConstants.XSD_LONG, longClass());
        myRegisterSimple(TMConstants.XSD_SHORT, shortClass());
        myRegisterSimple(TMConstants.XSD_BYTE, byteClass());
        myRegisterSimple(TMConstants.XSD_INT, integerClass());
        // Primitive classes register after the wrappers under the same QNames, so
        // getJavaType(xsd:int) gives int.class rather than Integer, while getXmlType(Integer)
        // stays xsd:int.
        myRegisterSimple(TMConstants.XSD_STRING, char.class);
        myRegisterSimple(TMConstants.XSD_BOOLEAN, boolean.class);
        myRegisterSimple(TMConstants.XSD_DOUBLE, double.class);
        myRegisterSimple(TMConstants.XSD_FLOAT, float.class);
        myRegisterSimple(TMConstants.XSD_INT, int.class);
        myRegisterSimple(TMConstants.XSD_LONG, long.class);
        myRegisterSimple(TMConstants.XSD_SHORT, short.class);
        myRegisterSimple(TMConstants.XSD_BYTE, byte.class);

        // Registered last so that xsd:string maps back to String
        myRegisterSimple(TMConstants.XSD_STRING, stringClass());

        // Attachments
        myRegister(TMConstants.QNAME_TYPE_DATAHANDLER, dataHandlerClass(), new DataHandlerSerializerFactory(
                dataHandlerClass(), TMConstants.QNAME_TYPE_DATAHANDLER), new DataHandlerDeserializerFactory(
                dataHandlerClass(), TMConstants.QNAME_TYPE_DATAHANDLER));
    }

    /**
     * SOAP-encoded simple types plus base64 byte arrays. The xsd registrations that follow take
     * over getXmlType for every class used here.
     */
    private void registerSOAPTypes() {
        myRegisterSimple(TMConstants.SOAP_STRING, stringClass());
        myRegisterSimple(TMConstants.SOAP_BOOLEAN, booleanClass());
        myRegisterSimple(TMConstants.SOAP_DOUBLE, doubleClass());
        myRegisterSimple(TMConstants.SOAP_FLOAT, floatClass());
        myRegisterSimple(TMConstants.SOAP_INT, integerClass());
        myRegisterSimple(TMConstants.SOAP_INTEGER, bigIntegerClass());
        myRegisterSimple(TMConstants.SOAP_DECIMAL, bigDecimalClass());
        myRegisterSimple(TMConstants.SOAP_LONG, longClass());
        myRegisterSimple(TMConstants.SOAP_SHORT, shortClass());
        myRegisterSimple(TMConstants.SOAP_BYTE, byteClass());
        // byte[] later registers under xsd:hexBinary and then xsd:base64Binary, so
        // getXmlType(byte[]) ends as the xsd base64 QName.
        myRegister(TMConstants.SOAP_BASE64, byteArrayClass(), new Base64SerializerFactory(byteArrayClass(),
                TMConstants.SOAP_BASE64), new Base64DeserializerFactory(byteArrayClass(), TMConstants.SOAP_BASE64));
        myRegister(TMConstants.SOAP_BASE64BINARY, byteArrayClass(), new Base64SerializerFactory(byteArrayClass(),
                TMConstants.SOAP_BASE64), new Base64DeserializerFactory(byteArrayClass(), TMConstants.SOAP_BASE64));
    }

    /**
     * Both factories are built from the same class and QName, so each simple type gets a matching
     * serializer and deserializer.
     */
    private void myRegisterSimple(QName xmlType, Class javaType) {
        SerializerFactory sf = new SimpleSerializerFactory(javaType, xmlType);
        DeserializerFactory df = new SimpleDeserializerFactory(javaType, xmlType);
        myRegister(xmlType, javaType, sf, df);
    }

    /**
     * A small wrapper around <code>internalRegister</code> for registering the default types,
     * which logs a <code>JAXRPCException</code> instead of throwing it.
     */
    private void myRegister(QName xmlType, Class javaType, SerializerFactory sf, DeserializerFactory df) {
        // A JAXRPCException from one default registration is logged and the rest go on. Only that
        // exception is caught, so a NoClassDefFoundError from the class helpers still escapes the
        // constructor.
        try {
            internalRegister(javaType, xmlType, sf, df);
        } catch (JAXRPCException e) {
            log.error(e);
        }
    }

    /**
     * Each of these static Class fields stays null until its helper method below first loads it by
     * name and caches it.
     */
    static Class classTypeMappingImpl;

    static Class classObjectArray;

    static Class classByteArray;

    static Class classCharacter;

    static Class classString;

    static Class classBigInteger;

    static Class classShort;

    static Class classInteger;

    static Class classLong;

    static Class classQName;

    static Class classObject;

    static Class classCalendar;

    static Class classDate;

    static Class classGregorianCalendar;

    static Class classList;

    static Class classArrayList;

    static Class classCollection;

    static Class classVector;

    static Class classHashtable;

    static Class classMap;

    static Class classHashMap;

    static Class classBoolean;

    static Class classDouble;

    static Class classFloat;

    static Class classBigDecimal;

    static Class classByte;

    static Class classDataHandler;

    /**
     * Turns the checked ClassNotFoundException into an Error that keeps its message, so the
     * helpers need no throws clause and myRegister's catch does not swallow the failure.
     */
    static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {

        // Runs once when the class is initialised, before any constructor, so log is set before
        // myRegister can use it.
        if (classTypeMappingImpl == null) {
            classTypeMappingImpl = forName("org.beltavex.soap.encoding.TypeMappingImpl");
        }
        log = LogFactory.getLog(classTypeMappingImpl.getName());
    }

    /**
     * "[Ljava.lang.Object;" is the JVM binary name of Object[], which Class.forName accepts.
     */
    static Class objectArrayClass() {
        if (classObjectArray == null) {
            classObjectArray = forName("[Ljava.lang.Object;");
        }
        return classObjectArray;
    }

    /**
     * "[B" is the JVM binary name of byte[].
     */
    static Class byteArrayClass() {
        if (classByteArray == null) {
            classByteArray = forName("[B");
        }
        return classByteArray;
    }

    /**
     * Loads the Character wrapper; the primitive char is registered separately through char.class.
     */
    static Class charClass() {
        if (classCharacter == null) {
            classCharacter = forName("java.lang.Character");
        }
        return classCharacter;
    }

    /**
     * String is first used by registerSOAPTypes, and this cached value serves every later call.
     */
    static Class stringClass() {
        if (classString == null) {
            classString = forName("java.lang.String");
        }
        return classString;
    }

    static Class bigIntegerClass() {
        if (classBigInteger == null) {
            classBigInteger = forName("java.math.BigInteger");
        }
        return classBigInteger;
    }

    static Class shortClass() {
        if (classShort == null) {
            classShort = forName("java.lang.Short");
        }
        return classShort;
    }

    static Class integerClass() {
        if (classInteger == null) {
            classInteger = forName("java.lang.Integer");
        }
        return classInteger;
    }

    static Class longClass() {
        if (classLong == null) {
            classLong = forName("java.lang.Long");
        }
        return classLong;
    }

    static Class qnameClass() {
        if (classQName == null) {
            classQName = forName("javax.xml.namespace.QName");
        }
        return classQName;
    }

    /**
     * Used only for the anyType registration, which has no factories.
     */
    static Class objectClass() {
        if (classObject == null) {
            classObject = forName("java.lang.Object");
        }
        return classObject;
    }

    /**
     * Calendar is shared by the xsd:time, xsd:date and xsd:dateTime registrations.
     */
    static Class calendarClass() {
        if (classCalendar == null) {
            classCalendar = forName("java.util.Calendar");
        }
        return classCalendar;
    }

    static Class dateClass() {
        if (classDate == null) {
            classDate = forName("java.util.Date");
        }
        return classDate;
    }

    static Class gregorianCalendarClass() {
        if (classGregorianCalendar == null) {
            classGregorianCalendar = forName("java.util.GregorianCalendar");
        }
        return classGregorianCalendar;
    }

    static Class listClass() {
        if (classList == null) {
            classList = forName("java.util.List");
        }
        return classList;
    }

    static Class arrayListClass() {
        if (classArrayList == null) {
            classArrayList = forName("java.util.ArrayList");
        }
        return classArrayList;
    }

    static Class collectionClass() {
        if (classCollection == null) {
            classCollection = forName("java.util.Collection");
        }
        return classCollection;
    }

    static Class vectorClass() {
        if (classVector == null) {
            classVector = forName("java.util.Vector");
        }
        return classVector;
    }

    static Class hashtableClass() {
        if (classHashtable == null) {
            classHashtable = forName("java.util.Hashtable");
        }
        return classHashtable;
    }

    /**
     * Map also supplies the Java type to the serializer factory of the HashMap registration.
     */
    static Class mapClass() {
        if (classMap == null) {
            classMap = forName("java.util.Map");
        }
        return classMap;
    }

    static Class hashMapClass() {
        if (classHashMap == null) {
            classHashMap = forName("java.util.HashMap");
        }
        return classHashMap;
    }

    static Class booleanClass() {
        if (classBoolean == null) {
            classBoolean = forName("java.lang.Boolean");
        }
        return classBoolean;
    }

    static Class doubleClass() {
        if (classDouble == null) {
            classDouble = forName("java.lang.Double");
        }
        return classDouble;
    }

    static Class floatClass() {
        if (classFloat == null) {
            classFloat = forName("java.lang.Float");
        }
        return classFloat;
    }

    static Class bigDecimalClass() {
        if (classBigDecimal == null) {
            classBigDecimal = forName("java.math.BigDecimal");
        }
        return classBigDecimal;
    }

    static Class byteClass() {
        if (classByte == null) {
            classByte = forName("java.lang.Byte");
        }
        return classByte;
    }

    /**
     * DataHandler is loaded by name from javax.activation. If that library is absent, the
     * NoClassDefFoundError from forName escapes the constructor at the last default registration,
     * after all other defaults are in place.
     */
    static Class dataHandlerClass() {
        if (classDataHandler == null) {
            classDataHandler = forName("javax.activation.DataHandler");
        }
        return classDataHandler;
    }

}
