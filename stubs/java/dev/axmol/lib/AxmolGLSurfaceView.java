// Stand-in for the Axmol engine's GL view: a focusable GLSurfaceView with no renderer, reachable
// through getInstance() like the engine's.
package dev.axmol.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class AxmolGLSurfaceView extends GLSurfaceView {
    private static AxmolGLSurfaceView sInstance;

    public AxmolGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static AxmolGLSurfaceView getInstance() {
        return sInstance;
    }
}
