/*
 * Builds and reads XML Encryption entries for a SOAP security header, in one of two modes. The
 * header entry is either an xenc:EncryptedKey that carries a wrapped symmetric key and its own
 * ReferenceList, or a bare xenc:ReferenceList. On the sending side, the caller sets the parts,
 * algorithms and keys, then calls toElement, which creates and wraps the data key. It then calls
 * encrypt, which replaces each listed part with EncryptedData and links it by a DataReference. On
 * the receiving side, the Element constructor picks the mode and decrypt(key) unwraps the data key
 * if needed, then follows each DataReference, writing the parts and algorithm names it finds back
 * into the fields.
 */
package org.beltavex.soap.soapsec;

import java.security.Key;
import java.util.List;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.xml.namespace.QName;

import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.core.enc.EncryptedData;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgImpl;
import org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgorithm;
import org.beltavex.xdsec.syntax.enc.XCipherData;
import org.beltavex.xdsec.syntax.enc.XEncryptedData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.syntax.enc.XReferenceList;
import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.soap.util.UUID;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 用于加密消息内容
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class Encryption extends SOAPSecurityElement
{
    /**
     * 加密的消息部分
     */
    private List vEncParts = new Vector();

    /**
     * 加密消息元素的内容还是元素？
     */
    private boolean bEncElemContent = true;

    /**
     * 是否加密对称密钥：true--生成EncryptedKey，false--只生成ReferenceList
     */
    private boolean bEncKey = true;

    /**
     * 用于加密密钥的算法URI
     */
    private String sEncKeyAlg = Constant.ALG_RSA15_URI;

    /**
     * 用于加密密钥的密钥
     */
    private Key kEncKeyKey = null;

    /**
     * 用于解密密钥的密钥
     */
    private Key kDecKeyKey = null;

    /**
     * 用于加密消息的算法URI
     */
    private String sEncDataAlg = Constant.ALG_DES_URI;

    /**
     * 用于加密消息的密钥
     */
    private Key kEncDataKey = null;

    /**
     * 用于解密消息的密钥
     */
    private Key kDecDataKey = null;

    /**
     * 密钥名（用于在客户端查找服务器的公开密钥）
     */
    private String sKeyName = null;

    // Security header element that encrypt searches when a part is not found in the message
    // document; it is set only by toElement(doc, eSecurity) and stays null otherwise.
    private Element mSecurity = null;

    /**
     * Encryption的默认构造函数
     */
    public Encryption() {
        // The entry defaults to xenc:EncryptedKey; toElement later resets localName to match
        // bEncKey.
        namespaceURI = "http://www.w3.org/2001/04/xmlenc#";
        prefix = "xenc";
        localName = "EncryptedKey";
        // The body is encrypted by default; callers add or remove parts from here.
        vEncParts.add (Constants.PARTINFO_BODY);
    }

    /**
     * Encryption的构造函数
     * @param securityToken 安全令牌
     */
    public Encryption(SecurityToken securityToken) {
        // Starts from the same defaults as the no-argument constructor, including the body part.
        this();
    }

    /**
     * Encryption的构造函数
     * @param eEncryption W3C Element
     */
    public Encryption(Element eEncryption)
            throws SOAPException{
        // The mode is chosen from localName after the superclass constructor runs: ReferenceList
        // means no wrapped key, EncryptedKey means a wrapped key, and any other name is rejected
        // with a client fault. vEncParts starts empty on this path and is filled by decrypt.
        super(eEncryption);
        if ("ReferenceList".equals(localName))
            bEncKey = false;
        else if ("EncryptedKey".equals(localName))
            bEncKey = true;
        else
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c7\u00ba\u00cf\u00b7\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
    }

    /**
     * 添加加密的消息部件
     * @param partInfo 要添加到加密域的消息部件
     */
    public void addEncPart(QName partInfo) {
        // Duplicates are ignored, and the list keeps insertion order, which is the order in which
        // encrypt processes the parts.
        if (!vEncParts.contains (partInfo))
            vEncParts.add (partInfo);
    }

    /**
     * 获取加密的消息部件
     * @return 返回加密的消息部件
     */
    public QName[] getEncParts() {
        // An empty part list yields a zero-length array.
        QName [] pis = new QName[vEncParts.size()];
        vEncParts.toArray (pis);
        return pis;
    }

    // Linear scan using QName.equals, so a part matches on namespace URI and local part, and its
    // prefix does not count.
    public boolean isEncryptingPart(QName part){
        for (int i=0; i<vEncParts.size(); i++){
            if (vEncParts.get(i).equals(part)){
                return true;
            }
        }
        return false;
    }

    /**
     * 从加密的消息部件中删除
     * @param partInfo 要从中删除出的消息部件
     * @return 返回删除回的消息部件
     */
    public QName removeEncPart(QName partInfo) {
        // Removes only the first equal entry and returns the argument, or null if nothing matched;
        // decrypt can add equal entries more than once.
        return vEncParts.remove (partInfo) ? partInfo : null;
    }

    /**
     * 判断是要加密元素内容还是整个元素
     * @return 返回加密的目标是什么
     */
    public boolean isEncElemContent() {
        return bEncElemContent;
    }

    /**
     * 修改加密的目标是元素内容还是整个元素
     * @param encElemContent 如果是true，则只加密元素内容；否则加密整个元素
     */
    public void setEncElemContent(boolean encElemContent) {
        bEncElemContent = encElemContent;
    }

    /**
     * 判断是否加密对称密钥
     * @return 返回是否加密对称密钥
     */
    public boolean isEncKey() {
        return bEncKey;
    }

    /**
     * 修改是否加密对称密钥
     * @param encKey 如果是true，则加密对称密钥
     */
    public void setEncKey(boolean encKey) {
        bEncKey = encKey;
    }

    /**
     * 获取密钥加密算法的URI
     * @return 返回用于密钥加密的算法URI
     */
    public String getEncKeyAlg() {
        return sEncKeyAlg;
    }

    /**
     * 修改密钥加密算法的URI
     * @param encKeyAlg 新的密钥加密算法URI
     */
    public void setEncKeyAlg(String encKeyAlg) {
        sEncKeyAlg = encKeyAlg;
    }

    /**
     * 获取用于加密密钥的Key
     */
    public Key getEncKeyKey() {
        return kEncKeyKey;
    }

    /**
     * 设置用于加密密钥的Key
     */
    public void setEncKeyKey (Key key) {
        kEncKeyKey = key;
    }

    /**
     * 获得用于解密密钥的Key
     */
    public Key getDecKeyKey() {
        return kDecKeyKey;
    }

    /**
     * 设置用于解密密钥的Key
     */
    public void setDecKeyKey(Key key) {
        kDecKeyKey = key;
    }

    /**
     * 获取内容加密算法的URI
     * @return 返回用于内容加密的算法URI
     */
    public String getEncDataAlg() {
        return sEncDataAlg;
    }

    /**
     * 修改内容加密算法的URI
     * @param alg 新的内容加密算法URI
     */
    public void setEncDataAlg(String alg) {
        sEncDataAlg = alg;
    }

    /**
     * 获得用于加密内容的Key
     */
    public Key getEncDataKey() {
        return kEncDataKey;
    }

    /**
     * 设置用于加密内容的Key
     */
    public void setEncDataKey(Key key) {
        kEncDataKey = key;
    }

    /**
     * 获取用于解密内容的Key
     */
    public Key getDecDataKey() {
        return kDecDataKey;
    }

    /**
     * 设置用于解密内容的密钥
     */
    public void setDecDataKey(Key key) {
        kDecDataKey = key;
    }

    /**
     * 获取密钥名
     */
    public String getKeyName() {
        return sKeyName;
    }

    /**
     * 设置密钥名
     */
    public void setKeyName(String keyName) {
        sKeyName = keyName;
    }

    /**
     * 将对象转换成W3C Element
     * @param doc W3C Document
     * @return 返回W3C Element
     */
    public Element toElement(Document doc) throws SOAPException {
        // A data key is generated from sEncDataAlg only when none was set, so a key supplied by
        // the caller is kept; encrypt later uses this same key for every part.
        if (kEncDataKey == null){
            //生成用于内容加密的密钥
            kEncDataKey = createEncDataKey(sEncDataAlg);
        }

        // localName is reassigned here so it always matches the element that toElement builds.
        if (bEncKey){//如果是加密密钥
            localName = "EncryptedKey";
            //创建xdsec的EncryptedKey对象
            XEncryptedKey xEncKey = new XEncryptedKey();
            xEncKey.setEncryptionMethod(sEncKeyAlg);
            //如果有密钥名
            if (sKeyName != null){
                xEncKey.addKeyName (sKeyName);
            }
            // The EncryptedKey is built with an empty CipherValue before the wrapping step below
            // runs on the built element.
            xEncKey.setCipherData(new XCipherData());
            xEncKey.setCipherValue( "" );
            // This empty ReferenceList inside the EncryptedKey is where encrypt later appends the
            // DataReference entries.
            xEncKey.setReferenceList(new XReferenceList());
            element = xEncKey.toElement( doc );
            //加密密钥
            try{
                EncryptedKey oEncKey = new EncryptedKey();
                // The wrapping works on the element just built: kEncDataKey is encrypted with
                // kEncKeyKey using the method set from sEncKeyAlg.
                oEncKey.setEncKey (element);
                //用加密密钥的密钥加密内容密钥
                oEncKey.encrypt(kEncDataKey, kEncKeyKey);
            } catch (Exception ex){
                // Any exception during wrapping becomes a client SOAPException that keeps the
                // cause.
                throw new SOAPException (Constants.FAULT_CODE_CLIENT, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dd\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d0\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd", ex);
            }
        } else {
            localName = "ReferenceList";
            // The standalone ReferenceList declares the xenc prefix on itself, so the
            // DataReference children created with that prefix resolve wherever the element is
            // placed.
            element = new XReferenceList().toElement(doc);
            //添加命名空间定义
            element.setAttribute(Constants.NS_PRE_XMLNS+":"+
                                 "xenc",
                                 "http://www.w3.org/2001/04/xmlenc#");
        }
        // The result is also kept in the element field, which encrypt and decrypt read, so
        // toElement must run before encrypt.
        return element;
    }

    // Records the Security header so that encrypt can also find parts located inside it, then
    // builds the element as the one-argument form does.
    public Element toElement(Document doc, Element eSecurity) throws SOAPException{
        mSecurity = eSecurity;
        return toElement(doc);
    }

    /**
     * 对消息进行加密操作
     */
    public void encrypt() throws SOAPException{
        // In EncryptedKey mode, references go into the first ReferenceList child of the
        // EncryptedKey; in ReferenceList mode, they go into the entry itself.
        Element eReferenceList = null;
        if (bEncKey){
            List ReferenceLists = XMLUtils.getChildElementsByNS (element, Constant.NS_XMLENC_NAME,
                                                      Constant.ENC_REFERENCELIST_TAG);
            eReferenceList = (Element)((Vector)ReferenceLists).firstElement();
        } else {
            eReferenceList = element;
        }

        try{
            for (int i=0; i<vEncParts.size(); i++){
                QName partInfo = (QName)vEncParts.get(i);
                // The parts are looked up in the document that owns the header element, so that
                // element must already belong to the message document.
                Document doc = element.getOwnerDocument();
                // The search covers the whole document in document order, and only item(0) is
                // encrypted. For example, if two elements share the part's QName, only the first
                // one in the document is encrypted.
                NodeList nlParts = doc.getElementsByTagNameNS(partInfo.getNamespaceURI(),
                                                              partInfo.getLocalPart());
                //查找元素，如果查找不到，则到Security元素里查找，否则抛出异常
                if ((nlParts == null) || (nlParts.getLength()<=0)){
                    // Falls back to the Security header element when the document search finds
                    // nothing.
                    nlParts = mSecurity.getElementsByTagNameNS(partInfo.getNamespaceURI(),
                                                               partInfo.getLocalPart());
                }
                // A part found in neither place raises a client fault; since this is inside the
                // try, the catch below wraps it in a second SOAPException.
                if ((nlParts == null) || (nlParts.getLength()<=0)){
                    throw new SOAPException (Constants.FAULT_CODE_CLIENT,
                                             "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"+partInfo.getNamespaceURI()+
                                             ":"+partInfo.getLocalPart()+"\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
                }

                Element ePart = (Element)nlParts.item(0);
                //创建EncryptedData基础
                XEncryptedData xEncData = new XEncryptedData();
                xEncData.setEncryptionMethod(sEncDataAlg);
                //如果有密钥名，自动创建KeyInfo元素
                if (!bEncKey && sKeyName != null){
                    XKeyInfo xKeyInfo = new XKeyInfo();
                    xKeyInfo.addKeyName(sKeyName);
                    xEncData.setKeyInfo(xKeyInfo);
                }
                xEncData.setCipherData(new XCipherData());
                xEncData.setCipherValue("");
                Element eEncData = xEncData.toElement(doc);

                //创建新的Id，为EncryptedData元素添加Id属性
                String partId = UUID.generate().toString();
                eEncData.setAttribute ("Id", partId);

                //把<xenc:DataReference>添加到ReferenceList中
                String sTagName = "xenc:"+
                                  Constant.ENC_DATAREFERENCE_TAG;
                Element eDataRef = doc.createElementNS (Constant.NS_XMLENC_NAME,
                                                        sTagName);
                eDataRef.setAttribute (Constant.ATT_URI, "#"+partId);
                // DataReferences are appended in the same order as vEncParts.
                eReferenceList.appendChild (eDataRef);

                //加密元素
                EncryptedData oEncData = new EncryptedData();
                oEncData.setEncData (eEncData);
                // bEncElemContent chooses whether only the part's content or the whole part is
                // replaced; every part is encrypted with the same data key.
                oEncData.encrypt (ePart, kEncDataKey, bEncElemContent, true);
            }
        }catch(Exception ex){
            throw new SOAPException (Constants.FAULT_CODE_CLIENT, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dd\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd", ex);
        }
    }

    /**
     * 进行解密操作
     */
    public void decrypt(Key decKey) throws SOAPException{
        // A non-null decKey overrides kDecKeyKey in EncryptedKey mode or kDecDataKey in
        // ReferenceList mode; null keeps whichever key was set before.
        Element eReferenceList = null;
        if (bEncKey){
            List ReferenceLists = XMLUtils.getChildElementsByNS(element, Constant.NS_XMLENC_NAME,
                                                             Constant.ENC_REFERENCELIST_TAG);
            eReferenceList = (Element)((Vector)ReferenceLists).firstElement();
            if (decKey != null){
                kDecKeyKey = decKey;
            }

            try{
                //解密密钥
                EncryptedKey oEncKey = new EncryptedKey();
                oEncKey.setEncKey (element);
                // The unwrapped bytes are the data key, which is turned into a Key under the name
                // DESede before any EncryptedData is processed.
                byte[] decdatakey = oEncKey.decrypt (kDecKeyKey, "");

                //字节流转换成对称密钥
                kDecDataKey = CredManager.getKey (decdatakey,
                                "DESede");
                // The key-wrapping algorithm read from the message replaces the configured one.
                sEncKeyAlg = oEncKey.getEncAlgName();
            } catch (Exception ex){
                throw new SOAPException (Constants.FAULT_CODE_CLIENT, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dc\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00bf\u00ca\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd", ex);
            }

        } else {
            eReferenceList = element;
            if (decKey != null){
                kDecDataKey = decKey;
            }
        }

        // Each DataReference child is followed in order.
        if (eReferenceList != null){
            Document doc = eReferenceList.getOwnerDocument();
            List eReferences = XMLUtils.getChildElementsByNS (eReferenceList, Constant.NS_XMLENC_NAME,
                                                       Constant.ENC_DATAREFERENCE_TAG);
            String id = null;
            try{
                for (int i=0; i<eReferences.size(); i++){
                    Element eReference = (Element)eReferences.get(i);
                    // Only same-document references that start with '#' are followed; other URIs
                    // are skipped without error.
                    String uri = eReference.getAttribute (Constant.ATT_URI);
                    //只能是基于本地URI的引用
                    if (uri.charAt(0) == '#'){
                        //获取EncryptedData元素
                        id = uri.substring(1);
                        // The Id is resolved in the whole document that owns the reference list.
                        Element eEncData = XMLUtils.getElementById (doc, id);
                        //获取加密的类型
                        if (Constant.ENC_TYPE_CONTENT.equals (eEncData.getAttribute (Constant.ATT_TYPE))){
                            //如果加密内容，则获取加密元素的父元素
                            bEncElemContent = true;
                            Element parent = (Element)eEncData.getParentNode();
                            vEncParts.add (new QName(parent.getNamespaceURI(),
                                                     parent.getLocalName()));
                        }else{
                            //如果加密元素，则获取加密元素本身
                            bEncElemContent = false;
                            vEncParts.add (new QName(eEncData.getNamespaceURI(),
                                                     eEncData.getLocalName()));
                        }
                        //解密EncryptedData元素
                        EncryptedData oEncData = new EncryptedData();
                        oEncData.setEncData (eEncData);
                        // All references are decrypted with the single kDecDataKey resolved above.
                        oEncData.decrypt (kDecDataKey, "", true);
                        sEncDataAlg = oEncData.getEncAlgName();
                    }
                }
            } catch (Exception ex){
                // The message carries the Id of the reference being handled, or null if the
                // failure came before any '#' reference.
                throw new SOAPException (Constants.FAULT_CODE_CLIENT,
                                         "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdId = "+id, ex);
            }
        }
    }

    /**
     * 根据用于加密消息的算法URI创建用于分组加密算法的密钥
     * @return 用于分组加密算法的密钥
     */
    private static Key createEncDataKey(String keyAlgURI) throws SOAPException{
        // Maps the algorithm URI to a JCE algorithm ID and provider, and strips any mode and
        // padding suffix. For example, "DESede/CBC/PKCS5Padding" becomes "DESede" because
        // everything from the first '/' onward is dropped. An unknown URI or a missing provider
        // ends in a client fault.
        try{
            BlockEncryptionAlgorithm alg = new BlockEncryptionAlgImpl();
            alg.setURI(keyAlgURI);
            String sProvider = alg.getProvider();
            String sAlgName = alg.getAlgId();
            int index = sAlgName.indexOf("/");
            // index>0 keeps the full ID when there is no '/', and also when '/' is the first
            // character.
            if (index>0) sAlgName = sAlgName.substring(0, index);
            KeyGenerator keyg = KeyGenerator.getInstance(sAlgName, sProvider);
            return keyg.generateKey();
        }catch(Exception ex){
            throw new SOAPException (Constants.FAULT_CODE_CLIENT, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dd\u00bc\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd", ex);
        }
    }

    /**
     * 判断参数中的SOAP头元素是否EncryptedKey或ReferenceList
     * @param element 检测的Element
     * @return 如果是true则是，否则不是
     */
    public static boolean isEncryption(Element element) {
        //Element元素丢失情况
        if (element == null) return false;
        //是否是加密头
        if ("http://www.w3.org/2001/04/xmlenc#".equals (element.getNamespaceURI()) &&
            "ReferenceList".equals(element.getLocalName())){
            // true only for the xenc namespace with local name ReferenceList or EncryptedKey, the
            // same two names the Element constructor accepts; null or any other element gives
            // false.
            return true;
        }
        if ("http://www.w3.org/2001/04/xmlenc#".equals (element.getNamespaceURI()) &&
            "EncryptedKey".equals(element.getLocalName())){
            return true;
        }
        return false;
    }
}
