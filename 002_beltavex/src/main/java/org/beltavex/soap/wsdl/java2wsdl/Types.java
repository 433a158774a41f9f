/*
 * Builds the XML Schema part of a WSDL document from Java classes. getTypeQName resolves a class
 * to an XML type name, either from the type mapping or from the class name itself.
 * createTypeSchema registers serializer factories when the mapping has none and caches the schema
 * element each serializer writes. Both the namespace bindings and the schema cache fill up during
 * these calls. writeSchemas should run after every type is resolved, because it copies both into a
 * WSDL Definition and groups the schema elements by namespace.
 */
package org.beltavex.soap.wsdl.java2wsdl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.encoding.ser.ArraySerializerFactory;
import org.beltavex.soap.encoding.ser.BeanDeserializerFactory;
import org.beltavex.soap.encoding.ser.BeanSerializerFactory;
import org.beltavex.soap.encoding.ser.EnumDeserializerFactory;
import org.beltavex.soap.encoding.ser.EnumSerializerFactory;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Types {
	/**
	 * Filled by createTypeSchema; a QName already present here is never written again, and
	 * writeSchemas groups the entries by the key's namespace URI.
	 */
	private Map mSchemaElements; // <QName, Element>
	/**
	 * Maps prefix to namespace URI; putting an existing prefix overwrites it, and
	 * getNamespacePrefix scans the values for reverse lookup.
	 */
	private Map mNamespaces;
	/**
	 * Must be a TypeMappingImpl when getTypeQName runs, because it is cast to one there;
	 * createTypeSchema registers new factories into it.
	 */
	private TypeMapping mTypeMapping;

	private String mTargetNamespace = null;

	/**
	 * Leaves the type mapping null and binds no prefixes, so setTypeMapping must be called before
	 * getTypeQName.
	 */
	public Types() {
		mSchemaElements = new HashMap();
		mNamespaces = new HashMap();
	}

	public Types(TypeMapping typemapping) {
		this.mTypeMapping = typemapping;
		mSchemaElements = new HashMap();
		mNamespaces = new HashMap();
		this.putNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
		this.putNamespace("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
	}

	public void setTypeMapping(TypeMapping typemapping) {
		this.mTypeMapping = typemapping;
	}

	public TypeMapping getTypeMapping() {
		return mTypeMapping;
	}

	public void putNamespace(String namespacePrefix, String namespaceURI) {
		mNamespaces.put(namespacePrefix, namespaceURI);
	}

	/**
	 * The prefix comes from the current binding count: after the two bindings made by the mapping
	 * constructor, the first call returns tns2. The URI is added even if another prefix already
	 * binds it.
	 */
	public String putNamespace(String namespaceURI) {
		String prefix = "tns" + mNamespaces.size();
		mNamespaces.put(prefix, namespaceURI);
		return prefix;
	}

	public String getNamespaceURI(String namespacePrefix) {
		return (String) mNamespaces.get(namespacePrefix);
	}

	/**
	 * Returns the first match in HashMap iteration order, so for a URI bound twice the chosen
	 * prefix is unspecified; returns null when nothing matches.
	 */
	public String getNamespacePrefix(String namespaceURI) {
		Iterator iterator = mNamespaces.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((String) entry.getValue()).equals(namespaceURI)) {
				return (String) entry.getKey();
			}
		}
		return null;
	}

	public String createNamespaceURI(String className) {
		if (null == className)
			return null;

		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		int pos = className.lastIndexOf('.');
		if (pos > 0) {
			int pos1 = className.lastIndexOf('.', pos - 1);
			sb.append(className.substring(pos1 + 1, pos));
			pos = pos1;
		}
		while (pos > 0) {
			int pos1 = className.lastIndexOf('.', pos - 1);
			sb.append(".");
			sb.append(className.substring(pos1 + 1, pos));
			pos = pos1;
		}

		return sb.toString();
	}

	public void putSchemaElement(QName schemaName, Element schemaElement) {
		mSchemaElements.put(schemaName, schemaElement);
	}

	public Element getSchemaElement(QName schemaName) {
		return (Element) mSchemaElements.get(schemaName);
	}

	public Map getAllSchemaElements() {
		return mSchemaElements;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.mTargetNamespace = targetNamespace;
		// Also binds the URI under the fixed prefix tns, which getTypeQName looks up when it names
		// array types.
		this.putNamespace("tns", this.mTargetNamespace);
	}

	public String getTargetNamespace() {
		return mTargetNamespace;
	}

	public Map getAllNamespaces() {
		return mNamespaces;
	}

	/**
	 * Pretty-prints every cached schema element in HashMap order, each followed by a newline.
	 */
	public String getAllSchemaString() {
		StringBuffer strSchema = new StringBuffer(1000);
		Iterator iterator = this.mSchemaElements.values().iterator();
		while (iterator.hasNext()) {
			strSchema.append(XMLUtils.nodeToPrettyString((Element) iterator
					.next()));
			strSchema.append("\n");
		}
		return strSchema.toString();
	}

	/**
	 * Null input yields null. A class mapped to a SOAP array needs the target namespace set, since
	 * equals is called on it.
	 */
	public QName getTypeQName(Class javaType) throws TypesException {
		if (javaType == null) {
			return null;
		}

		QName xmlType = ((TypeMappingImpl) mTypeMapping).getXmlType(javaType);

		// A Java array mapped to soapenc:Array gets its own named type built from its component
		// type, which is resolved recursively, so int[][] first resolves int[].
		if (javaType.isArray() && null != xmlType
				&& isQNameEqual(TMConstants.SOAP_ARRAY, xmlType)) {
			Class componentType = javaType.getComponentType();
			QName cpName = this.getTypeQName(componentType);

			String tnsPrefix = this.getNamespacePrefix(this.mTargetNamespace);
			// A component type in the target namespace gives ArrayOfX; otherwise the component's
			// prefix is embedded, so an xsd:int component gives ArrayOf_xsd_int. Both names are
			// placed in the target namespace.
			if (this.mTargetNamespace.equals(cpName.getNamespaceURI())) {
				xmlType = new QName(this.mTargetNamespace, "ArrayOf"
						+ cpName.getLocalPart(), tnsPrefix);
			} else {
				String prefix = this.getNamespacePrefix(cpName
						.getNamespaceURI());
				xmlType = new QName(this.mTargetNamespace, "ArrayOf_" + prefix
						+ "_" + cpName.getLocalPart(), tnsPrefix);
			}
		}
		
		// For an unmapped class the namespace comes from createNamespaceURI, with a generated tnsN
		// prefix if that URI is new. In the short class name, the $ of nested class names becomes
		// _.
		if (null == xmlType) {
			String localPart = JavaUtils.extractShortClassName(javaType
					.getName());
			String ns = createNamespaceURI(javaType.getName());
			String prefix = getNamespacePrefix(ns);
			if (null == prefix)
				prefix = putNamespace(ns);
			localPart = localPart.replace('$', '_');
			xmlType = new QName(ns, localPart, prefix);
		}

		// Schema generation runs for every resolved type, mapped or derived; the prefix is then
		// bound, replacing any earlier URI under the same prefix.
		createTypeSchema(javaType, xmlType);
		this.putNamespace(xmlType.getPrefix(), xmlType.getNamespaceURI());
		return xmlType;
	}

	/**
	 * Creates array, enum or bean factories only when the mapping has no serializer for the pair;
	 * any other unmapped class fails with TypesException. For arrays the deserializer factory
	 * stays whatever the mapping returned.
	 */
	protected void createTypeSchema(Class javaType, QName xmlType)
			throws TypesException {
		SerializerFactory serializerFactory = mTypeMapping.getSerializer(
				javaType, xmlType);
		DeserializerFactory deserializerFactory = mTypeMapping
				.getDeserializer(javaType, xmlType);

		if (null == serializerFactory) {

			if (javaType.isArray() && null != xmlType) {
				serializerFactory = new ArraySerializerFactory(javaType,
						xmlType);
			} else if (JavaUtils.isEnumClass(javaType)) {
				serializerFactory = new EnumSerializerFactory(javaType, xmlType);
				deserializerFactory = new EnumDeserializerFactory(javaType, xmlType);
			} else if (JavaUtils.isBeanClass(javaType)) {
				serializerFactory = new BeanSerializerFactory(javaType, xmlType);
				deserializerFactory = new BeanDeserializerFactory(javaType, xmlType);
			} else {
				throw new TypesException(Message.getMessage("unsupportJavaTypeException", javaType.getName()));
			}

			mTypeMapping.register(javaType, xmlType, serializerFactory,
					deserializerFactory);
		}

		// This check writes each type's schema at most once; a null result from writeSchema is not
		// cached, so a later call tries again.
		if (mSchemaElements.get(xmlType) == null) {

			// The serializer must be a SerializerImpl, because writeSchema is reached through a
			// cast, and it receives this instance as context.
			Serializer serializer = serializerFactory.getSerializerAs("ACT SAAJ");
			if (null == serializer) {
				throw new TypesException(Message.getMessage("unsupportJavaTypeException", javaType.getName()));
			}

			Element typeSchema = null;
			try {
				typeSchema = ((SerializerImpl) serializer).writeSchema(
						javaType, xmlType, this);
			} catch (TypeMappingException ex) {
				throw new TypesException(Message.getMessage("typeMappingException", ex.getMessage()), ex);
			}

			if (null != typeSchema)
				mSchemaElements.put(xmlType, typeSchema);
		}
	}

	/**
	 * Names match when their local parts are equal and q2's namespace is among the known
	 * equivalents of q1's SOAP-encoding or XSD namespace; other namespaces need an exact URI
	 * match. Only q1's namespace selects the list, so swapping the arguments can change the
	 * result.
	 */
	public static boolean isQNameEqual(QName q1, QName q2) {
		if (null == q1 || null == q2)
			return false;
		if (q1.equals(q2))
			return true;

		if (!q1.getLocalPart().equals(q2.getLocalPart()))
			return false;

		String namespaceURI = q1.getNamespaceURI();
		String[] search = null;
		if (namespaceURI.equals("http://schemas.xmlsoap.org/soap/encoding/")) {
			search = TMConstants.URIS_SOAP_ENC;
		} else if (namespaceURI.equals("http://www.w3.org/2001/XMLSchema")) {
			search = TMConstants.URIS_SCHEMA_XSD;
		} else {
			search = new String[] { namespaceURI };
		}

		for (int i = 0; i < search.length; i++) {
			if (search[i].equals(q2.getNamespaceURI()))
				return true;
		}
		return false;
	}

	/**
	 * True only when the URI equals one of the known XSD namespace URIs.
	 */
	public static boolean isSchemaXSD(String uri) {
		for (int i = 0; i < TMConstants.URIS_SCHEMA_XSD.length; i++) {
			if (TMConstants.URIS_SCHEMA_XSD[i].equals(uri))
				return true;
		}

		return false;
	}

	/**
	 * The URI needs a bound prefix; otherwise string concatenation puts the text null before the
	 * colon.
	 */
	public String getQNameString(QName qname) {
		String prefix = getNamespacePrefix(qname.getNamespaceURI());
		return (prefix + ':' + qname.getLocalPart());
	}

	/**
	 * Primitives and byte[] are non-nullable; every other class, including wrappers and other
	 * arrays, counts as nullable.
	 */
	public static boolean isNullable(Class type) {
		if (type.isPrimitive() || (type.isArray() && type.getComponentType() == byte.class))
			return false;
		return true;
	}

	/**
	 * Replaces the definition's types section with a fresh one, which drops any schemas already
	 * there, so call this after all getTypeQName calls.
	 */
	public void writeSchemas(Definition mDefinition) throws MissingResourceException, TypesException {
		try {
			// 添加名字空间
			Iterator i = mNamespaces.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry) i.next();
				String prefix = (String) entry.getKey();
				String uri = (String) entry.getValue();
				mDefinition.addNamespace(prefix, uri);
			}

			// 添加XML Schema
			javax.wsdl.Types types = mDefinition.createTypes();
			mDefinition.setTypes(types);

			WSDLFactory wsdlFactory = WSDLFactory.newInstance();
			WSDLWriter wsdlWriter = wsdlFactory.newWSDLWriter();
			// This DOM document serves only to create and import the new elements.
			Document document = wsdlWriter.getDocument(mDefinition);

			HashMap schemas = new HashMap();
			i = mSchemaElements.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry) i.next();
				QName xmlType = (QName) entry.getKey();
				String targetNamespace = xmlType.getNamespaceURI();

				// Keeps one schema element per target namespace, so later types in the same
				// namespace are appended to it.
				Element schemaElement = (Element) schemas.get(targetNamespace);
				if (null == schemaElement) {
					// 不存在，创建<Schema>元素并添加属性，加入该types
					schemaElement = document.createElement("schema");
					schemaElement.setAttribute("xmlns",
							"http://www.w3.org/2001/XMLSchema");
					schemaElement.setAttribute("targetNamespace", targetNamespace);

					// 把<Schema>元素转化成UnknownExtensibilityElement，加入types中
					UnknownExtensibilityElement schemaExtensibilityElement = 
						new UnknownExtensibilityElement();
					schemaExtensibilityElement.setElement(schemaElement);
					types.addExtensibilityElement(schemaExtensibilityElement);

					// 缓存该Schema元素
					schemas.put(targetNamespace, schemaElement);
				}

				Element typeElement = (Element) entry.getValue();
				// Deep import is needed because the cached elements belong to other documents.
				// Appending after the schema was added to types still works, since types holds the
				// same element.
				Node node = document.importNode(typeElement, true);
				schemaElement.appendChild(node);
			}
		} catch (WSDLException ex) {
			throw new TypesException(Message.getMessage("javaWSDLException", ex.getMessage()), ex);
		}
	}

}
