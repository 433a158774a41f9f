package org.beltavex.xdsec.core.enc;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.exception.CipherDataNotFoundException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
* @ClassName: EncryptedData 
* @Description: 这个类是用来处理<xenc:EncryptedData>元素。注意这里加密的可以是ELEMENT，也可以是
				CONTENT。也可以加密InputStream数据。
* @ 注意:作为EncryptedItem的一个子类，EncryptedData要求配置
		1）算法工厂类：所用算法必须是已经注册可用的；
		2）若有使用KeyInfo，KeyInfo解析器必须已经配置好可用的KeyProcessor,否则将无法处理KeyInfo
		3）若有使用URI，必须为EncryptedData配置ResourceResolver
		4）若使用ENCRYPTEDKEY的安全机制，请配置EncryptedKeyProcessor
 */
public class EncryptedData extends EncryptedItem{
  
	public EncryptedData()
	{
		super(ENCRYPTEDDATA);
	}
	/**
	* @Title: setEncData
	* @Description: 设置xenc:EncryptedData元素，该元素里主要包含2部分
	* 1、EncryptionMethod，来指定所使用的加密算法
	* 2、keyinfo。用来指定获得密钥的方法，非必须指定
	* @param encData
	*/
	public void setEncData(Element encData) {
		mencItem = encData;
	}
	
	
	/**
	* @Title: encrypt
	* @Description: 进行加密:默认为加密元素,密文为替换元素
	* @param dataObject:要加密的数据
	* @param key:密钥
	* @return byte[]加密后的密文
	*/
	public byte[] encrypt(Element dataObject, Key key) throws NoSuchAlgorithmException, EncryptException {
		return encrypt(dataObject,key,false,true,null);
	}
	/**
	* @Title: encrypt
	* @Description: 进行加密:密文为替换元素
	* @param dataObject:要加密的数据
	* @param key:密钥
	* @param isContentOnly：是否是CONTENT
	* @return byte[]加密后的密文
	*/
	public byte[] encrypt(Element dataObject, Key key, boolean isContentOnly) throws NoSuchAlgorithmException, EncryptException {
		return encrypt(dataObject,key,isContentOnly,true,null);
	}
	/**
	* @Title: encrypt
	* @Description: 进行加密
	* @param dataObject:要加密的数据
	* @param key:密钥
	* @param isContentOnly：是否是CONTENT
	* @param isReplaced:密文是否替换明文
	* @return byte[]加密后的密文
	*/
	public byte[] encrypt(Element dataObject, Key key, boolean isContentOnly,boolean isReplaced) throws NoSuchAlgorithmException, EncryptException {
		return encrypt(dataObject,key,isContentOnly,isReplaced,null);
	}
	/**
	* @Title: encrypt
	* @Description: 进行加密
	* @param dataObject:要加密的数据
	* @param key:密钥
	* @param isContentOnly：是否是CONTENT
	* @param isReplaced:密文是否替换明文
	* @param algName：所使用的加密算法
	* @return byte[]加密后的密文
	*/

