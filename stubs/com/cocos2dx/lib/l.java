// Stand-in for the native game engine's Java bridge: the engine is native code, not part of this
// project. Each call logs what reached the engine; init then asks for the game views, as the
// loaded engine does.
package com.cocos2dx.lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.evriNor.GameActivity;

public class l {
    public static Handler m;
    public static GameActivity ca;
    private static final String TAG = "engine";

    public static void i(Context context, int width, int height, float deltaX, float deltaY, float scaleOffset) {
        Log.i(TAG, "init " + width + "x" + height + " delta " + deltaX + " " + deltaY + " offset " + scaleOffset);
        final GameActivity activity = ca;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                activity.setupViews(0);
            }
        });
    }

    public static void a() {
        Log.i(TAG, "tick");
    }

    public static void m(int x, int y, int keyCode, int dispatchMode, int eventType) {
        Log.i(TAG, "input " + x + " " + y + " key " + keyCode + " mode " + dispatchMode + " type " + eventType);
    }

    public static void w() {
        Log.i(TAG, "surface ready");
    }

    public static void e(Surface surface, int texture, SurfaceTexture surfaceTexture) {
        Log.i(TAG, "surface " + (surface != null) + " texture " + texture + " " + (surfaceTexture != null));
    }

    public static void n() {
        Log.i(TAG, "frame available");
    }

    public static void p() {
        Log.i(TAG, "draw");
    }

    public static void h() {
        Log.i(TAG, "pause");
    }

    public static void j() {
        Log.i(TAG, "resume");
    }

    public static void o() {
        Log.i(TAG, "exit");
    }
}
