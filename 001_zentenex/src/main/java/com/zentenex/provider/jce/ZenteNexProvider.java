package com.zentenex.provider.jce;

import java.security.Provider;

/**
 * The JCE provider of the S/MIME library. Every algorithm the library uses
 * comes from the JDK's own providers, so it adds none.
 */
public class ZenteNexProvider extends Provider {

    public ZenteNexProvider() {
        super("ZenteNex", "1.0", "ZenteNex S/MIME provider");
    }
}
