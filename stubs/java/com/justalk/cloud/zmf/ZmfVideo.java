// Stand-in for the JusTalk Cloud SDK's video renderer: plain views that draw nothing, written from this app's calls.
package com.justalk.cloud.zmf;

import android.content.Context;
import android.view.SurfaceView;

public class ZmfVideo {

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context);
    }

    public static void renderStart(SurfaceView view) {
    }

    public static void renderStop(SurfaceView view) {
    }

    public static void renderAdd(SurfaceView view, String renderId, int index, int mode) {
    }

    public static void renderRemoveAll(SurfaceView view) {
    }

    public static void renderReplace(SurfaceView view, String oldRenderId, String newRenderId) {
    }
}
