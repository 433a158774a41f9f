package org.beltavex.xdsec.extension.keyinfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Node;

/**
 * Class to process KeyName element.
 *
 */
public class KeyNameProcessorImpl implements KeyNameProcessor {

   /**
    * Get <tt>java.security.Key</tt> from <code>Node</code>. Here the
    * <code>keyname</code> is the name under which the key is looked up in the
    * credential manager.
    * 
    * @param node the <code>Node</code> represents the key.
    * @param ispublic indicates whether the key is public or private key.
    * @throws NoSuchAlgorithmException
    * @throws InvalidKeyException
    * 
    * @see org.beltavex.xdsec.extension.keyinfo.KeyNameProcessor#getKey(org.w3c.dom.Node,
    *      boolean)
    */
   public Key getKey(Node node, boolean ispublic) throws InvalidKeyException,
         NoSuchAlgorithmException {

      Key key = null;
      Log.setMsg("DefaultKeyNameProcessor.getKey, in ...");
      //Get key name
      String keyName = node.getFirstChild().getNodeValue();

      // Every exception from building the path, loading the credential manager or looking up the
      // key is caught below, so this method reports failure by returning null rather than
      // throwing.
      try {
         //Load credential manager
         String configPath = "/conf/SoapEngine.config";
         String rootPath = System
               .getProperty("org.beltavex.soap.server.engine.rootpath");
         // The engine root path takes precedence; the client config path property is used only
         // when the root path property is not set.
         if (rootPath == null)
            configPath = System.getProperty("clientConfigPath") + configPath;
         else
            configPath = rootPath + configPath;
         CredManager cred = new CredManager(configPath);

         //get key
         if (ispublic)
            key = cred.getPublicKey(keyName);
         else
            key = cred.getPrivateKey(keyName, null);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Null if any step in the try block threw.
      return key;
   }
}