	public byte[] encrypt(Element dataObject, Key key, boolean isContentOnly, boolean isReplaced,String algName) throws NoSuchAlgorithmException, EncryptException {
		byte[] data = null;

		if ( isContentOnly)
		{
			NodeList nodes = null;
			try
			{
				nodes = dataObject.getChildNodes();
			}
			catch(Exception ex)
			{
				throw new EncryptException("select nodelist exception");
			}
			nodes = dataObject.getChildNodes();
			
			data = XMLUtils.canonicalizeNodeList(nodes,true);
			String strTemp = null;
			Node node = null;
			for (int i=0; i<nodes.getLength(); i++){
				node = nodes.item(i);
				if (strTemp == null){
					strTemp = DOMWriter.nodeToString(node);
				}else {
					strTemp = strTemp + DOMWriter.nodeToString(node);
				}		
			}
			data = (strTemp == null) ? new byte[0] : strTemp.getBytes();
		}
		else
		{
			data = DOMWriter.nodeToString(dataObject).getBytes();
		}
		
		
		byte[] cipher= innerEncrypt(data,key,algName);
		
		if ( isContentOnly )
		{
			mencItem.setAttribute(Constant.ATT_TYPE,Constant.ENC_TYPE_CONTENT);
		}
		else
		{
			mencItem.setAttribute(Constant.ATT_TYPE,Constant.ENC_TYPE_ELEMENT);
		}
		
		if ( isReplaced && isContentOnly )
		{
				XMLUtils.removeChildNodes(dataObject);
				// no line breaks around it: decrypting puts back exactly the content, as signed
				dataObject.appendChild(mencItem);
		}

		if ( isReplaced && !isContentOnly )
		{
			Node parent = dataObject.getParentNode();
			parent.replaceChild(mencItem, dataObject);
		}
		
		return cipher;
	}

		/**
		* @Title: encrypt
		* @Description: 加密InputStream
		* @param dataObject
		* @param key
		* @return
		*/
		public byte[] encrypt(InputStream dataObject, Key key)
		throws NoSuchAlgorithmException, EncryptException {
			return encrypt(dataObject,key,null);
		}
		/**
		* @Title: encrypt
		* @Description: 加密InputStream
		* @param dataObject:需要加密的数据，以流的方式来给出。
		* @param key:密钥
		* @param algName:所使用的加密算法
		* @return byte[]输出密文
		*/
		public byte[] encrypt(InputStream dataObject, Key key,String algName)
			throws NoSuchAlgorithmException, EncryptException {
			byte[] data = null;
			try
			{
				data = JavaUtils.getBytesFromStream(dataObject);
			}
			catch(IOException e)
			{
				Log.setMsg("Enctypted.encrypt():Failue to get bytes from inputstream.");
				throw new EncryptException("get bytes from inputstream");
			}		
			byte[] cipher = innerEncrypt(data,key,algName);
			return cipher;
		}

		/**
		 * 
		 * @param baseURI
		 * @param isRestore:解密后是否还原源文档
		 * @return
		 * @throws CipherDataNotFoundException
		 * @throws DataObjectNotFoundException
		 * @throws NoSuchAlgorithmException
		 * @throws TransformationException
		 * @throws KeyResolverException
		 * @throws DecryptException
		 */
		public byte[] decrypt(String baseURI,boolean isRestore)
			throws CipherDataNotFoundException, DataObjectNotFoundException, NoSuchAlgorithmException, TransformationException, KeyResolverException, DecryptException
		{
			return decrypt(null,null,baseURI,isRestore,null);
		}

		/**
		 * 
		 * @param keyData
		 * @param baseURI
		 * @param isRestore
		 * @return
		 * @throws CipherDataNotFoundException
		 * @throws DataObjectNotFoundException
		 * @throws NoSuchAlgorithmException
		 * @throws TransformationException
		 * @throws KeyResolverException
		 * @throws DecryptException
		 */

		public byte[] decrypt(byte[] keyData,String baseURI,boolean isRestore)
			throws CipherDataNotFoundException, DataObjectNotFoundException, NoSuchAlgorithmException, TransformationException, KeyResolverException, DecryptException
		{
			return decrypt(keyData,baseURI,isRestore,null);
		}

		/**
		 * 
		 * @param key
		 * @param baseURI
		 * @param isRestore
		 * @return
		 * @throws CipherDataNotFoundException
		 * @throws DataObjectNotFoundException
		 * @throws NoSuchAlgorithmException
		 * @throws TransformationException
		 * @throws KeyResolverException
		 * @throws DecryptException
		 */

		public byte[] decrypt(Key key,String baseURI,boolean isRestore)
			throws CipherDataNotFoundException, DataObjectNotFoundException, NoSuchAlgorithmException, TransformationException, KeyResolverException, DecryptException
		{
			return decrypt(key,baseURI,isRestore,null);
		}


