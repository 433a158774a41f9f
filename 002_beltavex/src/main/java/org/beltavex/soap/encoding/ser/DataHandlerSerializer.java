/*
 * Maps a DataHandler value to a SOAP element and describes its type in a generated schema.
 * serialize names the element after the local part of valueName and adds an xsi:type attribute. It
 * marks a null value as nil and rejects any value that is not a DataHandler. writeSchema registers
 * an empty complexType under the given xml type. Both methods turn any failure into a
 * TypeMappingException.
 */
package org.beltavex.soap.encoding.ser;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataHandlerSerializer extends SerializerImpl {

	public SOAPElement serialize(Object value, QName valueName, Class javaType,
			QName xmlType, SerializationContextImpl context)
			throws TypeMappingException {

		try {
			SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
			SOAPElement soapElement = sef.createElement(valueName.getLocalPart());
			// The type attribute is added before the null check, so a nil element still carries
			// xsi:type.
			SerializerImpl.addXsitypeAttr(soapElement,xmlType);
			if (value == null){
				SerializerImpl.addNilAttr(soapElement);
				return soapElement;
			}
			if (!(value instanceof DataHandler)) {
				throw new TypeMappingException(Message.getMessage("ERR_TM_noDataHandler", value.getClass().getName()));
			}
			return soapElement;
		} catch (Exception ex){
			throw new TypeMappingException(ex);
		}
	}

	public Element writeSchema(Class javaType, QName xmlType, Types types)
			throws TypeMappingException {
		try {
			Document doc = XMLUtils.getDOMBuilder().newDocument();
			Element complexType = doc.createElement("complexType");
			// The name is always DataHandler, whatever xmlType holds, while putSchemaElement files
			// the element under xmlType.
			complexType.setAttribute("name", "DataHandler");

			Element seq = doc.createElement("sequence");
			complexType.appendChild(seq);

			types.putSchemaElement(xmlType, complexType);
			return complexType;
		} catch (Exception ex){
			throw new TypeMappingException(ex);
		}
	}
}
