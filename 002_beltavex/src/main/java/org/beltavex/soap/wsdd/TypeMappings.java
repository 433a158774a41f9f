/*
 * Holds an ordered list of TypeMapping entries for a WSDD TypeMappings element, plus optional
 * Documentation. The constructor parses each matching child into a TypeMapping, which may itself
 * throw WSDDException. toElement emits documentation first, then the mappings in list order.
 * getAllTypeMappings exposes the live vector, so changes through it or through
 * removeAllTypeMappings affect later output.
 */
package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TypeMappings extends WSDDElement
{
    public static final String TAG_NAME = "TypeMappings";

    private Vector typeMappingsVector = new Vector();

    public TypeMappings() {}

    public TypeMappings(Element eTypeMappings) throws WSDDException
    {
        if (!isValidElement(eTypeMappings, TAG_NAME)) {
            throw new WSDDException(
                                            Message.getMessage("invalidWSDDElement"));
        }
        this.typeMappingsVector = new Vector();
        NodeList nodeList = eTypeMappings.getChildNodes();
        int sum = nodeList.getLength();
        Node childNode = null;

        for (int i = 0; i < sum; i++) {
            childNode = nodeList.item(i);
            if (isValidElement(childNode, TypeMapping.TAG_NAME)) {
            	// A malformed child stops the whole parse with the child's WSDDException.
            	this.typeMappingsVector.add(new TypeMapping((Element)childNode));
            }
            else if (isValidElement(childNode, "Documentation")) {
                // With several Documentation children, the last one wins.
                this.documentation= new Documentation((Element)childNode);
            }
        }
    }

    public void addTypeMapping(TypeMapping newTypeMapping)
    {
        if (null == this.typeMappingsVector) {
            this.typeMappingsVector = new Vector();
        }
        // A null mapping is ignored.
        if (null != newTypeMapping) {
            this.typeMappingsVector.add(newTypeMapping);
        }
    }

    public void removeTypeMapping(String name)
    {
        if (null == this.typeMappingsVector) {
            return;
        }
        TypeMapping typeMapping = new TypeMapping();
        // Backward iteration lets every entry with a matching name be removed without skipping the
        // one after a removed index.
        for (int i = this.typeMappingsVector.size() - 1;0 <= i;i-- ) {
            typeMapping = (TypeMapping)this.typeMappingsVector.get(i);
            if (typeMapping.getName().equals(name)) {
                this.typeMappingsVector.remove(i);
            }
        }
    }

    public Vector getAllTypeMappings()
    {
        return this.typeMappingsVector;
    }

    public void removeAllTypeMappings()
    {
        if (null == this.typeMappingsVector) {
            return;
        }
        // Clears in place, so any vector obtained earlier from getAllTypeMappings is emptied too.
        this.typeMappingsVector.clear();
    }

    public Element toElement(Document doc)
    {
        Element result = null;
        // A null document gives a null result.
        if (null != doc) {
            Element eTypeMapping = null;

            result = doc.createElementNS(WSDD_URI, TAG_NAME);

            if (null != documentation) {
                result.appendChild(documentation.toElement(doc));
            }

            if (null != this.typeMappingsVector) {
                for (int i = 0;i < this.typeMappingsVector.size() ;i++ ) {
                    TypeMapping tmp = (TypeMapping) this.typeMappingsVector.get(i);
                    eTypeMapping = (tmp).toElement(doc);
                    result.appendChild(eTypeMapping);
                }
            }
        }
        return result;
    }

}
