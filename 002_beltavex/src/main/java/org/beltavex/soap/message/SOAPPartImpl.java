/*
 * Serves as the SOAP part of a message: a DOM document plus MIME headers, with each DOM method
 * forwarding to one owned SOAPDocumentImpl. Content given to setContent is held unparsed until
 * getEnvelope runs, or until a forwarding method that reads or changes the tree calls
 * handleNewSource. The source is then transformed into the document, replacing everything there.
 * With no pending source and an empty document, getEnvelope inserts an empty envelope built by the
 * subclass. getMimePart wraps the serialized envelope and the headers into a MIME body part.
 */
package org.beltavex.soap.message;

import java.util.Iterator;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;

import org.beltavex.soap.util.i18n.Message;
import org.xml.sax.InputSource;

public abstract class SOAPPartImpl extends javax.xml.soap.SOAPPart {
    /**
     * Starts with only Content-Type set; every header method below edits this object directly.
     */
    private MimeHeaders headers;
    /**
     * Content waiting to be parsed into document. It is null when nothing was set and after a
     * successful parse.
     */
    private Source source = null;
    /**
     * The one tree that every forwarded DOM call works on. This class replaces its children but
     * never reassigns the field.
     */
    protected SOAPDocumentImpl document = new SOAPDocumentImpl();

    protected SOAPPartImpl() {
        headers = new MimeHeaders();
        // _getContentType runs inside this constructor, before any subclass constructor body. An
        // override therefore must not depend on fields the subclass sets there.
        headers.setHeader("Content-Type", _getContentType());
    }

    public final Iterator getAllMimeHeaders() {
        return headers.getAllHeaders();
    }

    public final void setMimeHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    public final void removeAllMimeHeaders() {
        headers.removeAllHeaders();
    }

    public final Iterator getMatchingMimeHeaders(String[] names) {
        return headers.getMatchingHeaders(names);
    }

    public final void removeMimeHeader(String header) {
        headers.removeHeader(header);
    }

    public final String[] getMimeHeader(String name) {
        return headers.getHeader(name);
    }

    public final void addMimeHeader(String name, String value) {
        headers.addHeader(name, value);
    }

    public final Iterator getNonMatchingMimeHeaders(String[] names) {
        return headers.getNonMatchingHeaders(names);
    }

    public final void setContent(final javax.xml.transform.Source src) throws javax.xml.soap.SOAPException {
        // Only stores src; nothing is parsed or checked yet. A bad source therefore surfaces
        // later, as a SOAPException from getEnvelope or a DOMException from a forwarding method. A
        // second call before parsing replaces the first source.
        source = src;
    }

    public final javax.xml.transform.Source getContent() throws javax.xml.soap.SOAPException {
        // Returns the pending source itself if there is one, otherwise a DOMSource wrapping the
        // live document rather than a copy.
        return null != source ? source : new DOMSource(document);
    }

    public final javax.xml.soap.SOAPEnvelope getEnvelope() throws javax.xml.soap.SOAPException {
        SOAPEnvelope env;
        if (null != source) {
            // Parses the pending source into the existing document in place of its old content,
            // then clears it so the next call does not parse it again. If parsing throws, source
            // stays set.
            _createEnvFromSource(document, source);
            source = null;
            // The cast expects the parsed root to be a SOAPEnvelope. Any other root element throws
            // ClassCastException, and a source with no element returns null.
            return (javax.xml.soap.SOAPEnvelope)document.getDocumentElement();
        }
        else {
            // With nothing pending, the current root is returned as it is. Only a null root leads
            // to the empty-envelope path.
            env = (javax.xml.soap.SOAPEnvelope)document.getDocumentElement();
            if (null == env) {
                env = createEmptyEnvelope();
                // Binds the envelope's own prefix to its namespace on the envelope element itself.
                env.addNamespaceDeclaration(env.getPrefix(), env.getNamespaceURI());
                // A null reference node means append, so the new envelope becomes the document's
                // only child.
                document.insertBefore(env, null);
            }
            return env;
        }
    }

    public final org.w3c.dom.DOMImplementation getImplementation() {
        return document.getImplementation();
    }

    public final org.w3c.dom.Node getNextSibling() {
        return document.getNextSibling();
    }

    public final java.lang.String getPrefix() {
        return document.getPrefix();
    }

    public final boolean isSupported(java.lang.String feature, java.lang.String version) {
        return document.isSupported(feature, version);
    }

    public final org.w3c.dom.Attr createAttribute(java.lang.String name) throws org.w3c.dom.DOMException {
        return document.createAttribute(name);
    }

