/*
 * Serves as the DOM document for SOAP messages, building its nodes from this package's own
 * classes. Namespace-aware element creation goes through a private dispatcher. For the SOAP 1.1 or
 * 1.2 envelope namespace with a known local name, it returns the matching version-specific element
 * class; for any other name it returns a generic ElementImpl. Entity references and processing
 * instructions are refused, and the document reports no doctype.
 */
package org.beltavex.soap.message;

import org.beltavex.soap.message.ver1_1.Body1_1Impl;
import org.beltavex.soap.message.ver1_1.Detail1_1Impl;
import org.beltavex.soap.message.ver1_1.Envelope1_1Impl;
import org.beltavex.soap.message.ver1_1.Fault1_1Impl;
import org.beltavex.soap.message.ver1_1.FaultActor1_1Impl;
import org.beltavex.soap.message.ver1_1.FaultCode1_1Impl;
import org.beltavex.soap.message.ver1_1.FaultString1_1Impl;
import org.beltavex.soap.message.ver1_1.Header1_1Impl;
import org.beltavex.soap.message.ver1_2.Body1_2Impl;
import org.beltavex.soap.message.ver1_2.Detail1_2Impl;
import org.beltavex.soap.message.ver1_2.Envelope1_2Impl;
import org.beltavex.soap.message.ver1_2.Fault1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultCode1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultNode1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultReason1_2Impl;
import org.beltavex.soap.message.ver1_2.FaultRole1_2Impl;
import org.beltavex.soap.message.ver1_2.Header1_2Impl;
import org.beltavex.soap.util.i18n.Message;
import org.apache.xerces.dom.DocumentFragmentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Represent an XML document in a SOAP message.
 */
public final class SOAPDocumentImpl extends DocumentImpl {
    public final DocumentFragment createDocumentFragment() {
        // The fragment is owned by this document, so its children can later be appended here
        // without importing.
        return new DocumentFragmentImpl(this);
    }

    public final DocumentType getDoctype() {
        // Always null, so no document type node is ever exposed.
        return null;
    }

    public final CDATASection createCDATASection(final String data) throws DOMException {
        return new CDATAImpl(this, data);
    }

    public final Comment createComment(final String data) {
        return new CommentImpl(this, data);
    }

    public final Element createElement(final String tagName) throws DOMException {
        // The non-namespace path splits the tag into prefix and local part with no URI, so it
        // always yields a plain ElementImpl, even for a tag such as SOAP-ENV:Envelope.
        return new ElementImpl(this, new NameImpl(tagName, null));
    }

    public final EntityReference createEntityReference(final String name) throws DOMException {
        // Throws the unchecked UnsupportedOperationException rather than a DOMException, so
        // handlers that catch only DOMException do not see it.
        throw new UnsupportedOperationException(Message.getMessage("SAAJ_E_ENV_DISALLOW_ENTITYREF"));
    }

    public final Text createTextNode(final String data) {
        return new TextImpl(this, data);
    }

    public final Element createElementNS(final String namespaceURI, final String qualifiedName) throws DOMException {
        return createElement(this, new NameImpl(qualifiedName, namespaceURI));
    }

    public final ProcessingInstruction createProcessingInstruction(final String target, final String data) throws DOMException {
        // Refused the same way as entity references.
        throw new UnsupportedOperationException(Message.getMessage("SAAJ_E_ENV_DISALLOW_PI"));
    }

    /**
     * Matches the namespace first and then the local name, case-sensitively. Only the prefix is
     * handed to the chosen class, so its local name and namespace are implied by the class itself.
     */
    private static Element createElement(final SOAPDocumentImpl ownerDoc, final NameImpl name) {
        final String localName = name.getLocalName();
        final String prefix = name.getPrefix();
        final String uri = name.getURI();

        // SOAP 1.1 keeps its lower-case fault children: faultcode, faultstring, faultactor and
        // detail.
        if ("http://schemas.xmlsoap.org/soap/envelope/".equals(uri)) {
            if (localName.equals("Envelope")) {
                return new Envelope1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("Body")) {
                return new Body1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("Header")) {
                return new Header1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("Fault")) {
                return new Fault1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("faultcode")) {
                return new FaultCode1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("faultstring")) {
                return new FaultString1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("faultactor")) {
                return new FaultActor1_1Impl(ownerDoc, prefix);
            }
            if (localName.equals("detail")) {
                return new Detail1_1Impl(ownerDoc, prefix);
            }
        }

        // There is no branch here for Value or Text, so those 1.2 names fall through to
        // ElementImpl.
        if ("http://www.w3.org/2003/05/soap-envelope".equals(uri)) {
            if (localName.equals("Envelope")) {
                return new Envelope1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Body")) {
                return new Body1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Header")) {
                return new Header1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Fault")) {
                return new Fault1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Code")) {
                return new FaultCode1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Reason")) {
                return new FaultReason1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Node")) {
                return new FaultNode1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Role")) {
                return new FaultRole1_2Impl(ownerDoc, prefix);
            }
            if (localName.equals("Detail")) {
                return new Detail1_2Impl(ownerDoc, prefix);
            }
        }

        // Reached for any other namespace, a null URI, or an unlisted local name. For example,
        // Detail under the 1.1 namespace ends here, because 1.1 expects lower-case detail.
        return new ElementImpl(ownerDoc, name);
    }
}
