/*
 * Picks a key for a KeyInfo element by walking its child nodes in document order and dispatching
 * each element, by local name, to the processor registered for that kind of child. Text nodes and
 * unrecognised elements go to a list of generic processors, which are tried in the order they were
 * added. The setters must be called before processKeyInfo for the matching children to produce
 * anything. KeyName and KeyValue are the exceptions: their processors are created from default
 * class names on first use and then kept in the fields. The first non-null key ends the walk, and
 * each processor signals "no key" by returning null.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is an class returning Key according to content of KeyInfo element <p>
 */
public class KeyInfoResolver {

    /**
     * Each of these fields is null until its setter is called; while it is null, the matching
     * child kind yields no key and the walk moves on to the next child.
     */
    private X509DataProcessor x509Processor;
    private KeyNameProcessor keynameProcessor;
    private KeyValueProcessor keyvalueProcessor;
    private PGPDataProcessor pgpProcessor;
    private MGMTDataProcessor mgmtProcessor;
    private SPKIDataProcessor spkiProcessor;
    private RetrievalMethodProcessor retProcessor;
    

    /**
     * Generic processors for children the dispatch does not recognise; the Vector is created on
     * the first addKeyProcessor call, so it stays null if none were ever added.
     */
    private Vector keyProcessors;

    /**
     * Resolves the key from the children of the KeyInfo element.
     * Returns the first key found, or null if none is found or an error occurs.
     * 
     * @param keyInfo the KeyInfo element
     * @param ispublic whether a public key is wanted
     * @return the key
     */
    public Key processKeyInfo( final Element keyInfo ,boolean ispublic) 
    {
    	Key key = null;
    	
    	Log.setMsg("KeyInfo.processKeyInfo, in ...");
    	
    	// Any exception from a processor, including the checked InvalidKeyException and
    	// NoSuchAlgorithmException, lands in the empty catch below and ends the walk, so one
    	// failing child stops every later child from being tried.
    	try{
    		NodeList nodeKeys = keyInfo.getChildNodes();
    	
    		// key is reassigned for each element or text child, so a null from one child does not
    		// end the walk; e.g. a KeyName yielding null followed by an X509Data yielding a key
    		// returns the X509Data key.
    		for(int i = 0; i < nodeKeys.getLength(); i ++){
    			Node nodeKey = nodeKeys.item(i);
    			// Other node kinds, such as comments, leave key untouched; it is still null at
    			// that point because a non-null key would already have ended the loop.
    			if (nodeKey instanceof Element) {
    				String tagName = ((Element) nodeKey).getLocalName();
    				if(tagName.equals(Constant.TAG_KEYNAME_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, keyname");
    					key = processKeyName(nodeKey, ispublic);
    				}else if(tagName.equals(Constant.TAG_KEYVALUE_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, key value");
    					key = processKeyValue(nodeKey,ispublic);
    				}else if(tagName.equals(Constant.TAG_MGMTDATA_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, Mgmt data");
    					key = processMgmt(nodeKey,ispublic);
    				}else if(tagName.equals(Constant.TAG_X509DATA_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, X509Data");
    					key = processX509(nodeKey,ispublic);
    				}else if(tagName.equals(Constant.TAG_SPKIDATA_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, SPKIData");
    					key = processSpki(nodeKey,ispublic);
    				}else if(tagName.equals(Constant.TAG_PGPDATA_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, PGPData");
    					key = processPgp(nodeKey,ispublic);
    				}else if(tagName.equals(Constant.TAG_RETIREVALMETHOD_NAME)){
		                Log.setMsg("KeyInfo.processKeyInfo, Retrieval Method");
    					key = processRet(nodeKey,ispublic);
    				}else{
		                Log.setMsg("KeyInfo.processKeyInfo, AnyKey");
    					key = processAny(nodeKey,ispublic);
    				}
    			}else if(nodeKey instanceof Text){
		                Log.setMsg("KeyInfo.processKeyInfo, Text representing key");
    				key = processAny(nodeKey,ispublic);
    			}
    			if(key != null){
		                Log.setMsg("KeyInfo.processKeyInfo, get key");
    				break;
    			}
    		}
    	
		    Log.setMsg("KeyInfo.processKeyInfo, exit ...");
    		return key;
    	}catch(Exception e){}
    	
    	return null;
    }



    
    
    /**
     * Add a key processor which will be appended to the last position
     * of the KeyProcessor stack.
     * 
     * @param processor
     */
    public void addKeyProcessor(KeyProcessor processor) 
    {
    	// Processors are appended, so one added earlier is asked first in processAny and wins if
    	// it returns a key.
    	if (keyProcessors == null) keyProcessors = new Vector();
        keyProcessors.add(processor);
    }
    
    /**
     * Set the X509Data processor
     * 
     * @param processor
     */
    public void setX509DataProcessor(X509DataProcessor processor) 
    {
        this.x509Processor = processor;
    }
    
    /**
     * Set the keyname processor
     * 
     * @param processor
     */
    public void setKeyNameProcessor(KeyNameProcessor processor) 
    {
        this.keynameProcessor = processor;
    }
    
    
    /**
     * Set PGP processor
     * 
     * @param processor
     */
    public void setPGPDataProcessor(PGPDataProcessor processor) 
    {
        this.pgpProcessor = processor;
    }
    
    /**
     * Set SPKI processor
     * 
     * @param processor
     */
    public void setSPKIProcessor(SPKIDataProcessor processor) 
    {
        this.spkiProcessor = processor;

    }
    
    /**
     * Set MgmtData processor
     * 
     * @param processor
     */
    public void setMGMTDataProcessor(MGMTDataProcessor processor) 
    {
        this.mgmtProcessor = processor;
    }
    
    /**
     * Set RetrievalMethod processor
     * 
     * @param processor
     */
    public void setRetrievalMethodProcessor(RetrievalMethodProcessor processor) 
    {
        this.retProcessor = processor;

    }
    
    
    
   
    private Key processKeyName( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            Key key = null;
            
		    Log.setMsg("KeyInfo.processKeyKeyName, in ...");
            
            // fall back to the default keyname processor if none was set
            if(keynameProcessor == null)
            	try{
            		// The instance is stored in the field, so it is created once and reused by
            		// later calls; if loading fails, this child gives null and the next call tries
            		// again.
            		keynameProcessor = (KeyNameProcessor) Class.forName(Constant.DFT_KEY_KEYNAMEPROCESSOR).newInstance();
            		Log.setMsg("KeyInfo.processKeyKeyName, create default keyname processor");
            	}catch(Exception e){
            		Log.setMsg("KeyInfo.processKeyKeyName, catch Exception");
            		return null;
            	}
            
            key = keynameProcessor.getKey(nodeKey, ispublic);
            if(key == null)
            	Log.setMsg("KeyInfo.processKeyKeyName, key is null");
            else
            	Log.setMsg("KeyInfo.processKeyKeyName, get valid key");
		    Log.setMsg("KeyInfo.processKeyKeyName, exit ...");
            return key;
    }
    
    
    
    private Key processKeyValue( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            Key key = null;
            
		    Log.setMsg("KeyInfo.processKeyKeyValue, in ...");
            
            // fall back to the default keyvalue processor if none was set
            if(keyvalueProcessor == null)
            	try{
            		// Same lazy creation as for KeyName: the default is cached in the field, and a
            		// failed load yields null for this child only, letting the walk continue.
            		keyvalueProcessor = (KeyValueProcessor) Class.forName(Constant.DFT_KEY_KEYVALUEPROCESSOR).newInstance();
            		Log.setMsg("KeyInfo.processKeyKeyValue, create default keyvalue processor");
            	}catch(Exception e){
            		Log.setMsg("KeyInfo.processKeyKeyValue, catch Exception");
            		return null;
            	}
            
            key = keyvalueProcessor.getKey(nodeKey, ispublic);
            if(key == null)
            	Log.setMsg("KeyInfo.processKeyKeyValue, key is null");
            else
            	Log.setMsg("KeyInfo.processKeyKeyValue, get valid key");
		    Log.setMsg("KeyInfo.processKeyKeyValue, exit ...");
            return key;
    }
    
    
    private Key processMgmt( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            // Unlike KeyName and KeyValue, this kind and the ones below have no default processor,
            // so without the matching setter call they always return null.
            if(mgmtProcessor == null) return null;
            return mgmtProcessor.getKey(nodeKey, ispublic);
    }
    
    private Key processX509( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            if(x509Processor == null) return null;
            return x509Processor.getKey(nodeKey, ispublic);
    }
    
    private Key processSpki( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            if(spkiProcessor == null) return null;
            return spkiProcessor.getKey(nodeKey, ispublic);
    }
    
    
    private Key processPgp( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            if(pgpProcessor == null) return null;
            return pgpProcessor.getKey(nodeKey, ispublic);
    }
    
    private Key processRet( final Node nodeKey, boolean ispublic )
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            if(retProcessor == null) return null;
            return retProcessor.getKey(nodeKey, ispublic);
    }
    
    /**
     * Asks each generic processor in insertion order and returns the first non-null key; when
     * there are no processors, or none succeeds, the local key is still null and that is returned.
     */
    private Key processAny( final Node nodeKey, boolean ispublic)
        throws InvalidKeyException, NoSuchAlgorithmException {
            
            Key key = null;
            
            if (keyProcessors != null) {
            	for (int i = 0; i < keyProcessors.size(); i ++) {
            		KeyProcessor processor = (KeyProcessor) keyProcessors.elementAt(i);
            		Key rtn = processor.getKey(nodeKey,ispublic);
            		if (rtn != null) return rtn;
            	}
            }
            
            return key;
    }
    


}
