/*
 * Drives GameActivity under Robolectric and checks what it and the stubbed SDKs write to the log,
 * one tag per component. Tests act as the engine by posting messages to mainHandler, as the user
 * with touches, keys and dialog buttons, and as the host through the activity controller and
 * activity results. reset puts the shared statics back before each test. idle, idleFor and logs
 * are static, so EngineInputTest and GameSurfaceViewTest reuse them.
 */
package com.evriNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void reset() {
        // Statics outlive a test, so each one starts with no instance, no overlay, ads and game
        // services off and a 760 x 620 design size.
        GameActivity.instance = null;
        GameActivity.overlay = null;
        InputEvent.lastSentTime = 0;
        // A fixed clock keeps the throttling times repeatable.
        SystemClock.setCurrentTimeMillis(5000);
        GameActivity.bannerEnabled = GameActivity.interstitialEnabled = GameActivity.googleGamesEnabled = false;
        GameActivity.designWidth = 760;
        GameActivity.designHeight = 620;
    }

    private void launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Runs what the startup steps posted, then drops their log lines so assertions see only
        // what the test causes.
        idle();
        ShadowLog.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        // Keeps only the messages, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    private void engine(int what, int arg) {
        // arg becomes arg1 and arg2 is 0; idle lets the handler act before the caller asserts.
        GameActivity.mainHandler.obtainMessage(what, arg, 0).sendToTarget();
        idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog reads as null, which is how tests check that a dialog closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void press(int button) {
        // Throws when no dialog is showing.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    @Config(qualifiers = "w1520dp-h1240dp-mdpi")
    public void launchInitialisesEngineAdsAndTicks() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // With the mdpi qualifier one dp is one pixel, so the screen is 1520 x 1240. The delta is
        // design size over screen size: 760 / 1520 = 0.5 and 620 / 1240 = 0.5.
        assertEquals("init 1520x1240 delta 0.5 0.5 offset 0.0", logs("engine").get(0));
        assertEquals("attached to GameActivity", logs("SessionTracker").get(0));
        assertTrue(logs("Chartboost").contains("started with app id 000000000000000000000000"));
        // These are checked before idle, while the startup messages 1 and 110 are still queued.
        assertTrue(GameActivity.mainHandler.hasMessages(1));
        assertTrue(GameActivity.mainHandler.hasMessages(110));
        idle();
        // Either interstitial stub may be the one that shows at startup.
        assertTrue(logs("InterstitialAd").contains("shown") || logs("Chartboost").contains("interstitial shown at Default"));
        assertEquals(activity.rootLayout, GameActivity.glView.getParent());
    }

    @Test
    public void designSizeZeroGivesRatioOne() {
        GameActivity.designWidth = GameActivity.designHeight = 0;
        Robolectric.buildActivity(GameActivity.class).create();
        // A zero design size falls back to the screen size, so both ratios are 1.0.
        assertTrue(logs("engine").get(0).endsWith("delta 1.0 1.0 offset 0.0"));
    }

    @Test
    public void gameViewHandsItsSurfaceToTheEngineAndBannerHidesOnLoad() {
        launch();
        // Calls each callback registered on the fake holder, as a host would when the surface is
        // created.
        for (SurfaceHolder.Callback callback : shadowOf(GameActivity.glView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(GameActivity.glView.getHolder());
        }
        idle();
        assertEquals(List.of("surface false texture 0 false", "surface ready"), logs("engine"));
        assertEquals(activity.rootLayout, activity.bannerAd.getParent());
        // After loading, the banner sits in the root layout but is invisible.
        assertEquals(View.INVISIBLE, activity.bannerAd.getVisibility());
    }

    @Test
    public void touchesReachTheEngine() {
        launch();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 60, 90);
        touch(MotionEvent.ACTION_UP, 60, 90);
        idle();
        // The down and the move (type 2) go out at once. The up (type 1) is held and appears only
        // after 500 ms more.
        assertEquals(List.of("input 10 20 key 0 mode 0 type 0", "input 60 90 key 0 mode 0 type 2"), logs("engine"));
        idleFor(500);
        assertEquals("input 60 90 key 0 mode 0 type 1", logs("engine").get(2));
        idleFor(400);
        // A second finger goes down: POINTER_DOWN with pointer index 1 in the index bits.
        activity.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        idle();
        // The engine gets the new pointer's position, (5 + 25, 5 + 35) = (30, 40), not the first
        // finger's (5, 5).
        assertEquals("input 30 40 key 0 mode 0 type 0", logs("engine").get(3));
    }

    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 5 + 25 * i;
            coords[i].y = 5 + 35 * i;
        }
        long now = SystemClock.uptimeMillis();
        // Precision is 1 on both axes; meta state, buttons, device, edge flags, source and flags
        // are all 0.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void textDialogSendsTypedCharacters() {
        launch();
        // Message 201 opens the text dialog.
        engine(201, 0);
        ((EditText) shadowOf(dialog()).getView()).setText("ab");
        press(AlertDialog.BUTTON_NEUTRAL);
        assertNull(dialog());
        // Each typed character goes out as a mode-1 key down (type 0) and key up (type 1) carrying
        // its character code, 'a' = 97 and 'b' = 98.
        assertEquals(List.of("input 0 0 key 97 mode 1 type 0", "input 0 0 key 97 mode 1 type 1",
                "input 0 0 key 98 mode 1 type 0", "input 0 0 key 98 mode 1 type 1"), logs("engine"));
    }

    @Test
    public void textDialogClearSendsKeyZeroPairsAndCancelOrEmptyOkNothing() {
        launch();
        engine(201, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        engine(201, 0);
        press(AlertDialog.BUTTON_NEUTRAL);
        // Neither the negative button nor the neutral button with empty text sends anything.
        assertTrue(logs("engine").isEmpty());
        engine(201, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        List<String> sent = logs("engine");
        // The positive button sends 49 key-0 down and up pairs, which makes 98 lines alternating
        // type 0 and type 1.
        assertEquals(98, sent.size());
        for (int i = 0; i < sent.size(); i++) assertEquals("input 0 0 key 0 mode 1 type " + i % 2, sent.get(i));
    }

    @Test
    public void adMessagesShowChartboostThenFallBackToAdMob() {
        launch();
        engine(100, 0);
        // The first ad message goes to the Chartboost stub and the second to the InterstitialAd
        // stub.
        assertEquals(List.of("interstitial shown at Default"), logs("Chartboost"));
        engine(100, 0);
        assertEquals(List.of("shown"), logs("InterstitialAd"));
        engine(101, 0);
        assertTrue(logs("Chartboost").contains("more apps shown at Default"));
        activity.bannerAd.setVisibility(View.VISIBLE);
        engine(110, 0);
        assertEquals(View.INVISIBLE, activity.bannerAd.getVisibility());
        // Message 1 is removed first, so hasMessages afterwards proves that handling it queued
        // another.
        GameActivity.mainHandler.removeMessages(1);
        engine(1, 0);
        assertTrue(GameActivity.mainHandler.hasMessages(1));
    }

    @Test
    public void backShowsAdThenExitDialog() {
        launch();
        pressBack();
        // Back first shows an interstitial, then the exit dialog. Its neutral button finishes the
        // activity and tells the engine to exit.
        assertTrue(logs("InterstitialAd").contains("shown"));
        assertEquals("Are you sure to exit this game?", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertTrue(logs("engine").contains("exit"));
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backArmsDisarmsAndAdFailuresDisarm() throws Exception {
        launch();
        pressBack();
        // One back press sets the flag, and the dialog's positive button then shows more apps.
        assertTrue(activity.backPressPending);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(logs("Chartboost").contains("more apps shown at Default"));
        pressBack();
        // A back press while the flag is set clears it, and so does the negative button after
        // another press.
        assertFalse(activity.backPressPending);
        pressBack();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.backPressPending);
        // An empty ad unit id keeps a back press from setting either flag.
        activity.interstitialAd.setAdUnitId("");
        pressBack();
        assertFalse(activity.backPressPending);
        assertFalse(activity.exitAfterAdClosed);
        // The delegate is private, so it is read by reflection and then fed load failures.
        Field field = GameActivity.class.getDeclaredField("chartboostDelegate");
        field.setAccessible(true);
        ChartboostDelegate delegate = (ChartboostDelegate) field.get(activity);
        activity.backPressPending = activity.exitAfterInterstitial = true;
        delegate.didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
        // A failed interstitial or more-apps load clears both flags.
        assertFalse(activity.backPressPending || activity.exitAfterInterstitial);
        activity.backPressPending = activity.exitAfterInterstitial = true;
        delegate.didFailToLoadMoreApps("Default", CBError.CBImpressionError.NO_AD_FOUND);
        assertFalse(activity.backPressPending || activity.exitAfterInterstitial);
        activity.onBackPressed();
        // With nothing pending, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayShowsClaimsTouchesInsideAndClosesOnTap() {
        GameActivity.bannerEnabled = true;
        launch();
        // The banner flag alone creates no overlay. With interstitials enabled as well, the
        // relaunch shows the overlay at once.
        assertNull(GameActivity.overlay);
        GameActivity.interstitialEnabled = true;
        launch();
        assertTrue(GameActivity.overlay.visible);
        tapOverlay();
        assertFalse(GameActivity.overlay.visible);
        // Ad message 100 brings the closed overlay back, and message 102 shows it as well.
        engine(100, 0);
        assertTrue(GameActivity.overlay.visible);
        tapOverlay();
        engine(102, 0);
        assertTrue(GameActivity.overlay.visible);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        // A touch outside the overlay reaches the engine and leaves the overlay shown.
        assertEquals(List.of("input 10 10 key 0 mode 0 type 0"), logs("engine"));
        assertTrue(GameActivity.overlay.visible);
    }

    private void tapOverlay() {
        // A down and an up at one point inside the overlay; the up closes it.
        touch(MotionEvent.ACTION_DOWN, 160, 235);
        touch(MotionEvent.ACTION_UP, 160, 235);
        idle();
    }

    @Test
    public void leaderboardSignsInSubmitsAndOpens() {
        GameActivity.googleGamesEnabled = true;
        launch();
        engine(203, 50);
        engine(204, 7);
        // Before sign-in, neither the score nor the leaderboard request reaches the games stub.
        assertTrue(logs("Games").isEmpty());
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // Sign-in is started once, with request code 9001, and nothing else is started before it
        // answers.
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        engine(203, 50);
        // After RESULT_OK the score 50 is submitted to the fixed leaderboard id.
        assertTrue(logs("Games").get(0).startsWith("score 50 on CgkI0000000000EAIQAA"));
        engine(204, 7);
        // Message 204's argument becomes the request code of the activity it starts.
        assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signInIsTriedOnceAndCancelShowsError() {
        GameActivity.googleGamesEnabled = true;
        launch();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled sign-in shows the sign-in-failed message in a dialog.
        assertEquals(activity.getString(com.hishfish.cjily.R.string.sign_in_failed), shadowOf(dialog()).getMessage().toString());
        activity.onConnectionFailed(new ConnectionResult(new Intent("sign in"), () -> { }));
        // A later connection failure that carries a resolution starts no second sign-in.
        assertNull(shadow.getNextStartedActivityForResult());
        controller.stop().restart();
        idle();
        controller.stop();
        engine(203, 50);
        activity.onConnectionSuspended(1);
        idle();
        engine(203, 60);
        // Of the score sent while stopped and the one sent after the suspension, only 60 is
        // submitted.
        assertEquals(1, logs("Games").size());
        assertTrue(logs("Games").get(0).startsWith("score 60 "));
    }

    @Test
    public void lifecycleReachesEngineBannerTrackerAndChartboost() {
        launch();
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // The engine sees only pause and resume, never stop, start or destroy.
        assertEquals(List.of("pause", "resume", "pause"), logs("engine"));
        assertEquals(List.of("pause", "resume", "pause", "destroy"), logs("AdView"));
        assertEquals(List.of("pause", "stop", "start", "resume", "pause", "stop", "destroy"), logs("Chartboost"));
        assertEquals(3, logs("SessionTracker").size());
        // After destroy, neither message 1 nor message 110 is queued.
        assertFalse(GameActivity.mainHandler.hasMessages(1) || GameActivity.mainHandler.hasMessages(110));
    }

    @Test
    public void resetPlaybackAndRemoveAdsMessagesDoAsWritten() {
        launch();
        engine(202, 0);
        engine(205, 0);
        // Only remove ads appears under that tag, and neither message shows an ad.
        assertEquals(List.of("remove ads"), logs("------------"));
        assertTrue(logs("Chartboost").isEmpty() && logs("InterstitialAd").isEmpty());
    }
}
