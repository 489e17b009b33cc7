// Stand-in for Google Play services' connection result (sign-in service, not to be had here).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
    private final Intent resolution;
    private final Runnable onResolution;

    /** resolution is the screen that resolves the failure, or null; onResolution runs when it starts. */
    public ConnectionResult(Intent resolution, Runnable onResolution) {
        this.resolution = resolution;
        this.onResolution = onResolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts a plain Intent, where Play services sends a PendingIntent.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
        onResolution.run();
    }
}
