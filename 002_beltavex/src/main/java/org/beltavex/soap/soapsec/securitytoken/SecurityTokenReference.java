/*
 * Keeps a list of URIs pointing at other security tokens and writes them as wsse:Reference
 * children of a wsse:SecurityTokenReference. The parsing constructor collects the URI attributes
 * of the Reference children. addReference appends either raw URIs or #-fragments of token ids, and
 * toElement emits one Reference per stored URI in insertion order.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.util.Vector;

import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.soapsec.SOAPSecurityElement;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * SecurityTokenReference (wsse:SecurityTokenReference).
 * 
 * 类SecurityTokenReference，用于引用其他Token，举例如下：
 * <blockquote><pre>
 *    &lt;wsse:SecurityTokenReference <b>wsu:Id="str-123456" </b>&gt;
 *       &lt;wsse:Reference URI="#sigkey-123456"/&gt;
 *    &lt;/wsse:SecurityTokenReference&gt;
 * </pre></blockquote>
 * 
 */
public class SecurityTokenReference extends SOAPSecurityElement {
	
	/**
	 * URI strings in insertion order; duplicates are not filtered.
	 */
	private Vector references = new Vector();
	
	/**
	 * 默认的构造器
	 * 
	 */
	public SecurityTokenReference() {
		this.namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
		this.prefix = "wsse";
		this.localName = "SecurityTokenReference";
		// The wsuId is a bare UUID, without the SecurityToken- prefix used for tokens.
		this.wsuId = UUID.generate().toString(); 
	}

	/**
	 * 通过一个wsse:SecurityTokenReference元素创建一个SecurityTokenReference对象
	 * 
	 * @param eSTR 对应的wsse:SecurityTokenReference元素 
	 */
	public SecurityTokenReference(Element eSTR) {
		super(eSTR);
		
		//获取Reference-s
		Vector eRefs = XMLUtils.getChildElementsByNS(eSTR,"http://schemas.xmlsoap.org/ws/2002/07/secext", "Reference");
		if(eRefs != null && eRefs.size() !=0 ){
			String uri = null;
			for(int i=0; i < eRefs.size(); i++){
			    Element eRef = (Element)eRefs.get(i);
			    uri = eRef.getAttribute("URI");
			    // getAttribute yields an empty string for a missing URI, so such references are
			    // dropped rather than stored empty.
			    if (uri != null && !uri.equals("")){
				    this.references.add(uri);
			    }
			    eRef = null;
			}
		}
	}
	
	/**
	 * 获取对应的安全凭据的URI数组 
	 * 
	 * @return String[] 对应的URI数组
	 */
	public String[] getReferenceURIs() {
		// Returns null, not an empty array, when nothing is stored.
		if(references.size()==0)
			return null;
		
		String[] refs = new String[references.size()];
	    references.toArray(refs);
	    return refs;
	}

	/**
	 * 添加一个Reference
	 * 
	 * @param refURI
	 */
	public void addReference(String refURI) {
		this.references.add(refURI);
	}
	
	/**
	 * 添加一个Reference
	 * 
	 * @param securityToken
	 */
	public void addReference(SecurityToken securityToken) {
		// A token without an id adds nothing; id abc becomes the same-document reference #abc.
		if(securityToken.getId() != null){
			this.references.add(new StringBuffer("#").append(securityToken.getId()).toString());
		}
	}
	
	
	/**
	 * 产生该SecurityTokenReference对应的XML元素
	 * 
	 * @param doc XML Document
	 * @return 对应的XML元素
	 * @exception SOAPException
	 */
	public Element toElement(Document doc) throws SOAPException {
	    Element eSTR = super.toElement(doc);
	    
		// Each stored URI, however it was added, becomes its own Reference element.
		for(int i=0; i< references.size(); i++){
			Element eRef = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Reference");
			eRef.setAttribute("URI", (String)references.get(i));
			eSTR.appendChild(eRef);
		}
		
	    //update the element
	    this.element = eSTR;
	    return eSTR;
	}
	
}
