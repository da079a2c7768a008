/*
 * Holds app-wide constants: a boolean flag, two tracking account identifiers and a tracking
 * dispatch interval.
 */
package com.landavan.zampona;

public class Consts {

    public static final boolean MOBIROO = true;
    public static final String TRACKING_ACCOUNT = "UA-00000000-1";
    public static final String SANDBOX_TRACKING_ACCOUNT = "UA-00000000-2";

    public static final int TRACKING_DISPATCH_INTERVAL = 30;

}
