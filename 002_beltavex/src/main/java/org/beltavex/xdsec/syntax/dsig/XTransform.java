package org.beltavex.xdsec.syntax.dsig;

import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this class is used to store the data of one <Transform> element.
 * the transformations given special handling are: xpath, xpath filter 2
 * and decryption transform.
 *
 */
public class XTransform {

    /**
     * uri reference to transformation algorithm.
     */
    String uri;

    /**
     * uri's type must be xpath filter, this item indicate content of
     * xpath element.
     */
    String xpath = null;

    /**
     * vector of parameter nodes appended to the <Transform> element.
     */
    Vector params = null;

    /**
     * vector of other params for xpathfilter2. each item is a Vector of
     * two String, first is Filter attribute value, second is text content
     * of xpath element.
     */
    Vector xpathFilter = null;

    /**
     * store the xpath value to the instance variable.
     */
    public void setXPath(String expr) {
        // The expression is kept only when the algorithm uri is already the XPath one, so setURI
        // must be called first; uri being null here throws NullPointerException.
        if (uri.equalsIgnoreCase(Constant.ALG_XPATH_URI)) {
            xpath = expr;
        }
    }

    /**
     * store the parameter uriReference to instance variable.
     */
    public void setURI(String uriReference) {
        // Setting the uri afterwards does not bring back an XPath expression that setXPath dropped
        // earlier.
        uri = uriReference;
    }

    /**
     * add one parameter for transformation algorithm.
     * @param param Node object to be inserted.
     */
    public void addParam(Node param) {
        // The vector is created on first use, so params stays null until something is added, and
        // toElement then writes no parameter nodes at all.
        if (params == null) {
            params = new Vector();
        }
        params.add(param);
    }

    /**
     * add parameter list to the instance variable.
     * @param ps parameters to be inserted.
     */
    public void addParams(NodeList ps) {
        if (ps != null) {
            for (int i = 0; i < ps.getLength(); i++) {
                addParam(ps.item(i));
            }
        }
    }

    /**
     * add one xpath for support for xpathfilter 2 algorithm.
     * @param type attribute Filter value.
     * @param xpath content of xpath element to be appended.
     */
    public void addXPathFilter(String type, String xpath) {
        // A pair with either part null is silently dropped, so every stored pair has two non-null
        // Strings.
        if ((type != null) && (xpath != null)) {
            if (xpathFilter == null) {
                xpathFilter = new Vector();
            }
            Vector vect = new Vector();
            vect.addElement(type);
            vect.addElement(xpath);
            xpathFilter.addElement(vect);
        }
    }

    /**
     * construct Except parameters for the decryption transform
     * according to specified document object. Get all
     * <EncryptedData> and <EncryptedKey> node in original xml
     * document, generates Except transform parameter.
     * @param doc original document object.
     * @return Vector of Except elements, one per found node.
     */
    public Vector getEncData(Document doc) {
        Vector encdata = null;
        Vector exceptNode = null;
        NodeList encNode = null;

        // first, get all enc:EncryptedData node
        encNode = doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME,
                Constant.ENC_ENCRYPTEDDATA_TAG);

        // getElementsByTagNameNS returns an empty list rather than null when nothing matches, so
        // encdata becomes an empty Vector here, not null.
        if (encNode != null) {
            encdata = new Vector();
            encdata.removeAllElements();

            for (int i = 0; i < encNode.getLength(); i++) {
                // getAttribute returns an empty string when there is no Id, so such an element
                // still adds an entry.
                String idstr = ((Element) (encNode.item(i))).
                        getAttribute(Constant.ATT_ID);

                encdata.addElement(idstr);
            }
        }

