package seltetec.ads;

public class AdCallbacks {
    /**
     * Fullscreen formats; JNIHelper.isAdAvailable passes the ordinal (INTER 0, RV 1).
     */
    public enum AdFormat { INTER, RV }

    public enum AdMediation { SELTETEC, MAX }
}