		public byte[] decrypt(String baseURI,boolean isRestore,String algName)
			throws NoSuchAlgorithmException,DataObjectNotFoundException,CipherDataNotFoundException,TransformationException,KeyResolverException,DecryptException
		{
			return decrypt(null,null,baseURI,isRestore,algName);
		}

		public byte[] decrypt(byte[] keyData,String baseURI,boolean isRestore,String algName)
			throws NoSuchAlgorithmException,DataObjectNotFoundException,CipherDataNotFoundException,TransformationException,KeyResolverException,DecryptException
		{
			Element encData = mencItem;

			return decrypt(null,keyData,baseURI,isRestore,algName);
		}

		public byte[] decrypt(Key key,String baseURI,boolean isRestore,String algName)
			throws NoSuchAlgorithmException,DataObjectNotFoundException,CipherDataNotFoundException,TransformationException,KeyResolverException,DecryptException
		{
			return decrypt(key,null,baseURI,isRestore,algName);
		}

		public byte[] getDecryptResult()
		{
			return plaintext;
		}

		private byte[] decrypt(Key key,byte[] keyData,String baseURI,boolean isRestore,String algName)
			throws NoSuchAlgorithmException,DataObjectNotFoundException,CipherDataNotFoundException,TransformationException,KeyResolverException,DecryptException
		{
			Document doc = null;
			Element encData = mencItem;
			byte[] data = innerDecrypt(key,keyData,baseURI,algName);
			String tmpString = null;
			String type = encData.getAttribute(Constant.ATT_TYPE);
			// Only decrypted XML, an Element or its Content, loses a line break at either end;
			// other data, such as a stream's bytes, is returned as it was decrypted.
			boolean isXml = type.equals(Constant.ENC_TYPE_ELEMENT)||type.equals(Constant.ENC_TYPE_CONTENT);
			if ( isXml && data.length >= 2 && 13==data[0] && 10==data[1] ) 
			{
				tmpString = new String(data);
				tmpString = tmpString.substring(2);
				data = tmpString.getBytes();
			}
				
			int length = data.length;
			if ( isXml && length >= 2 && 13==data[length-2]  && 10==data[length-1] ) 
			{
				tmpString = new String(data);
				tmpString = tmpString.substring(0,tmpString.length()-2);
				data = tmpString.getBytes();
			}
			this.plaintext = isXml ? new String(data).getBytes() : data;

			if ( isRestore && isXml )
			{
				String newString = new String(data);
				Node parent = encData.getParentNode();
				if ( parent.getNodeType() == Node.DOCUMENT_NODE )
				{
					// The root element was encrypted: the parsed plaintext takes its place
					Document rootDoc = (Document)parent;
					doc = DOMWriter.StringToDocument(newString, true);
					rootDoc.replaceChild(rootDoc.importNode(doc.getDocumentElement(), true), encData);
					return data;
				}
				Document vdoc = parent.getOwnerDocument();

				// 以占位文本替换加密元素，再把明文拼接到序列化后的文档中并重新解析
				parent.replaceChild(vdoc.createTextNode("###new###"), encData);				
				String strDoc = DOMWriter.nodeToString(vdoc);
				
				int uniqueSymbolStart = strDoc.indexOf("###new###");
				int uniqueSymbolEnd = uniqueSymbolStart + "###new###".length() - 1;
				strDoc = strDoc.substring(0, uniqueSymbolStart) + new String(data) 
							+ strDoc.substring(uniqueSymbolEnd + 1);
				doc = DOMWriter.StringToDocument(strDoc, true); 
				Element root = doc.getDocumentElement();
				root = (Element)vdoc.importNode(root, true);
				vdoc.replaceChild(root, vdoc.getDocumentElement());
			}
			
			return data;
		}


		public NodeList getReferenceList() {
			return null;
		}


		public String getKeyType() {
			return null;
		}


}
