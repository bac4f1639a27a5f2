package com.lc.tx.core.helper;

public class TxHelper {

    /**
     * True when the system property named by service is set and the url matches it as a regex.
     */
    public static boolean isTx(String service, String url) {
        String pattern = System.getProperty(service);
        return pattern != null && url.matches(pattern);
    }
}
