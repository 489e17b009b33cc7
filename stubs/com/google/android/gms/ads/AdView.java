// Stand-in for the AdMob SDK's banner view (ad service, not to be had here): a plain solid
// banner-sized placeholder that loads at once when it has an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Draws a solid green placeholder sized from its AdSize, where a negative width takes the parent's
 * full width spec; loadAd reports to the listener on the main looper, as a failure when the ad
 * unit id is null or empty.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(46, 125, 50));
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = AdRequest.fills(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) AdRequest.report(adListener, filled);
            }
        });
    }

    public void pause() { Log.i("AdView", "pause"); }
    public void resume() { Log.i("AdView", "resume"); }
    public void destroy() { Log.i("AdView", "destroy"); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.widthDp < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (adSize.widthDp * density);
        setMeasuredDimension(width, (int) (adSize.heightDp * density));
    }
}
