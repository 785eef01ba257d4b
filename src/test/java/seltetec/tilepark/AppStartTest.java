/*
 * Checks that the launcher intent starts the Game application and initialises Adjust with its app
 * token. It also checks that the activity becomes the current GameActivity with the GL view
 * focused and the general notification channel created. Four products are loaded, and billing
 * connects before querying all four product ids.
 */
package seltetec.tilepark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;

import dev.axmol.lib.AxmolGLSurfaceView;

public class AppStartTest extends LaunchedApp {
    @Test
    public void startsFromTheLauncherIntent() {
        assertTrue(activity.getApplication() instanceof Game);
        assertNotNull(AdjustManager.getInstance());
        assertTrue(logs("Adjust").contains("initSdk appToken=" + Constants.ADJUST_APP_TOKEN));

        assertSame(activity, GameActivity.getActivity());
        assertTrue(AxmolGLSurfaceView.getInstance().isFocused());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(Constants.NOTIF_CHANNEL_GENERAL));

        assertEquals(4, activity.mIProducts.size());
        IProduct removeAds = activity.getIProduct("REMOVE_ADS");
        assertEquals(3, removeAds.index);
        assertEquals("Remove Ads", removeAds.type);
        assertFalse(removeAds.consumable);
        // The joined lines require the connection to succeed before the product query, in that
        // order.
        assertTrue(logs("BillingClient").contains("startConnection OK\nqueryProductDetails [coins_small, coins_large, remove_ads, vip_pass]"));
    }
}
