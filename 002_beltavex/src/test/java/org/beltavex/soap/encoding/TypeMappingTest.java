/*
 * Round-trips values through the default type mapping: each value is serialized into a SOAP body,
 * written to bytes, parsed again and deserialized. The cases cover simple types, binary data, time
 * types, SOAP arrays, lists, vectors, maps, and a bean and enumeration whose types Java2WSDL's
 * Types registers. A second test checks that malformed elements and duplicate registration are
 * rejected. The default time zone is changed in a static initializer and restored once the class
 * has finished.
 */
package org.beltavex.soap.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.junit.AfterClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class TypeMappingTest {

    /**
     * Static initializers run in textual order, so this captures the JVM's zone before the block
     * below replaces it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    static {
        // Away from GMT (and in summer time below), so zone slips in the time codecs show.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    private final TypeMappingRegistryImpl registry = new TypeMappingRegistryImpl();
    /**
     * JUnit creates a new instance per test, so each test works on its own registry and default
     * mapping.
     */
    private final TypeMappingImpl mapping = (TypeMappingImpl) registry.getDefaultTypeMapping();

    /** A JAX-RPC enumeration class. */
    public static class Color {
        public static final String _red = "red";
        /**
         * The only constant. Deserialized values can only be compared with it by identity, since
         * Color does not override equals.
         */
        public static final Color red = new Color(_red);
        private final String value;
        protected Color(String value) { this.value = value; }
        public String getValue() { return value; }
        /**
         * Returns the shared constant for "red" and null for anything else. The enum round trip
         * can only pass if the deserializer hands back this constant.
         */
        public static Color fromString(String value) { return _red.equals(value) ? red : null; }
        public String toString() { return value; }
    }

    public static class Person {
        private String name;
        private int age;
        private int[] scores;
        /**
         * A property of the bean's own type, so the bean's schema and serializer must handle a
         * recursive reference.
         */
        private Person friend;
        private Color color;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public int[] getScores() { return scores; }
        public void setScores(int[] scores) { this.scores = scores; }
        public Person getFriend() { return friend; }
        public void setFriend(Person friend) { this.friend = friend; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
    }

    /**
     * Serializes the value into a message body (with the prefixes JavaProvider declares), writes
     * and parses the message, and deserializes the element read back.
     */
    private Object roundTrip(Object value, Class javaType, QName xmlType) throws Exception {
        SOAPMessage msg = MessageFactory.newInstance().createMessage();
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        // These are the prefixes the serializers' output refers to. Without them, the written
        // message could not be parsed back.
        env.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        env.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
        env.addNamespaceDeclaration("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
        // Takes the serializer the factory gives for mechanism "ACT SAAJ" and casts it to
        // SerializerImpl, which builds a SAAJ element named v.
        SerializerImpl ser = (SerializerImpl) mapping.getSerializer(javaType, xmlType).getSerializerAs("ACT SAAJ");
        msg.getSOAPBody().addChildElement(ser.serialize(value, new QName("v"), javaType, xmlType,
                new SerializationContextImpl(msg, registry)));
        return deserialize(msg, javaType, xmlType);
    }

    private Object deserialize(SOAPMessage msg, Class javaType, QName xmlType) throws Exception {
        // The message is written out and reparsed as text/xml, so the deserializer sees a parsed
        // element rather than the one just built.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml");
        SOAPMessage parsed = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(out.toByteArray()));
        Iterator it = parsed.getSOAPBody().getChildElements();
        Object element = it.next();
        // Skips non-element children such as whitespace text. If the body holds no element,
        // it.next() throws.
        while (!(element instanceof SOAPElement)) {
            element = it.next();
        }
        DeserializerImpl deser = (DeserializerImpl) mapping.getDeserializer(javaType, xmlType).getDeserializerAs("ACT SAAJ");
        return deser.deserialize((SOAPElement) element, xmlType, javaType, new DeserializationContextImpl(parsed, registry));
    }

    private void same(Object value, Class javaType, QName xmlType) throws Exception {
        // Relies on the value type's equals, which is why arrays, calendars and beans are checked
        // separately below.
        assertEquals(value, roundTrip(value, javaType, xmlType));
    }

    @Test
    public void roundTripEachTypeFamily() throws Exception {
        same("text", String.class, TMConstants.XSD_STRING);
        // A boxed value with the primitive class: the primitive codec must accept it.
        same(Boolean.TRUE, boolean.class, TMConstants.XSD_BOOLEAN);
        same(Integer.valueOf(42), int.class, TMConstants.XSD_INT);
        same(Long.valueOf(-7), Long.class, TMConstants.XSD_LONG);
        same(Double.valueOf(4.5), Double.class, TMConstants.XSD_DOUBLE);
        same(new BigInteger("123456789012345678901234567890"), BigInteger.class, TMConstants.XSD_INTEGER);
        same(new BigDecimal("1.25"), BigDecimal.class, TMConstants.XSD_DECIMAL);
        same(Character.valueOf('c'), Character.class, TMConstants.XSD_STRING);
        same(new QName("urn:q", "n"), QName.class, TMConstants.XSD_QNAME);
        byte[] bytes = {1, 2, (byte) 255};
        // The byte 255 is stored as -1, so both binary encodings must keep signed bytes intact.
        assertArrayEquals(bytes, (byte[]) roundTrip(bytes, byte[].class, TMConstants.XSD_BASE64));
        assertArrayEquals(bytes, (byte[]) roundTrip(bytes, byte[].class, TMConstants.XSD_HEXBIN));

        // 2023-07-22T04:26:40.123Z, summer time in the default zone
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(1690000000123L);
        // Only the instants are compared, because Calendar.equals also weighs zone and other
        // settings.
        assertEquals(cal.getTimeInMillis(), ((Calendar) roundTrip(cal, Calendar.class, TMConstants.XSD_DATETIME)).getTimeInMillis());
        same(new Date(1690000000123L), Date.class, TMConstants.XSD_DATETIME);
        Calendar date = (Calendar) roundTrip(cal, Calendar.class, TMConstants.XSD_DATE);
        // Calendar.MONTH counts from zero, so 6 is the seventh month. At this instant the day is
        // 22 both in GMT and in the default zone, which runs four hours behind in summer.
        assertEquals("2023-6-22", date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH));
        Calendar time = (Calendar) roundTrip(cal, Calendar.class, TMConstants.XSD_TIME);
        // The serializer must not have altered the Calendar it was given.
        assertEquals(1690000000123L, cal.getTimeInMillis());
        // Reading the fields in GMT makes the expected wall time independent of the zone the
        // deserializer chose.
        time.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals("4:26:40.123", time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE) + ":"
                + time.get(Calendar.SECOND) + "." + time.get(Calendar.MILLISECOND));

        assertArrayEquals(new int[] {1, 2, 3}, (int[]) roundTrip(new int[] {1, 2, 3}, int[].class, TMConstants.SOAP_ARRAY));
        String[] strings = {"a", null, "b"};
        // The null in the middle must come back as a null element, and the array length must stay
        // 3.
        assertArrayEquals(strings, (Object[]) roundTrip(strings, String[].class, TMConstants.SOAP_ARRAY));
        assertArrayEquals(new Object[] {"a", Integer.valueOf(5)},
                (Object[]) roundTrip(new Object[] {"a", Integer.valueOf(5)}, Object[].class, TMConstants.SOAP_ARRAY));
        List list = new ArrayList(Arrays.asList(new Object[] {"x", Integer.valueOf(7)}));
        same(list, ArrayList.class, TMConstants.QNAME_TYPE_LIST);
        // The Vector includes a null entry, and the Hashtable below mixes key types. Equality
        // checks both contents and element types.
        same(new Vector(Arrays.asList(new Object[] {"x", Integer.valueOf(7), null})), Vector.class, TMConstants.SOAP_VECTOR);
        Hashtable map = new Hashtable();
        map.put("k", Integer.valueOf(1));
        map.put(Integer.valueOf(2), "v");
        same(map, Hashtable.class, TMConstants.SOAP_MAP);

        // Beans and enums get their factories and schema as Java2WSDL's Types hands them out.
        Types types = new Types(mapping);
        // The namespace in which the bean and enumeration type names are created.
        types.setTargetNamespace("urn:t");
        QName personType = types.getTypeQName(Person.class);
        QName colorType = types.getTypeQName(Color.class);
        Element schema = types.getSchemaElement(personType);
        assertEquals("complexType", schema.getTagName());
        // One element for each bean property: name, age, scores, friend and color.
        assertEquals(5, schema.getElementsByTagName("element").getLength());
        assertEquals(Color.red, roundTrip(Color.red, Color.class, colorType));
        Person person = new Person();
        person.setName("ann");
        person.setAge(30);
        person.setScores(new int[] {1, 2});
        person.setColor(Color.red);
        person.setFriend(new Person());
        person.getFriend().setName("bob");
        Person back = (Person) roundTrip(person, Person.class, personType);
        assertEquals("ann", back.getName());
        assertEquals(30, back.getAge());
        assertArrayEquals(new int[] {1, 2}, back.getScores());
        assertEquals(Color.red, back.getColor());
        assertEquals("bob", back.getFriend().getName());
        // The friend's own friend was never set, so it must come back as null rather than as an
        // empty bean.
        assertNull(back.getFriend().getFriend());
    }

    @Test
    public void rejectedValues() throws Exception {
        // Each row holds the element content, the Java class and the XML type to deserialize with.
        Object[][] bad = {
            {null, int.class, TMConstants.XSD_INT},                  // nil into a primitive
            {"maybe", Boolean.class, TMConstants.XSD_BOOLEAN},
            {"xsd:int[x]", int[].class, TMConstants.SOAP_ARRAY},     // array size not a number
        };
        for (int i = 0; i < bad.length; i++) {
            SOAPMessage msg = MessageFactory.newInstance().createMessage();
            SOAPElement v = msg.getSOAPBody().addChildElement("v");
            if (null == bad[i][0]) {
                v.addAttribute(TMConstants.NAME_NIL, "true");
            } else if (((Class) bad[i][1]).isArray()) {
                // The xsd prefix is declared so that only the array size, not the type, is
                // malformed.
                v.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
                v.addAttribute(TMConstants.NAME_SOAPENCARRAY_TYPE, (String) bad[i][0]);
            } else {
                v.addTextNode((String) bad[i][0]);
            }
            try {
                deserialize(msg, (Class) bad[i][1], (QName) bad[i][2]);
                // Reaching this line means the bad value was accepted. The value is reported as
                // the failure message.
                fail(String.valueOf(bad[i][0]));
            } catch (TypeMappingException expected) {
            }
        }
        try {
            // Registering again a pair the default mapping already holds, with null factories,
            // must throw.
            mapping.register(String.class, TMConstants.XSD_STRING, null, null);
            fail();
        } catch (JAXRPCException expected) {
        }
        // long arrays must already be registered for SOAP arrays in the default mapping.
        assertTrue(mapping.isRegistered(long[].class, TMConstants.SOAP_ARRAY));
    }
}
