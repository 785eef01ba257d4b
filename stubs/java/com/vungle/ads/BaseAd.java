// Stand-in for Liftoff's ad base type.
package com.vungle.ads;

public abstract class BaseAd {}
