package org.beltavex.soap.wsdd;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for WSDD model elements: shared namespace, optional documentation and DOM serialization.
 */
public abstract class WSDDElement implements Serializable
{
    protected static final String WSDD_URI = "http://wsdd-lab.example/soap/wsdd";

    protected Documentation documentation = null;

    /**
     * Returns null when no documentation has been set.
     */
    public String getDocumentetaion()
    {
        String comment = null;
        if (null != documentation) {
            comment = documentation.getDocumentation();
        }
        return comment;
    }

    /**
     * Reuses the existing Documentation object when there is one.
     */
    public void setDocumentation(String comment)
    {
        if (null != documentation) {
            documentation.setDocumentation(comment);
        }else {
            documentation = new Documentation(comment);
        }
    }

    /**
     * Compares the local name, so a prefixed element such as "w:Transport" also matches. A
     * parser that is not namespace aware reports a null namespace, which also fails.
     */
    public static boolean isValidElement(Node node, String tagName)
    {
        boolean isTrue = true;
        if (null == node) {
            isTrue = false;
        }else if (node.getNodeType() != Node.ELEMENT_NODE) {
            isTrue = false;
        }else if (!tagName.equals(node.getLocalName()) ||
                  !WSDD_URI.equals(node.getNamespaceURI())) {
            isTrue = false;
        }
        return isTrue;
    }

    public abstract Element toElement(Document doc);

}
