// Stand-in for Liftoff's SDK entry point: always initialised.
package com.vungle.ads;

public class VungleAds {
    public static boolean isInitialized() { return true; }
}