    public final org.w3c.dom.Element getElementById(java.lang.String elementId) {
        // Parses any pending source first, so the lookup sees the new content rather than the old
        // tree. On an empty document with nothing pending, this also inserts an empty envelope.
        handleNewSource();
        return document.getElementById(elementId);
    }

    public final org.w3c.dom.Attr createAttributeNS(java.lang.String uri, java.lang.String qualifiedName) throws org.w3c.dom.DOMException {
        return document.createAttributeNS(uri, qualifiedName);
    }

    public final org.w3c.dom.NodeList getChildNodes() {
        // The same parse-first step applies to every child and tree read below that calls
        // handleNewSource.
        handleNewSource();
        return document.getChildNodes();
    }

    public final org.w3c.dom.NodeList getElementsByTagName(java.lang.String tagname) {
        handleNewSource();
        return document.getElementsByTagName(tagname);
    }

    public final org.w3c.dom.Node getPreviousSibling() {
        return document.getPreviousSibling();
    }

    public final org.w3c.dom.NamedNodeMap getAttributes() {
        return document.getAttributes();
    }

    public final short getNodeType() {
        return document.getNodeType();
    }

    public final org.w3c.dom.Comment createComment(java.lang.String data) {
        return document.createComment(data);
    }

    public final org.w3c.dom.Node getLastChild() {
        handleNewSource();
        return document.getLastChild();
    }

    public final org.w3c.dom.Document getOwnerDocument() {
        return document.getOwnerDocument();
    }

    public final org.w3c.dom.Node getFirstChild() {
        handleNewSource();
        return document.getFirstChild();
    }

    public final void normalize() {
        document.normalize();
    }

    public final boolean hasChildNodes() {
        // On a fresh part with no content this returns true, because handleNewSource has just
        // inserted the empty envelope.
        handleNewSource();
        return document.hasChildNodes();
    }

    public final org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws org.w3c.dom.DOMException {
        // Unlike appendChild, this does not parse a pending source first. A node inserted now is
        // removed when that source is parsed later, since the parse clears all children.
        return document.insertBefore(newChild, refChild);
    }

    public final org.w3c.dom.Node importNode(org.w3c.dom.Node importedNode, boolean deep) throws org.w3c.dom.DOMException {
        return document.importNode(importedNode, deep);
    }

    public final org.w3c.dom.DocumentType getDoctype() {
        return document.getDoctype();
    }

    public final org.w3c.dom.Node getParentNode() {
        return document.getParentNode();
    }

    public final org.w3c.dom.ProcessingInstruction createProcessingInstruction(java.lang.String target, java.lang.String data) throws org.w3c.dom.DOMException {
        // Like createEntityReference, the document always throws UnsupportedOperationException
        // here.
        return document.createProcessingInstruction(target, data);
    }

    public final org.w3c.dom.Node cloneNode(boolean deep) {
        handleNewSource();
        // The clone is a separate node, not this SOAPPart, and later changes to it do not reach
        // this part.
        return document.cloneNode(deep);
    }

    public final void setPrefix(java.lang.String prefix) throws org.w3c.dom.DOMException {
        document.setPrefix(prefix);
    }

    public final org.w3c.dom.Element createElement(java.lang.String tagName) throws org.w3c.dom.DOMException {
        // Yields a plain ElementImpl; only createElementNS produces the SOAP-specific classes.
        return document.createElement(tagName);
    }

    public final java.lang.String getNodeValue() throws org.w3c.dom.DOMException {
        return document.getNodeValue();
    }

