package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;

/**
 * DataHandlerDeserializer is the counterpart of DataHandlerSerializer. The element carries no
 * content (the data travels as a MIME attachment, which Call and the providers hand over), so
 * there is nothing to rebuild and null is returned.
 */
public class DataHandlerDeserializer extends DeserializerImpl {

    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
            DeserializationContextImpl context) throws TypeMappingException {
        // Every element gives null, so a nil element and a present one read the same.
        return null;
    }
}
