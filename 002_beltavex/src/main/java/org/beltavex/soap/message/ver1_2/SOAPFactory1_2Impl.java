/*
 * A SOAP 1.2 factory that builds Detail elements as Detail1_2Impl on initSOAPDocument's document,
 * without a prefix.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Detail;

import org.beltavex.soap.message.SOAPFactoryImpl;

public class SOAPFactory1_2Impl extends SOAPFactoryImpl {

    @Override
    protected Detail _createDetail() {
        return new Detail1_2Impl(initSOAPDocument(), null);
    }

}
