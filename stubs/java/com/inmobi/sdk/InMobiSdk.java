// Stand-in for InMobi's SDK entry point: always initialised.
package com.inmobi.sdk;

public class InMobiSdk {
    public static boolean isSDKInitialized() { return true; }
}
