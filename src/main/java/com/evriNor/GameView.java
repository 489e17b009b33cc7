package com.evriNor;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The plain (non-GL) game view: the engine draws on its surface, which is handed over as soon as
 * it exists, followed by the surface-ready message 3.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public GameView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface is handed over before message 3 is queued, so the engine never sees "surface
		// ready" before it has the surface.
		com.cocos2dx.lib.l.e(holder.getSurface(), 0, null);
		GameActivity.renderHandler.sendEmptyMessage(3);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