        // second, get all enc:EncryptedKey node
        encNode = doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME,
                Constant.ENC_ENCRYPTEDKEY_TAG);
        if (encNode != null) {
            if (encdata == null) {
                encdata = new Vector();
                encdata.removeAllElements();
            }

            for (int i = 0; i < encNode.getLength(); i++) {
                String idstr = ((Element) (encNode.item(i))).
                        getAttribute(Constant.ATT_ID);

                encdata.addElement(idstr);
            }
        }

        // The right-hand test is reached only when encdata is null, so an empty document still
        // returns an empty, non-null Vector of Except elements.
        if (encdata != null || !(encdata.isEmpty())) {
            exceptNode = new Vector();
            exceptNode.removeAllElements();

            Element elt = null;
            for (int i = 0; i < encdata.size(); i++) {
                elt = doc.createElementNS(Constant.NS_XMLDECRYPT_NAME,
                        "dcrpt:" + Constant.TAG_EXCEPT_NAME);

                // Each entry becomes a same-document reference, for example Id "ed1" gives URI
                // "#ed1".
                elt.setAttribute(Constant.ATT_URI,
                        "#" + encdata.elementAt(i));

                exceptNode.addElement(elt);
            }
        }

        return exceptNode;
    }


    /**
     * convert the instance variable data to standard XML element
     * according to specified document object.
     * @param doc document object to search for node.
     * @return corresponding Element object which obey
     *     xmldsig-core.xsd's <Transform> definition.
     */
    public Element toElement(Document doc) {

        // Generated XPath, filter and Except nodes are added to a copy of params, which is
        // restored before returning, so repeated calls do not accumulate them.
        Vector userParams = params;
        params = (userParams == null) ? null : new Vector(userParams);
        Element transform = XMLUtils.
                createElementInSignatureSpace(doc, Constant.TAG_TRANSFORM_NAME);

        transform.setAttribute(Constant.ATT_ALGORITHM, uri);

        // create xpath element.
        if (uri.equalsIgnoreCase(Constant.ALG_XPATH_URI) &&
                (xpath != null)) {
            Element node = XMLUtils.createElementInSignatureSpace(doc,
                    Constant.TAG_XPATH_NAME);

            node.appendChild(doc.createTextNode(xpath));

            addParam(node);
        }

        // xpathFilter must hold at least one pair for this algorithm, because a null vector throws
        // NullPointerException in the loop below.
        if (uri.equalsIgnoreCase(Constant.ALG_XPATHFILTER2_URI)) {
            // The prefix declared here has to match the "dsig-xpath:" prefix used for the child
            // elements below.
            transform.setAttribute("xmlns:dsig-xpath",
                    Constant.NS_XMLXPATHFILTER_NAME);

            for (int i = 0; i < xpathFilter.size(); i++) {
                Element xpathelt = doc.createElementNS(
                        Constant.NS_XMLXPATHFILTER_NAME,
                        "dsig-xpath:" + Constant.TAG_XPATH_NAME);

                // Each item is the two-String Vector built by addXPathFilter, with the Filter
                // value first and the expression second.
                Vector vect = (Vector) xpathFilter.elementAt(i);

                String filter = (String) vect.elementAt(0);
                String xpathStr = (String) vect.elementAt(1);

                if (filter != null) {
                    xpathelt.setAttribute(Constant.ATT_FILTER, filter);
                }

                if (xpathStr != null) {
                    xpathelt.appendChild(doc.createTextNode(xpathStr));
                }

                addParam(xpathelt);
            }
        }

        if (uri.equalsIgnoreCase(Constant.ALG_DECTRANSFORM_URI)) {
            // add an Except parameter for every <EncryptedData> and
            // <EncryptedKey> found in the document.
            transform.setAttribute("xmlns:dcrpt", Constant.NS_XMLDECRYPT_NAME);

            // Every EncryptedData and EncryptedKey in doc at this moment is excluded, including
            // elements added after this Transform was configured.
            Vector exceptNode = getEncData(doc);
            for (int i = 0; i < exceptNode.size(); i++) {
                addParam((Element) (exceptNode.elementAt(i)));
            }
        }

        if (params != null) {
            // Line breaks are put before the first parameter and after each one, so n parameters
            // get n+1 text nodes around them.
            transform.appendChild(doc.createTextNode(Constant.X_CTRLF));

            for (int i = 0; i < params.size(); i++) {
                // A DOM node has only one parent, so appending moves a stored parameter node out
                // of any earlier transform element it was added to.
                transform.appendChild((Node) params.elementAt(i));

                transform.appendChild(doc.createTextNode(Constant.X_CTRLF));
            }
        }

        params = userParams;
        return transform;
    }
}