    public final org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) throws org.w3c.dom.DOMException {
        handleNewSource();
        // Parses first so that a pending source, when parsed later, does not wipe out the appended
        // node.
        return document.appendChild(newChild);
    }

    public final void setNodeValue(java.lang.String nodeValue) throws org.w3c.dom.DOMException {
        document.setNodeValue(nodeValue);
    }

    public final org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException {
        handleNewSource();
        return document.replaceChild(newChild, oldChild);
    }

    public final org.w3c.dom.CDATASection createCDATASection(java.lang.String data) throws org.w3c.dom.DOMException {
        return document.createCDATASection(data);
    }

    public final org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException{
        handleNewSource();
        return document.removeChild(oldChild);
    }

    public final java.lang.String getNamespaceURI() {
        return document.getNamespaceURI();
    }

    public final org.w3c.dom.DocumentFragment createDocumentFragment() {
        return document.createDocumentFragment();
    }

    public final boolean hasAttributes() {
        return document.hasAttributes();
    }

    public final org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String uri, java.lang.String localName) {
        handleNewSource();
        return document.getElementsByTagNameNS(uri, localName);
    }

    public final java.lang.String getLocalName() {
        return document.getLocalName();
    }

    public final java.lang.String getNodeName() {
        return document.getNodeName();
    }

    public final org.w3c.dom.EntityReference createEntityReference(String name) throws org.w3c.dom.DOMException {
        // The document always throws UnsupportedOperationException here.
        return document.createEntityReference(name);
    }

    public final org.w3c.dom.Text createTextNode(String data) {
        return document.createTextNode(data);
    }

    public final org.w3c.dom.Element createElementNS(String uri, String qualifiedName) throws org.w3c.dom.DOMException {
        // For the two envelope namespaces, the document's dispatcher returns the version-specific
        // classes.
        return document.createElementNS(uri, qualifiedName);
    }

    public final org.w3c.dom.Element getDocumentElement() {
        // May return an empty envelope just inserted by handleNewSource instead of null.
        handleNewSource();
        return document.getDocumentElement();
    }

    // DOM Level 3 methods, delegated to the document the same way.

    public final java.lang.String getInputEncoding() {
        return document.getInputEncoding();
    }

    public final java.lang.String getXmlEncoding() {
        return document.getXmlEncoding();
    }

    public final boolean getXmlStandalone() {
        return document.getXmlStandalone();
    }

    public final void setXmlStandalone(boolean xmlStandalone) throws org.w3c.dom.DOMException {
        document.setXmlStandalone(xmlStandalone);
    }

    public final java.lang.String getXmlVersion() {
        return document.getXmlVersion();
    }

    public final void setXmlVersion(java.lang.String xmlVersion) throws org.w3c.dom.DOMException {
        document.setXmlVersion(xmlVersion);
    }

    public final boolean getStrictErrorChecking() {
        return document.getStrictErrorChecking();
    }

    public final void setStrictErrorChecking(boolean strictErrorChecking) {
        document.setStrictErrorChecking(strictErrorChecking);
    }

    public final java.lang.String getDocumentURI() {
        return document.getDocumentURI();
    }

    public final void setDocumentURI(java.lang.String documentURI) {
        document.setDocumentURI(documentURI);
    }

    public final org.w3c.dom.Node adoptNode(org.w3c.dom.Node source) throws org.w3c.dom.DOMException {
        return document.adoptNode(source);
    }

    public final org.w3c.dom.DOMConfiguration getDomConfig() {
        return document.getDomConfig();
    }

    public final void normalizeDocument() {
        handleNewSource();
        document.normalizeDocument();
    }

    public final org.w3c.dom.Node renameNode(org.w3c.dom.Node n, java.lang.String namespaceURI, java.lang.String qualifiedName) throws org.w3c.dom.DOMException {
        return document.renameNode(n, namespaceURI, qualifiedName);
    }

    public final java.lang.String getBaseURI() {
        return document.getBaseURI();
    }

    public final short compareDocumentPosition(org.w3c.dom.Node other) throws org.w3c.dom.DOMException {
        return document.compareDocumentPosition(other);
    }

    public final java.lang.String getTextContent() throws org.w3c.dom.DOMException {
        handleNewSource();
        return document.getTextContent();
    }

    public final void setTextContent(java.lang.String textContent) throws org.w3c.dom.DOMException {
        handleNewSource();
        document.setTextContent(textContent);
    }

    public final boolean isSameNode(org.w3c.dom.Node other) {
        return document.isSameNode(other);
    }

    public final java.lang.String lookupPrefix(java.lang.String namespaceURI) {
        handleNewSource();
        return document.lookupPrefix(namespaceURI);
    }

    public final boolean isDefaultNamespace(java.lang.String namespaceURI) {
        handleNewSource();
        return document.isDefaultNamespace(namespaceURI);
    }

    public final java.lang.String lookupNamespaceURI(java.lang.String prefix) {
        handleNewSource();
        return document.lookupNamespaceURI(prefix);
    }

    public final boolean isEqualNode(org.w3c.dom.Node arg) {
        handleNewSource();
        return document.isEqualNode(arg);
    }

    public final java.lang.Object getFeature(java.lang.String feature, java.lang.String version) {
        return document.getFeature(feature, version);
    }

    public final java.lang.Object setUserData(java.lang.String key, java.lang.Object data, org.w3c.dom.UserDataHandler handler) {
        return document.setUserData(key, data, handler);
    }

    public final java.lang.Object getUserData(java.lang.String key) {
        return document.getUserData(key);
    }

    /**
     * Used both as the initial Content-Type header and as the content type of the data source in
     * getDataHandler.
     */
    protected abstract String _getContentType();
    /**
     * Called by getEnvelope only when no source is pending and the document has no root element.
     */
    protected abstract javax.xml.soap.SOAPEnvelope createEmptyEnvelope();

    private static final void _createEnvFromSource(final org.w3c.dom.Document doc, 
                                                   final javax.xml.transform.Source source) 
        throws javax.xml.soap.SOAPException {
        javax.xml.transform.Transformer transformer;

        try {
            // Source to InputSource to SAXSource lets a stream or SAX Source be re-read by the
            // transformer; a DOM source, which has no InputSource, is read as it is. The nodes are
            // built in a fragment of doc first, since a DOM source may be doc itself, and then
            // replace the document's old children.
            final InputSource is = SAXSource.sourceToInputSource(source);
            final Source src = null != is ? new SAXSource(is) : source;
            transformer = Utils.getTransformer();
            final org.w3c.dom.DocumentFragment parsed = doc.createDocumentFragment();
            final javax.xml.transform.dom.DOMResult result = new javax.xml.transform.dom.DOMResult(parsed);
            // If the transform fails, doc is left untouched, because its old children are removed
            // only after transform returns.
            transformer.transform(src, result);
            // Removes every existing child, including any earlier envelope, before the parsed
            // nodes move in.
            while (null != doc.getFirstChild()) {
                doc.removeChild(doc.getFirstChild());
            }
            // Appending a fragment moves its children into doc and leaves the fragment empty.
            doc.appendChild(parsed);
        }
        catch (javax.xml.transform.TransformerConfigurationException tce) {
            throw new javax.xml.soap.SOAPException(Message.getMessage("SAAJ_E_TRANS_CONFIG"), tce);
        }
        catch (javax.xml.transform.TransformerException te) {
            throw new javax.xml.soap.SOAPException(Message.getMessage("SAAJ_E_TRANSFORM"), te);
        }
    }

    private final javax.activation.DataHandler getDataHandler() {
        // A new data source is built on each call, and its bytes are produced only when a stream
        // is requested.
        javax.activation.DataSource ds = new javax.activation.DataSource() {
                public java.io.InputStream getInputStream()
                    throws java.io.IOException {
                    // Each stream request parses any pending source through getEnvelope and then
                    // serializes the current envelope into memory, so later edits show up in the
                    // next stream. The envelope must be an EnvelopeImpl for the cast to succeed.
                    final java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                    try {
                        ((org.beltavex.soap.message.EnvelopeImpl)getEnvelope()).writeTo(bos);
                    }
                    catch (javax.xml.soap.SOAPException soape) {
                        // Keeps only the message; the SOAPException is not attached as the cause.
                        throw new java.io.IOException(soape.getMessage());
                    }

                    return new java.io.ByteArrayInputStream(bos.toByteArray());
                }

                public java.io.OutputStream getOutputStream()
                    throws java.io.IOException {

                    // Writing through this data source always fails.
                    throw new java.io.IOException();
                }

                public java.lang.String getContentType() {
                    return _getContentType();
                }

                public java.lang.String getName() {
                    // Uses the part's Content-Id header value as the name.
                    return getContentId();
                }
            };
        return new javax.activation.DataHandler(ds);
    }

    /**
     * Sets a data handler that serializes the envelope only when it is read. It then passes the
     * MIME headers and the body part to Utils.copyMimeHeaders.
     */
    final javax.mail.internet.MimeBodyPart getMimePart() throws javax.xml.soap.SOAPException {
        javax.mail.internet.MimeBodyPart soapMimePart = new javax.mail.internet.MimeBodyPart();
        try {
            soapMimePart.setDataHandler(getDataHandler());
            Utils.copyMimeHeaders(headers, soapMimePart);
            return soapMimePart;
        }
        catch (javax.mail.MessagingException me) {
            // A MessagingException from either step is wrapped with the original kept as the
            // cause.
            throw new javax.xml.soap.SOAPException(Message.getMessage("SAAJ_E_UNABLE_SP_TO_MBP"), me);
        }
    }

    /**
     * Lets the DOM forwarding methods, which cannot throw the checked SOAPException, parse a
     * pending source or create an empty envelope. A failure becomes a DOMException with
     * INVALID_STATE_ERR and the SOAPException's message, without the original as cause.
     */
    private void handleNewSource() {
        try {
            getEnvelope();
        }
        catch (javax.xml.soap.SOAPException soape) {
            throw new org.w3c.dom.DOMException(org.w3c.dom.DOMException.INVALID_STATE_ERR,
                                               soape.getMessage());
        }
    }
}
