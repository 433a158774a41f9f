/*
 * Holds a SOAP name as a local part, an optional prefix and an optional namespace URI, and
 * supplies ready-made names for the SOAP 1.1 and 1.2 envelope elements and attributes. Every
 * constructor funnels into initName, which rejects an empty local part and interns each string.
 * Because of that, equals can compare fields by reference, and hashCode can hash them once and
 * cache the result. Equality and hashing use only the local name and the URI, so names that differ
 * only in prefix are equal. The create factories default a null prefix to SOAP-ENV, while the
 * *_NAME constants carry no prefix and no namespace.
 */
package org.beltavex.soap.message;

import javax.xml.soap.Name;

import org.beltavex.soap.util.i18n.Message;

public final class NameImpl implements Name {
    /**
     * Null when the name has no namespace; set only in initName, where it is interned.
     */
    private String namespaceURI;
    /**
     * Never null or empty once construction succeeds, and always interned.
     */
    private String localName;
    /**
     * May be null or empty; it takes no part in equals or hashCode.
     */
    private String prefix;
    /**
     * Cached hash, where 0 means not yet computed. Being volatile, a value stored by one thread is
     * seen by others, and two threads racing here just compute and store the same number.
     */
    private volatile int hashCode = 0;

    /**
     * Constructor.
     *
     * @param localPart Local part of this name.
     * @param pre Prefix of this name.
     * @param uri URI of this name.
     */
    public NameImpl(final String localPart, final String pre, final String uri) {
        // initName throws IllegalArgumentException for a null or empty localPart, before any field
        // is set.
        initName(localPart, pre, uri);
    }

    /**
     * Constructor
     *
     * @param localPart Local part of this name.
     */
    NameImpl(final String localPart) {
        // No prefix and no namespace, so getQualifiedName and toString both return just the local
        // part.
        this(localPart, null, null);
    }

    /**
     * Constructor
     *
     * @param qName Qualified name of this name.
     * @param uri URI of this name.
     */
    NameImpl(final String qName, final String uri) {
        // The result of Utils.splitQName is read as the prefix at index 0 and the local part at
        // index 1.
        final String[] qn = Utils.splitQName(qName);
        initName(qn[1], qn[0], uri);
    }

