/*
 * SOAP 1.1 factory that creates unprefixed 1.1 detail elements in a document obtained from
 * initSOAPDocument.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Detail;

import org.beltavex.soap.message.SOAPFactoryImpl;

public class SOAPFactory1_1Impl extends SOAPFactoryImpl {

    protected Detail _createDetail(){
        return new Detail1_1Impl(initSOAPDocument(), null);
    }
}
