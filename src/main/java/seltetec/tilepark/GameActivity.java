/*
 * Abstract base activity that keeps a static reference to the running game activity, loads the
 * in-app product catalog from a bundled JSON resource at creation, and stores notification text
 * before scheduling a local alarm. onCreate sets up the notification channel and the catalog, and
 * onDestroy clears the static reference, so getActivity returns null when no game activity is
 * alive.
 */
package seltetec.tilepark;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import dev.axmol.lib.AxmolGLSurfaceView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GameActivity extends BaseGameActivity {

    /**
     * Filled by loadBillingProducts in onCreate; getIProduct searches it.
     */
    protected ArrayList<IProduct> mIProducts = new ArrayList<>();
    private static GameActivity mGameActivity = null;

    /**
     * Each array entry must supply sku, title, consumable, type and price, and index is the
     * 1-based position, e.g. the third entry gets 3. An exception stops parsing but keeps the
     * products already added.
     */
    private void loadBillingProducts() {
        try {
            Resources res = this.getResources();
            InputStream in_s = res.openRawResource(R.raw.products);
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();
            String productJson = new String(b, StandardCharsets.UTF_8);
            JSONArray array = new JSONArray(productJson);
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                IProduct p = new IProduct(
                        i + 1,
                        jsonObject.getString("sku"),
                        jsonObject.getString("title"),
                        jsonObject.getBoolean("consumable"),
                        jsonObject.getString("type"),
                        jsonObject.getDouble("price")
                );
                mIProducts.add(p);
            }
        }
        catch (Exception ignore) {    }
    }

    /**
     * Case-insensitive linear search that returns the first match, or null.
     */
    protected IProduct getIProduct(String sku) {
        for (IProduct p: mIProducts) {
            if(p.sku.equalsIgnoreCase(sku)) {
                return p;
            }
        }
        return null;
    }

    public static GameActivity getActivity() { return mGameActivity;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameActivity = this;
        GeneralNotifManager.createNotifChannel(this);
        loadBillingProducts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Gives focus back to the GL surface view when the activity resumes with something else
        // focused.
        if (getCurrentFocus() != AxmolGLSurfaceView.getInstance()) {
            AxmolGLSurfaceView.getInstance().requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGameActivity = null;
    }

    public void scheduleNotif(int type, String title, String txt, int seconds)
    {
        // Writes to the same preference file and keys that GeneralNotifManager.onReceive reads
        // when the alarm fires.
        SharedPreferences.Editor prefsEditor = this.getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", MODE_PRIVATE).edit();
        prefsEditor.putString("push_title", title);
        prefsEditor.putString("push_txt", txt);
        prefsEditor.putInt("push_type", type);
        prefsEditor.apply();

        // Cancels first, so only the latest request stays pending.
        GeneralNotifManager.cancelNotif(this);
        GeneralNotifManager.scheduleNotif(this, seconds);
    }
}
