// Stand-in for the Axmol engine's activity (the engine itself is native and not rebuilt here):
// it makes an AxmolGLSurfaceView its content, as the engine does.
package dev.axmol.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AxmolActivity extends Activity {
    private AxmolGLSurfaceView mGLSurfaceView;

    public void setEnableVirtualButton(boolean value) {
        Log.d("axmol", "setEnableVirtualButton " + value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new AxmolGLSurfaceView(this);
        setContentView(mGLSurfaceView);
        Log.d("axmol", "GL surface view created");
    }

    public AxmolGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
