/*
 * Creates deserializers by reflectively instantiating a configured class, keeping one instance per
 * factory and reporting a single fixed mechanism type.
 */
package org.beltavex.soap.encoding;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;

public class DeserializerFactoryImpl implements DeserializerFactory {

    /** A list of mechanism type ids. */
    private static List mechanisms = null;
    private Deserializer deser     = null;
    protected Class      mDeserClass= null;
    
    protected QName      mXmlType   = null;
    protected Class      mJavaType  = null;    
        
    public DeserializerFactoryImpl(){}
    
    public DeserializerFactoryImpl(Class deserClass, QName xmlType, Class javaType)
    {
        this.mDeserClass    = deserClass;
        this.mXmlType       = xmlType;
        this.mJavaType      = javaType;
    }
    
    public Iterator getSupportedMechanismTypes() {
        
        // The list is static, so every factory shares it; the first call fills it with its single
        // entry.
        if( null == mechanisms )
        {
            mechanisms = new Vector();
            mechanisms.add( "ACT SAAJ" );
        }
        
        return mechanisms.iterator();
    }

    /**
     * The mechanism type argument is not consulted. The first call instantiates mDeserClass
     * through its no-argument constructor, and later calls return that same instance. Any failure,
     * including a null class, is rethrown as JAXRPCException.
     */
    public Deserializer getDeserializerAs(String mechanismType) throws JAXRPCException {
        try
        {
            if( null == deser )
                deser = (Deserializer)mDeserClass.newInstance();
            
            return deser;
        }
        catch (Exception ex)
        {
            throw new JAXRPCException(ex);
        }
    }
}
