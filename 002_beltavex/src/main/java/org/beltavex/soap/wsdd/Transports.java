/*
 * Holds an ordered list of Transport entries for a WSDD Transports element, plus the optional
 * Documentation kept by WSDDElement. The parsing constructor walks only the direct children,
 * keeping those whose local name and WSDD namespace match, and skips all other nodes such as
 * whitespace text. toElement writes the documentation first and then each transport in list order.
 */
package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


public class Transports extends WSDDElement
{
    public static final String TAG_NAME = "Transports";

    private Vector transportsVector = new Vector();

    public Transports() {}

    public Transports(Element eTransports) throws WSDDException
    {
        // The element itself must be Transports in the WSDD namespace before any child is read.
        if (!isValidElement(eTransports, TAG_NAME)) {
            throw new WSDDException(
                    Message.getMessage("invalidWSDDElement"));
        }

        NodeList nodeList = eTransports.getChildNodes();
        int sum = nodeList.getLength();

        transportsVector = new Vector();

        Transport transport = null;
        for (int i = 0;i < sum ;i++ ) {
            Node childNode = nodeList.item(i);
            if (isValidElement(childNode, "Transport")) {
                transport = new Transport((Element)childNode);
                transportsVector.add(transport);
            }else if (isValidElement(childNode, "Documentation")) {
                // With several Documentation children, each one overwrites the field, so the last
                // one wins.
                documentation = new Documentation((Element)childNode);
            }
        }
    }

    public void addTransport(Transport newTransport)
    {
        if (null == transportsVector) {
            transportsVector = new Vector();
        }
        // A null argument is silently ignored rather than stored.
        if (null != newTransport) {
            transportsVector.add(newTransport);
        }
    }

    public void removeTransport(String type)
    {
        if (null == transportsVector) {
            return;
        }
        Transport transport = new Transport();
        // Walking backwards keeps removal from shifting unvisited entries: with types [http,
        // http], removing index 1 then 0 drops both, where a forward loop would skip the second.
        for (int i = transportsVector.size() - 1;0 <= i;i-- ) {
            transport = (Transport)transportsVector.get(i);
            if (transport.getType().equals(type)) {
                transportsVector.remove(i);
            }
        }
    }

    public Vector getAllTransport()
    {
        // Returns the live vector, so a caller's changes show up in later toElement output.
        return transportsVector;
    }

    public Element toElement(Document doc)
    {
        Element result = null;
        // A null document yields a null result.
        if (null != doc) {
            result = doc.createElementNS(WSDD_URI, TAG_NAME);
            if (null != documentation)
                result.appendChild(documentation.toElement(doc));

            if (null != transportsVector) {
                Transport tp = null;
                Element eTransport = null;
                for (int i = 0;i < transportsVector.size() ;i++ ) {
                    tp = (Transport)transportsVector.get(i);
                    eTransport = tp.toElement(doc);
                    result.appendChild(eTransport);
                }
            }
        }
        return result;
    }

}
