// Stand-in for Liftoff's ad config.
package com.vungle.ads;

public class AdConfig {}
