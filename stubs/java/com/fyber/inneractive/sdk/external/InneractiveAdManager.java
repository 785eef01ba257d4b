// Stand-in for DT's SDK entry point: always initialised.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static boolean wasInitialized() { return true; }
}
