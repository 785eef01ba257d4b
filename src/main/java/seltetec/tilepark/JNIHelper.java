/*
 * Static bridge between native game code and the Android side. The three native methods are
 * implemented in native code, while the static methods expose ads, purchases, notifications,
 * analytics and device info. Most look up the current activity through
 * PlatformActivity.getActivity() and forward to it or to AdsManager. They return 0 or an empty
 * string, or do nothing, when there is no activity. A few ad queries and the MREC show and hide
 * calls go to AdsManager without that check.
 */
package seltetec.tilepark;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.WindowInsets;

import dev.axmol.lib.AxmolGLSurfaceView;

import seltetec.ads.AdsManager;
import seltetec.ads.AdsUtils;

public class JNIHelper {
    public static native void handlePurchase(String jsonResponse, boolean isConsumable);
    public static native void handleRemoteConfig(String parameters);
    public static native void handleWatchVideoCompleted();

    public static int getBannerAdHeight()
    {
        GameActivity activity = PlatformActivity.getActivity();
        return activity != null ? AdsManager.getBannerHeightPx(activity) : 0;
    }

    public static int getMrecAdHeight()
    {
        GameActivity activity = PlatformActivity.getActivity();
        return activity != null ? AdsManager.getMrecAdHeight(activity) : 0;
    }

    public static int getTopNotchHeight() {
        // Cutout insets are read only on API 35 and later; older versions report 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return 0;

        GameActivity activity = PlatformActivity.getActivity();
        if (activity == null) return 0;

        // Root insets are null until the decor view is attached, which also gives 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    public static boolean isConnected(){
        return AdsUtils.isNetworkAvailable(GameActivity.getActivity());
    }

    public static void performHapticFeedback(int type)
    {
        // Type 1 maps to VIRTUAL_KEY, and any other value to KEYBOARD_TAP.
        int feedbackConstant = (type == 1) ? HapticFeedbackConstants.VIRTUAL_KEY : HapticFeedbackConstants.KEYBOARD_TAP;
        GameActivity activity = PlatformActivity.getActivity();
        // Feedback goes to the shared GL view instance only while the activity has a surface view.
        if(activity != null && activity.getGLSurfaceView() != null) AxmolGLSurfaceView.getInstance().performHapticFeedback(feedbackConstant);
    }
    
    public static void loadAds(int level, int sessions, boolean isSoundEnabled, boolean isTopBannerAAEnabled) {
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.initAds(level, sessions, isSoundEnabled, isTopBannerAAEnabled);
    }

    public static void muteAds(boolean muted) {
        if(PlatformActivity.getActivity() != null)
            AdsManager.setMuted(muted);
    }

    public static void scheduleNotif(int type, String title, String txt, int seconds)
    {
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.scheduleNotif(type, title, txt, seconds);
    }

    /**
     * No activity check; the answer comes from AdsManager state alone.
     */
    public static boolean isAdAvailable(int adType) {
        return AdsManager.isAdReady(adType);
    }

    public static void showBannerAd(){
        if(PlatformActivity.getActivity() != null)
            AdsManager.showBanner();
    }

    public static void hideBannerAd(){
        if(PlatformActivity.getActivity() != null)
            AdsManager.hideBanner();
    }
    
    public static void showInterstitialAd(){
        if(PlatformActivity.getActivity() != null)
            AdsManager.showInter();
    }

    public static void showRewardedVideo(String placement, String payload){
        if(PlatformActivity.getActivity() != null)
            AdsManager.showRewardedAd(placement, payload);
    }
    
    /**
     * Also read straight from AdsManager, with no activity check.
     */
    public static float getRevenueRatioRI() {
        return AdsManager.getRevenueRatioRI();
    }

    /**
     * "Native" ads here use the MREC calls, and no activity check is made.
     */
    public static void showNativeAd()
    {
        AdsManager.showMrec();
    }

    public static void hideNativeAd()
    {
        AdsManager.hideMrec();
    }

    public static void rateApp() {
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.rateApp();
    }

    public static void reqNotifPermission() {
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.requestNotificationPermission();
    }

    public static void moreApps() {
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.moreApps();
    }

    /**
     * Empty string when no activity is available.
     */
    public static String getLocalPrice(){
        GameActivity activity = PlatformActivity.getActivity();
        return activity != null ? activity.getLocalizedPrice() : "";
    }

    public static void startPurchase(String sku){
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.startPurchase(sku);
    }

    public static void acknowledgePurchase(String token, String productId, boolean skip){
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.acknowledgePurchase(token, productId, skip);
    }

    public static void restorePurchase(){
        GameActivity activity = PlatformActivity.getActivity();
        if(activity != null)
            activity.restorePurchase();
    }

    public static void trackEvent(String eventName, String eventValue){
        // Uses GameActivity's own static reference and also requires the GL surface view.
        GameActivity activity = GameActivity.getActivity();
        if(activity != null && activity.getGLSurfaceView() != null)
            activity.trackEvent(eventName, eventValue);
    }

    /**
     * Forwards to the FirebaseManager singleton, which drops the data when no instance exists.
     */
    public static void addData(String collection, String data) {
        FirebaseManager.addData(collection, data);
    }
    
    public static String getCountryMAX() {
        return PlatformActivity.getActivity() != null ? AdsManager.countryCode() : "";
    }

    /**
     * Fixed store identifier returned to native code.
     */
    public static String getAppStore(){return "gplay";}
}
