/*
 * Implements the SAAJ factory's element and name creation on top of one document held in a static
 * field and shared by every factory instance. Creating a detail is left to each subclass through
 * _createDetail.
 */
package org.beltavex.soap.message;

public abstract class SOAPFactoryImpl extends javax.xml.soap.SOAPFactory {
    /**
     * Created on first use by initSOAPDocument and reused after that, so elements from any factory
     * share this owner document.
     */
    private static SOAPDocumentImpl doc = null;

    public javax.xml.soap.Detail createDetail() throws javax.xml.soap.SOAPException {
        return _createDetail();
    }

    public javax.xml.soap.SOAPElement createElement(java.lang.String localName) throws javax.xml.soap.SOAPException {
        // A bare local name gives an element with no prefix and no namespace; a null or empty name
        // makes NameImpl throw IllegalArgumentException.
        return new ElementImpl(initSOAPDocument(), new NameImpl(localName));
    }

    public javax.xml.soap.SOAPElement createElement(javax.xml.soap.Name name) throws javax.xml.soap.SOAPException {
        // The given Name is passed on unchanged, whatever its implementing class.
        return new ElementImpl(initSOAPDocument(), name);
    }

    public javax.xml.soap.SOAPElement createElement(java.lang.String localName, java.lang.String prefix, java.lang.String uri) throws javax.xml.soap.SOAPException {
        return new ElementImpl(initSOAPDocument(), new NameImpl(localName, prefix, uri));
    }

    public javax.xml.soap.Name createName(java.lang.String localName, java.lang.String prefix, java.lang.String uri) throws javax.xml.soap.SOAPException {
        return new NameImpl(localName, prefix, uri);
    }

    public javax.xml.soap.Name createName(java.lang.String localName) throws javax.xml.soap.SOAPException {
        return new NameImpl(localName);
    }

    protected abstract javax.xml.soap.Detail _createDetail();
    
    protected static final SOAPDocumentImpl initSOAPDocument() {
        if (null != doc) {
            return doc;
        }

        doc = new SOAPDocumentImpl();
        return doc;
    }
}
