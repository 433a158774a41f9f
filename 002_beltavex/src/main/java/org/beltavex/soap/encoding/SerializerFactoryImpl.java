/*
 * Supplies serializers by reflectively instantiating a configured class, reusing one instance per
 * factory and advertising a single fixed mechanism type.
 */
package org.beltavex.soap.encoding;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;

public class SerializerFactoryImpl implements SerializerFactory {

    /** A list of mechanism type ids. */
    private static List mechanisms = null;
    protected Serializer  ser        = null;
    protected Class       mSerClass  = null;

    protected QName mXmlType  = null;
    protected Class mJavaType = null;
    
    public SerializerFactoryImpl()
    {
        super();
    }
    
    public SerializerFactoryImpl(Class serClass, QName xmlType, Class javaType)
    {
        this.mSerClass  = serClass;
        this.mXmlType   = xmlType;
        this.mJavaType  = javaType;
    }

    /**
     * Get list of serializer mechanisms: "ACT SAAJ"
     */
    public Iterator getSupportedMechanismTypes() {

        // The list is static, so all factories share it; the first call builds it with its one
        // entry.
        if (null == mechanisms) {
            mechanisms = new Vector();
            mechanisms.add("ACT SAAJ");
        }

        return mechanisms.iterator();
    }

    /**
     * Ignores mechanismType. The first call creates the serializer through mSerClass's no-argument
     * constructor, and later calls hand back the same object. A null class, an inaccessible
     * constructor or a constructor exception all surface as JAXRPCException.
     */
    public Serializer getSerializerAs(String mechanismType) throws JAXRPCException {

        try
        {
            if (null == ser)
                ser = (Serializer)mSerClass.newInstance();

            return ser;

        } catch (Exception ex) {
            throw new JAXRPCException(ex);
        }
    }

}