    /**
     * Each create factory below pairs a fixed local name with the SOAP 1.1 or 1.2 envelope
     * namespace and uses SOAP-ENV when pre is null. An empty pre is kept as given, so
     * getQualifiedName then returns the bare local name.
     */
    public static final Name createEnvelope1_1Name(final String pre) {
        return new NameImpl("Envelope",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name createEnvelope1_2Name(final String pre) {
        return new NameImpl("Envelope",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createBody1_1Name(final String pre) {
        return new NameImpl("Body",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name createBody1_2Name(final String pre) {
        return new NameImpl("Body",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createHeader1_1Name(final String pre) {
        return new NameImpl("Header",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name createHeader1_2Name(final String pre) {
        return new NameImpl("Header",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFault1_1Name(final String pre) {
        return new NameImpl("Fault",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name createFault1_2Name(final String pre) {
        return new NameImpl("Fault",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultCode1_1Name(final String pre) {
        return new NameImpl("faultcode",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    /**
     * Unqualified, so it is never equal to the result of createFaultCode1_1Name, whose URI is the
     * 1.1 envelope namespace.
     */
    public static final Name FAULT_CODE11_NAME = new NameImpl("faultcode");

    /**
     * SOAP 1.2 fault sub-element names differ from the 1.1 ones, for example Code in place of
     * faultcode and Reason in place of faultstring.
     */
    public static final Name createFaultCode1_2Name(final String pre) {
        return new NameImpl("Code",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultValue1_2Name(final String pre) {
        return new NameImpl("Value",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultString1_1Name(final String pre) {
        return new NameImpl("faultstring",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    /**
     * Like FAULT_CODE11_NAME, it has no prefix and no namespace.
     */
    public static final Name FAULT_STRING11_NAME = new NameImpl("faultstring");

    public static final Name createFaultReason1_2Name(final String pre) {
        return new NameImpl("Reason",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultText1_2Name(final String pre) {
        return new NameImpl("Text",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultActor1_1Name(final String pre) {
        return new NameImpl("faultactor",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    /**
     * Like the other unqualified fault constants, it has no prefix and no namespace.
     */
    public static final Name FAULT_ACTOR_11_NAME = new NameImpl("faultactor");

    public static final Name createFaultNode1_2Name(final String pre) {
        return new NameImpl("Node",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultRole1_2Name(final String pre) {
        return new NameImpl("Role",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createFaultDetail1_1Name(final String pre) {
        return new NameImpl("detail",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    /**
     * Lower-case detail with no namespace; the 1.2 factory below uses Detail instead.
     */
    public static final Name FAULT_DETAIL_11_NAME = new NameImpl("detail");

    public static final Name createFaultDetail1_2Name(final String pre) {
        return new NameImpl("Detail",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createAttr_Actor1_1Name(final String pre) {
        return new NameImpl("actor",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name createAttr_Role1_2Name(final String pre) {
        return new NameImpl("role",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createAttr_MustUnderstand1_1Name(final String pre) {
        return new NameImpl("mustUnderstand",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name createAttr_MustUnderstand1_2Name(final String pre) {
        return new NameImpl("mustUnderstand",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    public static final Name createAttr_Relay1_2Name(final String pre) {
        return new NameImpl("relay",
                            null == pre ? "SOAP-ENV" : pre,
                            "http://www.w3.org/2003/05/soap-envelope");
    }

    /**
     * Compares strings by reference after the type check, which gives value equality only because
     * initName interns them. The prefix is ignored, so SOAP-ENV:Body and env:Body in one namespace
     * are equal. A Name of another class is never equal, even with the same parts.
     */
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NameImpl)) {
            return false;
        }

        if (namespaceURI != ((NameImpl)obj).namespaceURI) {
            return false;
        }

        return localName == ((NameImpl)obj).localName;
    }

    public final String toString() {
        return null == namespaceURI ? localName : new StringBuffer().append('{').append(namespaceURI).append('}').append(localName).toString();
    }

    /**
     * Hashes the same two fields that equals compares, so equal names hash alike.
     */
    public final int hashCode() {
        if ( 0 == hashCode) {
            // For local part Body with no namespace, the result is 37 * 17 + "Body".hashCode(). If
            // the final result is itself 0, it is recomputed on every call.
            int result = 17;
            result = 37 * result + localName.hashCode();
            if (null != namespaceURI) {
                result = 37 * result + namespaceURI.hashCode();
            }

            hashCode = result;
        }

        return hashCode;
    }

    public final String getLocalName() {
        return localName;
    }

    public final String getQualifiedName() {
        // Without a namespace the prefix is dropped even if one was given, so NameImpl("a", "p",
        // null) yields "a".
        if (null == namespaceURI) {
            return localName;
        }
        else {
            // With a namespace, a null or empty prefix gives the bare local part, and any other
            // prefix gives prefix:local, e.g. SOAP-ENV:Envelope.
            return null == prefix || prefix.length() == 0 ? localName : new StringBuffer().append(prefix).append(':').append(localName).toString();
        }
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getURI() {
        return namespaceURI;
    }

    private void initName(final String localPart, final String pre, final String uri) {
        // The local part is the only required value.
        if (null == localPart || 0 == localPart.length()) {
            throw new IllegalArgumentException(Message.getMessage("SAAJ_E_NAME_NULL_LOCAL"));
        }
        // Interning here is what makes the reference comparison in equals valid.
        localName = localPart.intern();
        // A null prefix or URI stays null rather than becoming an empty string.
        if (null != pre) {
            prefix = pre.intern();
        }
        if (null != uri) {
            namespaceURI = uri.intern();
        }
    }
};
