// Stand-in for AdMob's view sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Only these two of the library's sizes are defined here.
     */
    public static final AdSize BANNER = new AdSize("320x50"), MEDIUM_RECTANGLE = new AdSize("300x250");
    private final String name;
    private AdSize(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
