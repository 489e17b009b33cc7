package com.evriNor;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hishfish.cjily.R;

/**
 * An image centred over the game, hidden until shown. It is bannerWidthRef x bannerHeightRef design
 * pixels, scaled to the screen as onCreate scales; while visible it claims the touches inside it
 * and closes on an up there.
 */
public class GameOverlay {
	public boolean visible = false;
	private final ImageView image;

	public GameOverlay(Context context, FrameLayout rootLayout, Handler renderHandler, DisplayMetrics displayMetrics) {
		// A design size of 0 makes the screen itself the reference, so the size stays unscaled.
		// With designWidth 760 on a 1520-pixel-wide screen, every design pixel becomes 2 pixels.
		float refWidth = GameActivity.designWidth == 0 ? displayMetrics.widthPixels : GameActivity.designWidth;
		float refHeight = GameActivity.designHeight == 0 ? displayMetrics.heightPixels : GameActivity.designHeight;
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setVisibility(View.GONE);
		rootLayout.addView(image, new FrameLayout.LayoutParams(
				(int) (GameActivity.bannerWidthRef * displayMetrics.widthPixels / refWidth),
				(int) (GameActivity.bannerHeightRef * displayMetrics.heightPixels / refHeight), Gravity.CENTER));
	}

	public void show() {
		showImage(R.drawable.overlay);
	}

	public void showAlternate() {
		showImage(R.drawable.overlay_alternate);
	}

	private void showImage(int resId) {
		image.setImageResource(resId);
		image.setVisibility(View.VISIBLE);
		// Without this, views added to rootLayout after construction would be drawn over the
		// overlay.
		image.bringToFront();
		visible = true;
	}

	/** True when the touch is inside the visible overlay, which an up there closes. */
	public boolean handleTouch(MotionEvent event) {
		int[] location = new int[2];
		image.getLocationInWindow(location);
		// Converts to overlay-relative coordinates, treating the event coordinates as window
		// coordinates.
		float x = event.getX() - location[0];
		float y = event.getY() - location[1];
		// A hidden overlay never claims a touch. The right and bottom edges are outside.
		if (!visible || x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) return false;
		// Only an up closes the overlay; downs and moves inside are still claimed.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			image.setVisibility(View.GONE);
			visible = false;
		}
		return true;
	}
}
