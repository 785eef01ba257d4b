// Stand-in for Liftoff's error.
package com.vungle.ads;

public class VungleError {}
