/*
 * Runs a client-side ad waterfall for interstitial and rewarded ads, and picks units above an eCPM
 * floor for MREC and banner slots. Static setters store per-network unit lists as JSON strings. On
 * each load the instance parses them once into lists sorted by ascending eCPM, takes from each
 * allowed network the cheapest unit above the caller's floor, sorts those candidates, and requests
 * them from the highest eCPM down until one succeeds. Each SDK's success, failure, show and hide
 * callbacks funnel into handle* methods that keep the ready/loading flags and the waterfall index
 * in step and report status, events and revenue to AdsManager. init() must run first; until then
 * the static entry points do nothing, or return false or null.
 */
package seltetec.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallManager {
    /**
     * Single shared instance. It is null before init() and again after destroy(), and every static
     * entry point checks it.
     */
    protected static WaterfallManager s_WaterfallManager;

    public static WaterfallManager getInstance() {
        return s_WaterfallManager;
    }

    /**
     * Stores the rewarded unit JSON. loadRvAdUnits parses it only while the matching list is still
     * empty, so a call made after this instance's first rewarded load does not change the units
     * used.
     */
    public static void SetRvAdUnits(String gamUnits, String admobUnits) {
        sGamRvUnits = gamUnits;
        sAdmobRvUnits = admobUnits;
        AdsUtils.log("WaterfallManager MaxREWARDED SetRvAdUnits: " + sAdmobRvUnits);
    }

    /**
     * Follows the same caching rule as SetRvAdUnits: these strings are read only while the
     * matching per-instance list is empty.
     */
    public static void SetInterAdUnits(String dtUnits, String inmobiUnits, String liftoffUnits, String gamUnits, String admobUnits) {
        sDtInterUnits = dtUnits;
        sInMobiInterUnits = inmobiUnits;
        sLiftoffInterUnits = liftoffUnits;
        sGamInterUnits = gamUnits;
        sAdmobInterUnits = admobUnits;
    }

    /**
     * A second call keeps the existing instance along with its parsed lists and flags.
     */
    public static void init() {
        if (s_WaterfallManager == null) {
            s_WaterfallManager = new WaterfallManager();
        }
    }

    public static void destroy() {
        if (s_WaterfallManager != null) {
            s_WaterfallManager._destroy();
        }
    }

    /**
     * Before init() a load request is dropped without sending any status to the manager, unlike
     * the rejections inside _loadRv, which report false.
     */
    public static void loadRv(AdsManager mgr, double minEcpm) {
        if (s_WaterfallManager != null) {
            s_WaterfallManager._loadRv(mgr, minEcpm);
        }
    }

    public static void loadInter(AdsManager mgr, double minEcpm) {
        if (s_WaterfallManager != null) {
            s_WaterfallManager._loadInter(mgr, minEcpm);
        }
    }

    /**
     * Returns false before init(). Otherwise it returns the flag that handleInterLoadSuccess sets
     * and that show, hide, display failure and each new candidate load clear.
     */
    public static boolean isInterReady() {
        if (s_WaterfallManager == null) {
            return false;
        }
        return s_WaterfallManager.interReady;
    }

    public static boolean isRvReady() {
        if (s_WaterfallManager == null) {
            return false;
        }
        return s_WaterfallManager.rvReady;
    }

    /**
     * rvReady is cleared after the show call even if no rewarded ad was held, so a show with
     * nothing loaded still ends the ready state.
     */
    public static void showRv(AdsManager mgr) {
        if (s_WaterfallManager != null) {
            s_WaterfallManager._showRv(mgr);
            s_WaterfallManager.rvReady = false;
        }
    }

    /**
     * As with showRv, interReady is cleared whether or not any network actually had an ad to show.
     */
    public static void showInter(AdsManager mgr, boolean rvImpression) {
        if (s_WaterfallManager != null) {
            s_WaterfallManager._showInter(mgr, rvImpression);
            s_WaterfallManager.interReady = false;
        }
    }

    /**
     * Like the other setters, this takes effect only while the matching cached list is empty.
     */
    public static void SetMrecAdmobUnits(String units) {
        sAdmobMrecUnits = units;
    }
    public static void SetBannerUnits(String units) {
        sAdmobBannerUnits = units;
    }

    /**
     * Returns null before init(). Otherwise it returns the unit object held in the cached list, or
     * null when no unit passes the checks in _getMrecUnit.
     */
    public static WaterfallInstance getMrecUnit(AdsManager mgr, double minEcpm) {
        if (s_WaterfallManager == null) {
            return null;
        }
        return s_WaterfallManager._getMrecUnit(mgr, minEcpm);
    }
    public static WaterfallInstance getAdmobBannerUnit(AdsManager mgr, double minEcpm) {
        if (s_WaterfallManager == null) {
            return null;
        }
        return s_WaterfallManager._getAdmobBannerUnit(mgr, minEcpm);
    }

    /**
     * Detaches the SDK callbacks before dropping each reference, so a dismissal arriving later
     * cannot change the ready or loading flags. The DT spot is destroyed through its own API. The
     * instance is dropped too, so the next init() starts with no ad ready or loading.
     */
    private void _destroy(){
        if (dtInterAd != null) {
            dtInterAd.destroy();
            dtInterAd = null;
        }
        if (gamInterAd != null) {
            gamInterAd.setFullScreenContentCallback(null);
            gamInterAd = null;
        }
        if (admobInterAd != null) {
            admobInterAd.setFullScreenContentCallback(null);
            admobInterAd = null;
        }
        if (liftoffInterAd != null) {
            liftoffInterAd.setAdListener(null);
            liftoffInterAd = null;
        }
        if (admobRvAd != null) {
            admobRvAd.setFullScreenContentCallback(null);
            admobRvAd = null;
        }
        if (gamRvAd != null) {
            gamRvAd.setFullScreenContentCallback(null);
            gamRvAd = null;
        }
        // The InMobi ad gets no listener removal here; only its reference is dropped.
        inMobiInterAd = null;
        s_WaterfallManager = null;
    }

    private void _loadRv(@NonNull AdsManager mgr, double minEcpm) {
        AdsUtils.log("WaterfallManager MaxREWARDED _loadRv: " + minEcpm);
        // Rejects the load, and sends a false status, when any of these holds: the floor is below
        // 0.20, a rewarded ad is ready or loading, a waterfall is still pending, the manager
        // reports fewer than five full-screen views, or the platform is below Android N. List.sort
        // and Comparator.comparingDouble, used below, need Android N. The 0.20f literal is widened
        // to double before the comparison.
        if (minEcpm < 0.20f || rvReady || rvLoading || !rvWaterfall.isEmpty() || mgr.getFsAdViewCount() < 5 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.RV, false);
            return;
        }
        mgr.sendAdEvent("wf_rv_load_started", null);
        // Parses the rewarded JSON once per instance; later calls see non-empty lists and skip
        // parsing.
        loadRvAdUnits();

        // Only GAM and AdMob feed the rewarded waterfall, and only when the manager allows AdMob.
        // If it does not, the waterfall stays empty and the else branch below reports failure.
        if (mgr.isAdmobAllowed()) {
            addInstanceToWaterfall(minEcpm, gamRvUnitsList, rvWaterfall);
            addInstanceToWaterfall(minEcpm, admobRvUnitsList, rvWaterfall);
        }

        // The ascending sort puts the highest eCPM last. Example: candidates GAM $3.0 and AdMob
        // $5.0 become [GAM 3.0, AdMob 5.0]. AdMob at index 1 is requested first, and GAM at index
        // 0 only if AdMob fails.
        rvWaterfall.sort(Comparator.comparingDouble((WaterfallInstance instance) -> instance.eCPM));
        int count = rvWaterfall.size();
        for (int i = 0; i < count; i++) {
            WaterfallInstance instance = rvWaterfall.get(i);
            AdsUtils.log("WaterfallManager MaxREWARDED WF: " + (i+1) + " " +instance.network + " $" + instance.eCPM);
        }
        if (count > 0) {
            // handleRvLoadFailed decrements this index to reach the next cheaper candidate.
            rvWaterfallIndex = count - 1;
            loadRvInstance(rvWaterfall.get(rvWaterfallIndex), mgr.getActivity());
        } else {
            mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.RV, false);
        }
    }

    private void _loadInter(@NonNull AdsManager mgr, double minEcpm) {
        AdsUtils.log("WaterfallManager MaxINTER _loadInter: " + minEcpm + " interReady: " + interReady + " interLoading: " + interLoading);
        // Uses the same rejection rules as _loadRv, applied to the interstitial flags and
        // waterfall.
        if (minEcpm < 0.20f || interReady || interLoading || !interWaterfall.isEmpty() || mgr.getFsAdViewCount() < 5 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.INTER, false);
            return;
        }
        mgr.sendAdEvent("wf_inter_load_started", null);
        loadInterAdUnits();

        // Each call adds at most one candidate per network: the lowest-eCPM unit strictly above
        // the floor. InMobi, DT and Liftoff always take part; GAM and AdMob join only when the
        // manager allows AdMob.
        addInstanceToWaterfall(minEcpm, inMobiInterUnitsList, interWaterfall);
        addInstanceToWaterfall(minEcpm, dtInterUnitsList, interWaterfall);
        addInstanceToWaterfall(minEcpm, liftOffInterUnitsList, interWaterfall);

        if (mgr.isAdmobAllowed()) {
            addInstanceToWaterfall(minEcpm, gamInterUnitsList, interWaterfall);
            addInstanceToWaterfall(minEcpm, admobInterUnitsList, interWaterfall);
        }

        interWaterfall.sort(Comparator.comparingDouble((WaterfallInstance instance) -> instance.eCPM));
        int count = interWaterfall.size();
        for (int i = 0; i < count; i++) {
            WaterfallInstance instance = interWaterfall.get(i);
            AdsUtils.log("WaterfallManager MaxINTER WF: " + (i+1) + " " +instance.network + " $" + instance.eCPM);
        }
        if (count > 0) {
            // Starts at the last, highest-eCPM entry; handleInterLoadFailed steps the index down
            // on each failure.
            interWaterfallIndex = count - 1;
            loadInterInstance(interWaterfall.get(interWaterfallIndex), mgr.getActivity());
        } else {
            mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.INTER, false);
        }
    }

    /**
     * The instance is recorded before the request so the success and show handlers can read its
     * eCPM. Each network loader then calls handleInterLoadStarted before doing anything else.
     */
    private void loadInterInstance(WaterfallInstance instance, Activity activity) {
        loadedInterInstance = instance;
        switch(instance.network) {
            case DT:
                loadDtInter(instance.adUnit);
                break;
            case GAM:
                loadGamInter(activity, instance.adUnit);
                break;
            case ADMOB:
                loadAdmobInter(activity, instance.adUnit);
                break;
            case INMOBI:
                loadInMobiInter(activity, instance.adUnit);
                break;
            case LIFTOFF:
                loadLiftoffInter(activity, instance.adUnit);
                break;
        }
    }

    /**
     * The rewarded unit lists are built only from GAM and ADMOB, which are the two cases handled
     * here.
     */
    private void loadRvInstance(WaterfallInstance instance, Activity activity) {
        loadedRvInstance = instance;
        switch(instance.network) {
            case GAM:
                loadGamRv(activity, instance.adUnit);
                break;
            case ADMOB:
                loadAdmobRv(activity, instance.adUnit);
                break;
        }
    }

    /**
     * Relies on the input being sorted ascending by eCPM: it adds the first unit strictly above
     * the floor and stops. Example: for units $0.5, $1.2 and $3.0, a floor of 1.0 adds only the
     * $1.2 unit, and a floor of 3.0 adds nothing because the test is strictly greater.
     */
    private void addInstanceToWaterfall(double minEcpm, ArrayList<WaterfallInstance> instances, ArrayList<WaterfallInstance> outInstances) {
        int numUnits = instances.size();
        for (int i=0; i<numUnits; ++i) {
            WaterfallInstance instance = instances.get(i);
            if (instance.eCPM > minEcpm) {
                outInstances.add(instance);
                break;
            }
        }
    }

    /**
     * Each network list is filled at most once per instance. An empty JSON string leaves its list
     * empty, so that network adds no candidate.
     */
    private void loadRvAdUnits(){
        if (!TextUtils.isEmpty(sAdmobRvUnits) && admobRvUnitsList.isEmpty()) {
            jsonToArray(sAdmobRvUnits, admobRvUnitsList, WaterfallInstance.NETWORK.ADMOB);
        }
        if (!TextUtils.isEmpty(sGamRvUnits) && gamRvUnitsList.isEmpty()) {
            jsonToArray(sGamRvUnits, gamRvUnitsList, WaterfallInstance.NETWORK.GAM);
        }
    }

    /**
     * Follows the same fill-once rule for all five interstitial networks; each list is tagged with
     * its own network.
     */
    private void loadInterAdUnits(){
        if (!TextUtils.isEmpty(sDtInterUnits) && dtInterUnitsList.isEmpty()) {
            jsonToArray(sDtInterUnits, dtInterUnitsList, WaterfallInstance.NETWORK.DT);
        }
        if (!TextUtils.isEmpty(sInMobiInterUnits) && inMobiInterUnitsList.isEmpty()) {
            jsonToArray(sInMobiInterUnits, inMobiInterUnitsList, WaterfallInstance.NETWORK.INMOBI);
        }
        if (!TextUtils.isEmpty(sGamInterUnits) && gamInterUnitsList.isEmpty()) {
            jsonToArray(sGamInterUnits, gamInterUnitsList, WaterfallInstance.NETWORK.GAM);
        }
        if (!TextUtils.isEmpty(sAdmobInterUnits) && admobInterUnitsList.isEmpty()) {
            jsonToArray(sAdmobInterUnits, admobInterUnitsList, WaterfallInstance.NETWORK.ADMOB);
        }
        if (!TextUtils.isEmpty(sLiftoffInterUnits) && liftOffInterUnitsList.isEmpty()) {
            jsonToArray(sLiftoffInterUnits, liftOffInterUnitsList, WaterfallInstance.NETWORK.LIFTOFF);
        }
    }

    /**
     * Expects a JSON array of objects with "u" as the unit id string and "e" as the eCPM number.
     * Example: [{"u":"a","e":2.5},{"u":"b","e":0.8}] yields two instances for the given network,
     * sorted as [b 0.8, a 2.5]. A parse error ends the loop but keeps the entries already added.
     */
    private void jsonToArray(String json, ArrayList<WaterfallInstance> array, WaterfallInstance.NETWORK network) {
        // Repeats the callers' checks, so a call on a list that is already filled never appends
        // duplicates.
        if (!TextUtils.isEmpty(json) && array.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int numUnits = jsonArray.length();
                for (int i=0; i<numUnits; ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    WaterfallInstance instance = new WaterfallInstance();
                    instance.network = network;
                    instance.adUnit = jsonObject.getString("u");
                    instance.eCPM = jsonObject.getDouble("e");
                    array.add(instance);
                }
            } catch (JSONException ignored) {
            }

            // keep units ordered by ascending eCPM
            if (!array.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                array.sort(Comparator.comparingDouble((WaterfallInstance instance) -> instance.eCPM));
            }
        }
    }

    /**
     * Prefers GAM over AdMob when both are held. The reward listener is passed at show time and
     * routes to handleRvOnUserEarnedReward. If neither ad is held, nothing is shown and no revenue
     * is reported.
     */
    private void _showRv(@NonNull AdsManager mgr) {
        if (gamRvAd != null) {
            gamRvAd.show(mgr.getActivity(), this::onUserEarnedGamReward);
            // Revenue is reported as soon as show is called, not from an impression callback.
            handleRvOnShow(WaterfallInstance.NETWORK.GAM);
        } else if (admobRvAd != null) {
            admobRvAd.show(mgr.getActivity(), this::onUserEarnedAdmobReward);
            handleRvOnShow(WaterfallInstance.NETWORK.ADMOB);
        }
    }

    /**
     * isRvImpression is stored before the show so handleInterOnHide can later grant a reward.
     * Networks are tried in the fixed order GAM, AdMob, InMobi, DT, Liftoff. For the last three,
     * the SDK's own ready check must also pass.
     */
    private void _showInter(@NonNull AdsManager mgr, boolean rvImpression) {
        isRvImpression = rvImpression;
        if (gamInterAd != null) {
            gamInterAd.show(mgr.getActivity());
            handleInterOnShow(WaterfallInstance.NETWORK.GAM);
        } else if (admobInterAd != null) {
            admobInterAd.show(mgr.getActivity());
            handleInterOnShow(WaterfallInstance.NETWORK.ADMOB);
        } else if (inMobiInterAd != null && inMobiInterAd.isReady()) {
            inMobiInterAd.show();
            handleInterOnShow(WaterfallInstance.NETWORK.INMOBI);
        } else if (dtInterAd != null && dtInterAd.isReady()) {
            // The cast matches the only unit controller that loadDtInter attaches to the spot.
            InneractiveFullscreenUnitController unitController = (InneractiveFullscreenUnitController) dtInterAd.getSelectedUnitController();
            unitController.show(mgr.getActivity());
            handleInterOnShow(WaterfallInstance.NETWORK.DT);
        } else if (liftoffInterAd != null && liftoffInterAd.canPlayAd()) {
            liftoffInterAd.play(mgr.getActivity());
            handleInterOnShow(WaterfallInstance.NETWORK.LIFTOFF);
        }
    }

    /**
     * The load callback stores the ad and attaches its full-screen callback before reporting
     * success, so dismissal and show-failure handling are in place once the manager hears the ad
     * is ready.
     */
    private void loadAdmobRv(@NonNull Activity activity, @NonNull String unitId) {
        handleRvLoadStarted(WaterfallInstance.NETWORK.ADMOB);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, unitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                admobRvAd = rewardedAd;
                admobRvAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing the reference on dismissal prevents _showRv from picking this
                        // ad again.
                        admobRvAd = null;
                        handleRvOnHide(WaterfallInstance.NETWORK.ADMOB);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        admobRvAd = null;
                        handleRvDisplayFailed(WaterfallInstance.NETWORK.ADMOB);
                    }
                });
                handleRvLoadSuccess(WaterfallInstance.NETWORK.ADMOB);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Passes control to the waterfall step, which requests the next candidate.
                handleRvLoadFailed(WaterfallInstance.NETWORK.ADMOB);
            }
        });
    }

    /**
     * Follows the same flow as loadAdmobRv, but uses an Ad Manager request and the gamRvAd field.
     */
    private void loadGamRv(@NonNull Activity activity, @NonNull String unitId) {
        handleRvLoadStarted(WaterfallInstance.NETWORK.GAM);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(activity, unitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                gamRvAd = rewardedAd;
                gamRvAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        gamRvAd = null;
                        handleRvOnHide(WaterfallInstance.NETWORK.GAM);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        gamRvAd = null;
                        handleRvDisplayFailed(WaterfallInstance.NETWORK.GAM);
                    }
                });
                handleRvLoadSuccess(WaterfallInstance.NETWORK.GAM);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                handleRvLoadFailed(WaterfallInstance.NETWORK.GAM);
            }
        });
    }

    /**
     * Here success is reported before the full-screen callback is attached, the reverse of the
     * order in the rewarded loaders.
     */
    private void loadAdmobInter(@NonNull Activity activity, @NonNull String unitId) {
        handleInterLoadStarted(WaterfallInstance.NETWORK.ADMOB);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        InterstitialAd.load(activity, unitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                admobInterAd = interstitialAd;
                handleInterLoadSuccess(WaterfallInstance.NETWORK.ADMOB);
                admobInterAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Nulling the field lets a later _showInter fall through to the other
                        // networks.
                        admobInterAd = null;
                        handleInterOnHide(WaterfallInstance.NETWORK.ADMOB);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        admobInterAd = null;
                        handleInterDisplayFailed(WaterfallInstance.NETWORK.ADMOB);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Clearing the field on load failure keeps _showInter from picking a stale AdMob
                // interstitial.
                admobInterAd = null;
                handleInterLoadFailed(WaterfallInstance.NETWORK.ADMOB);
            }
        });
    }

    /**
     * Mirrors loadAdmobInter, but uses the Ad Manager interstitial type and the gamInterAd field.
     */
    private void loadGamInter(@NonNull Activity activity, @NonNull String unitId) {
        handleInterLoadStarted(WaterfallInstance.NETWORK.GAM);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(activity, unitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                gamInterAd = interstitialAd;
                handleInterLoadSuccess(WaterfallInstance.NETWORK.GAM);
                gamInterAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        gamInterAd = null;
                        handleInterOnHide(WaterfallInstance.NETWORK.GAM);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        gamInterAd = null;
                        handleInterDisplayFailed(WaterfallInstance.NETWORK.GAM);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                gamInterAd = null;
                handleInterLoadFailed(WaterfallInstance.NETWORK.GAM);
            }
        });
    }

    /**
     * handleInterLoadStarted runs before the SDK check, so the loading flag is set even when the
     * load fails at once. That failure then goes through the normal waterfall step to the next
     * candidate.
     */
    private void loadDtInter(@NonNull String unitId) {
        handleInterLoadStarted(WaterfallInstance.NETWORK.DT);
        if (!InneractiveAdManager.wasInitialized()) {
            handleInterLoadFailed(WaterfallInstance.NETWORK.DT);
            return;
        }

        // A fullscreen unit controller holding a video content controller is attached to a new
        // spot. Among its display events, only dismissal changes state here.
        InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
        InneractiveFullscreenUnitController unitController = new InneractiveFullscreenUnitController();
        unitController.addContentController(contentController);
        unitController.setEventsListener(new InneractiveFullscreenAdEventsListenerWithImpressionData() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            }

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot,
                                              InneractiveUnitController.AdDisplayError adDisplayError) {
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                // Dismissal resets the interstitial flags and notifies the manager, just like the
                // other networks' hide events.
                handleInterOnHide(WaterfallInstance.NETWORK.DT);
            }
        });

        dtInterAd = InneractiveAdSpotManager.get().createSpot();
        dtInterAd.addUnitController(unitController);
        // The request listener feeds the same success and failure handlers that every other
        // interstitial network uses.
        dtInterAd.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                handleInterLoadSuccess(WaterfallInstance.NETWORK.DT);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot,
                                                     InneractiveErrorCode inneractiveErrorCode) {
                handleInterLoadFailed(WaterfallInstance.NETWORK.DT);
            }
        });

        InneractiveAdRequest request = new InneractiveAdRequest(unitId);
        dtInterAd.requestAd(request);
    }

    /**
     * Builds the two-entry extras map that is set on each InMobi interstitial before loading; the
     * second value is the AppLovin SDK version constant.
     */
    private Map<String, String> getInMobiExtras() {
        final Map<String, String> extras = new HashMap<>(2);
        extras.put("tp", "c_applovin");
        extras.put("tp-ver", AppLovinSdk.VERSION);
        return extras;
    }

    private void loadInMobiInter(@NonNull Activity activity, @NonNull String unitId) {
        handleInterLoadStarted(WaterfallInstance.NETWORK.INMOBI);
        // Uses the same early-failure path as DT when the InMobi SDK is not initialized.
        if (!InMobiSdk.isSDKInitialized()) {
            handleInterLoadFailed(WaterfallInstance.NETWORK.INMOBI);
            return;
        }

        // The placement id must be a decimal long. Long.parseLong throws NumberFormatException for
        // anything else, before any load callback can run.
        inMobiInterAd = new InMobiInterstitial(activity, Long.parseLong(unitId), new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                handleInterLoadSuccess(WaterfallInstance.NETWORK.INMOBI);
            }

            @Override
            public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                handleInterOnHide(WaterfallInstance.NETWORK.INMOBI);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiInterstitial, status);
                handleInterLoadFailed(WaterfallInstance.NETWORK.INMOBI);
            }

            @Override
            public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayFailed(inMobiInterstitial);
                // Display failure clears the flags but leaves inMobiInterAd set. _showInter also
                // checks isReady() before showing this ad.
                handleInterDisplayFailed(WaterfallInstance.NETWORK.INMOBI);
            }
        });

        Map<String, String> extras = getInMobiExtras();
        inMobiInterAd.setExtras(extras);
        inMobiInterAd.load();
    }


    /**
     * Requires the Vungle SDK to be initialized, using the same early-failure path as DT and
     * InMobi.
     */
    private void loadLiftoffInter(@NonNull Activity activity, @NonNull String unitId) {
        handleInterLoadStarted(WaterfallInstance.NETWORK.LIFTOFF);
        if (!VungleAds.isInitialized()) {
            handleInterLoadFailed(WaterfallInstance.NETWORK.LIFTOFF);
            return;
        }

        liftoffInterAd = new com.vungle.ads.InterstitialAd(activity, unitId, new AdConfig());
        liftoffInterAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(BaseAd baseAd) {
                handleInterLoadSuccess(WaterfallInstance.NETWORK.LIFTOFF);
            }

            @Override
            public void onAdStart(BaseAd baseAd) {
            }

            @Override
            public void onAdImpression(BaseAd baseAd) {
            }

            @Override
            public void onAdEnd(BaseAd baseAd) {
                // onAdEnd is the event treated as this network's hide.
                handleInterOnHide(WaterfallInstance.NETWORK.LIFTOFF);
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {
            }

            @Override
            public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
            }

            @Override
            public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
                handleInterLoadFailed(WaterfallInstance.NETWORK.LIFTOFF);
            }

            @Override
            public void onAdLeftApplication(BaseAd baseAd) {
            }
        });

        liftoffInterAd.load("");
    }

    /**
     * Marks a load in flight for every candidate attempt. This blocks new _loadInter calls until a
     * success or until the waterfall runs out.
     */
    private void handleInterLoadStarted(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxINTER handleInterLoadStarted: " + network.toString());
        interLoading = true;
        interReady = false;
    }

    private void handleInterLoadSuccess(WaterfallInstance.NETWORK network) {
        AdsManager mgr = AdsManager.getInstance();
        // A success that arrives with no recorded instance has no eCPM to report. It is discarded,
        // the waterfall is cleared, and the manager is told the load failed.
        if (loadedInterInstance == null) {
            interReady = false;
            interLoading = true;
            interWaterfallIndex = -1;
            interWaterfall.clear();
            if (mgr != null) {
                mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.INTER, false);
            }
            return;
        }

        AdsUtils.log("WaterfallManager MaxINTER handleInterLoadSuccess: " + network.toString() + " eCPM: $" + loadedInterInstance.eCPM + " Max eCPM: " + (MaxInter.s_Revenue * 1000.0));

        // Publishes the winning eCPM as per-impression revenue; an eCPM of 4.0 becomes 0.004.
        MaxInter.s_Revenue = loadedInterInstance.eCPM / 1000.0;

        interReady = true;
        interLoading = false;

        // Clearing the list and index ends this attempt; _loadInter needs an empty waterfall
        // before it starts another.
        interWaterfall.clear();
        interWaterfallIndex = -1;

        if (mgr != null) {
            Bundle param = new Bundle();
            param.putString("type", "wf_inter_load_success");
            param.putString("network", network.toString());
            mgr.sendAdEvent("wf_inter_load_success", param);
            mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.INTER, true);
        }
    }

    /**
     * Each failure schedules the next candidate through the manager's runDelayed with an argument
     * of 30. Example: with three candidates starting at index 2, failures move the index to 1,
     * then 0, then -1. At -1 the waterfall is reset and a false status is reported.
     */
    private void handleInterLoadFailed(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxINTER handleInterLoadFailed: " + network.toString());
        AdsManager mgr = AdsManager.getInstance();
        if (mgr == null) {
            return;
        }

        interReady = false;
        // try the next lower-eCPM instance of the waterfall
        mgr.runDelayed(()-> {
            interWaterfallIndex--;
            if (interWaterfallIndex >= 0) {
                loadInterInstance(interWaterfall.get(interWaterfallIndex), mgr.getActivity());
            } else {
                interWaterfallIndex = -1;
                interWaterfall.clear();
                interLoading = false;
                // Resetting loadedInterInstance means a success callback arriving after exhaustion
                // takes the null branch of handleInterLoadSuccess.
                loadedInterInstance = null;
                mgr.sendAdEvent("wf_inter_load_failed", null);
                mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.INTER, false);
            }
        }, 30);
    }

    /**
     * Clears the flags. The ad reference is nulled by the failure callback that calls this. No new
     * load starts from here.
     */
    private void handleInterDisplayFailed(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxINTER handleInterDisplayFailed: " + network.toString());
        interLoading = false;
        interReady = false;
    }

    /**
     * Runs on dismissal from any network. The reward flag is consumed once, so an interstitial
     * shown as a rewarded impression grants one reward, and only on hide, never on display
     * failure.
     */
    private void handleInterOnHide(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxINTER handleInterOnHide: " + network.toString());
        interLoading = false;
        interReady = false;

        AdsManager mgr = AdsManager.getInstance();
        if (mgr != null) {
            mgr.handleWaterfallAdHide(AdCallbacks.AdFormat.INTER);
            if (isRvImpression) {
                isRvImpression = false;
                mgr.onUserRewarded(AdCallbacks.AdMediation.SELTETEC, AdCallbacks.AdFormat.INTER, "");
            }
        }
    }

    /**
     * Reports revenue as loadedInterInstance.eCPM / 1000 for each show; an eCPM of 2.5 gives
     * 0.0025. That instance was recorded when the shown ad's load began.
     */
    private void handleInterOnShow(WaterfallInstance.NETWORK network) {
        interLoading = false;
        interReady = false;

        AdsManager mgr = AdsManager.getInstance();
        if (mgr != null) {
            double revenue = loadedInterInstance.eCPM/1000.0;
            AdsUtils.log("WaterfallManager MaxINTER handleInterOnShow: " + network.toString() + " $" + loadedInterInstance.eCPM + " Revenue: $" + revenue);
            mgr.handleWaterfallRevenue(revenue, AdCallbacks.AdFormat.INTER, network.toString());
        }
    }

    /**
     * Returns the cheapest cached MREC unit whose eCPM is strictly above the floor, or null.
     * Floors below 0.005 return null without checking any unit.
     */
    private WaterfallInstance _getMrecUnit(@NonNull AdsManager mgr, double minEcpm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||  minEcpm < 0.005f) {
            return null;
        }

        loadMrecUnits();

        int count = admobMrecUnitsList.size();
        for (int i=0; i<count; ++i) {
            WaterfallInstance unit = admobMrecUnitsList.get(i);
            if (unit.eCPM > minEcpm) {
                return unit;
            }
        }
        return null;
    }
    /**
     * Does the same lookup for banners, with no lower limit on the floor.
     */
    private WaterfallInstance _getAdmobBannerUnit(@NonNull AdsManager mgr, double minEcpm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        loadBannerUnits();

        int count = admobBannerUnitsList.size();
        for (int i=0; i<count; ++i) {
            WaterfallInstance unit = admobBannerUnitsList.get(i);
            if (unit.eCPM > minEcpm) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Sorts again after jsonToArray. Both lookups rely on ascending order to return the lowest
     * unit above the floor.
     */
    private void loadMrecUnits(){
        if (!TextUtils.isEmpty(sAdmobMrecUnits) && admobMrecUnitsList.isEmpty()) {
            jsonToArray(sAdmobMrecUnits, admobMrecUnitsList, WaterfallInstance.NETWORK.ADMOB);
            admobMrecUnitsList.sort(Comparator.comparingDouble((WaterfallInstance instance) -> instance.eCPM));
        }
    }
    private void loadBannerUnits(){
        if (!TextUtils.isEmpty(sAdmobBannerUnits) && admobBannerUnitsList.isEmpty()) {
            jsonToArray(sAdmobBannerUnits, admobBannerUnitsList, WaterfallInstance.NETWORK.ADMOB);
            admobBannerUnitsList.sort(Comparator.comparingDouble((WaterfallInstance instance) -> instance.eCPM));
        }
    }


    /**
     * Marks a rewarded load in flight for each candidate, which blocks new _loadRv calls until
     * success or exhaustion.
     */
    private void handleRvLoadStarted(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxREWARDED handleRvLoadStarted: " + network.toString());
        rvLoading = true;
        rvReady = false;
    }

    private void handleRvLoadSuccess(WaterfallInstance.NETWORK network) {
        // loadedRvInstance was set by loadRvInstance before the request that produced this
        // success.
        AdsUtils.log("WaterfallManager MaxREWARDED handleRvLoadSuccess: " + network.toString() + " eCPM: $" + loadedRvInstance.eCPM);
        rvReady = true;
        rvLoading = false;
        // Emptying the waterfall and resetting the index lets the next _loadRv pass its busy
        // check.
        rvWaterfall.clear();
        rvWaterfallIndex = -1;
        AdsManager mgr = AdsManager.getInstance();
        if (mgr != null) {
            Bundle param = new Bundle();
            param.putString("type", "wf_rv_load_success");
            param.putString("network", network.toString());
            mgr.sendAdEvent("wf_rv_load_success", param);
            mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.RV, true);
        }
    }

    /**
     * Uses the same delayed downward step as handleInterLoadFailed, applied to the rewarded
     * waterfall and index.
     */
    private void handleRvLoadFailed(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxREWARDED handleRvLoadFailed: " + network.toString());


        AdsManager mgr = AdsManager.getInstance();
        if (mgr == null) {
            return;
        }

        rvReady = false;
        // try the next lower-eCPM instance of the waterfall
        mgr.runDelayed(()-> {
            rvWaterfallIndex--;
            if (rvWaterfallIndex >= 0) {
                loadRvInstance(rvWaterfall.get(rvWaterfallIndex), mgr.getActivity());
            } else {
                rvWaterfallIndex = -1;
                rvWaterfall.clear();
                rvLoading = false;
                // Once it is cleared here, no rewarded instance remains recorded until the next
                // _loadRv.
                loadedRvInstance = null;
                mgr.sendAdEvent("wf_rv_load_failed", null);
                mgr.handleWaterfallLoadStatus(AdCallbacks.AdFormat.RV, false);
            }
        }, 30);
    }

    /**
     * Only clears the flags. The failing callback has already nulled its ad reference, and no
     * reload starts from here.
     */
    private void handleRvDisplayFailed(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxREWARDED handleRvDisplayFailed: " + network.toString());
        rvLoading = false;
        rvReady = false;
    }

    /**
     * Rewarded hide only resets the flags and calls no manager hide handler. Rewards come from the
     * earn callbacks instead.
     */
    private void handleRvOnHide(WaterfallInstance.NETWORK network) {
        AdsUtils.log("WaterfallManager MaxREWARDED handleRvOnHide: " + network.toString());
        rvLoading = false;
        rvReady = false;
    }

    private void handleRvOnShow(WaterfallInstance.NETWORK network) {
        rvLoading = false;
        rvReady = false;

        AdsManager mgr = AdsManager.getInstance();
        if (mgr != null) {
            // Uses the same eCPM / 1000 revenue rule as the interstitial path; an eCPM of 6.0
            // gives 0.006.
            double revenue = loadedRvInstance.eCPM/1000.0;
            AdsUtils.log("WaterfallManager MaxREWARDED handleRvOnShow: " + network.toString() + " $" + loadedRvInstance.eCPM + " Revenue: $" + revenue);
            mgr.handleWaterfallRevenue(revenue, AdCallbacks.AdFormat.RV, network.toString());
        }
    }

    private void onUserEarnedAdmobReward(RewardItem itm) {
        handleRvOnUserEarnedReward(WaterfallInstance.NETWORK.ADMOB);
    }
    private void onUserEarnedGamReward(RewardItem itm) {
        handleRvOnUserEarnedReward(WaterfallInstance.NETWORK.GAM);
    }
    /**
     * Both reward listeners end up here, and the manager gets one call for each SDK reward
     * callback.
     */
    private void handleRvOnUserEarnedReward(WaterfallInstance.NETWORK network) {
        AdsManager mgr = AdsManager.getInstance();
        if (mgr != null) {
            mgr.handleOnUserEarnedReward();
        }
    }

    /**
     * These static JSON strings outlive destroy(), so an instance created by a later init()
     * re-parses the same configuration. Their empty defaults contribute no units.
     */
    private static String sDtInterUnits = "";
    private static String sInMobiInterUnits = "";
    private static String sLiftoffInterUnits = "";
    private static String sGamInterUnits = "";
    private static String sAdmobInterUnits = "";

    private static String sAdmobMrecUnits = "";
    private static String sAdmobBannerUnits = "";

    private static String sAdmobRvUnits = "";
    private static String sGamRvUnits = "";

    /**
     * Set by _showInter and consumed by handleInterOnHide.
     */
    private boolean isRvImpression = false;

    /**
     * Per-instance caches of parsed units, sorted ascending by eCPM, filled once and reused by
     * every later load.
     */
    ArrayList<WaterfallInstance> dtInterUnitsList = new ArrayList<>();
    ArrayList<WaterfallInstance> inMobiInterUnitsList = new ArrayList<>();
    ArrayList<WaterfallInstance> liftOffInterUnitsList = new ArrayList<>();
    ArrayList<WaterfallInstance> gamInterUnitsList = new ArrayList<>();
    ArrayList<WaterfallInstance> admobInterUnitsList = new ArrayList<>();

    ArrayList<WaterfallInstance> gamRvUnitsList = new ArrayList<>();
    ArrayList<WaterfallInstance> admobRvUnitsList = new ArrayList<>();

    ArrayList<WaterfallInstance> admobMrecUnitsList = new ArrayList<>();
    ArrayList<WaterfallInstance> admobBannerUnitsList = new ArrayList<>();

    /**
     * Candidates for the load in progress. A non-empty list means a waterfall is still running,
     * which _loadInter and _loadRv treat as busy.
     */
    ArrayList<WaterfallInstance> interWaterfall = new ArrayList<>();
    ArrayList<WaterfallInstance> rvWaterfall = new ArrayList<>();

    /**
     * Loaded ad objects. The show methods pick the first usable one in their fixed preference
     * order.
     */
    private InneractiveAdSpot dtInterAd;
    private InMobiInterstitial inMobiInterAd;
    private com.vungle.ads.InterstitialAd liftoffInterAd;
    private AdManagerInterstitialAd gamInterAd;
    private InterstitialAd admobInterAd;

    private RewardedAd gamRvAd;
    private RewardedAd admobRvAd;

    /**
     * Ready and loading flags for each format. The handle* methods set them; isInterReady,
     * isRvReady and the load guards read them.
     */
    private boolean interReady = false;
    private boolean interLoading = false;

    private boolean rvReady = false;
    private boolean rvLoading = false;

    /**
     * Instance of the current or most recently successful request; it supplies the eCPM used for
     * revenue.
     */
    private WaterfallInstance loadedRvInstance;
    private WaterfallInstance loadedInterInstance;

    /**
     * -1 means no waterfall step is pending; otherwise it is the position, in the matching
     * waterfall list, of the candidate being requested.
     */
    private int interWaterfallIndex = -1;
    private int rvWaterfallIndex = -1;
}
