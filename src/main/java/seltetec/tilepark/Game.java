/*
 * Multidex application class that initialises AdjustManager as soon as the process is created.
 */
package seltetec.tilepark;

import androidx.multidex.MultiDexApplication;

public class Game extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AdjustManager.init(this);
    }
}
