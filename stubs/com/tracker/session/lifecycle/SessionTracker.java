// Stand-in for the session analytics library (analytics service, not to be had here): keeps the
// session's start and its time in the foreground, and logs them.
package com.tracker.session.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public final class SessionTracker {
    private static final String TAG = "SessionTracker";
    private static long sessionStart;
    private static long resumedAt = -1;
    private static long foregroundMs;

    public static void attach(Activity activity) {
        Log.i(TAG, "attached to " + activity.getClass().getSimpleName());
    }

    public static void start(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
        foregroundMs = 0;
        Log.i(TAG, "session started at " + sessionStart);
    }

    public static void resume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "resume");
    }

    public static void pause(Context context) {
        if (resumedAt >= 0) foregroundMs += SystemClock.elapsedRealtime() - resumedAt;
        resumedAt = -1;
        Log.i(TAG, "pause, " + foregroundMs + " ms in the foreground since " + sessionStart);
    }
}
