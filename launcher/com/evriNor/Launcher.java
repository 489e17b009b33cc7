/*
 * Runs GameActivity as a JUnit test under Robolectric so that standard input can drive it, one
 * command a line, with a one-line summary of the screen printed after each. main passes its
 * arguments to the test through a system property. run applies them to GameActivity's static
 * fields, builds the activity, then loops over commands that act either as the Android host
 * (touches, back key, dialog buttons, activity results, lifecycle) or as the engine (handler
 * messages, ticks). The main looper is drained after every command, so posted work shows up before
 * the next line is read.
 */
package com.evriNor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;

/**
 * Starts GameActivity with Robolectric as its Android host and lets its user play the host's part
 * and the engine's from standard input, one command a line (see the README). NAME=VALUE arguments
 * set GameActivity's public static game options first.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // JUnitCore builds the test instance itself and passes it no arguments, so the NAME=VALUE
        // words travel in this property; with no arguments the joined string is empty and run
        // skips it.
        System.setProperty("launcher.options", String.join(" ", args));
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Exits with 0 only when run returned without throwing; each failure's trace is printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        for (String option : System.getProperty("launcher.options").split(" ")) {
            if (option.isEmpty()) continue;
            // Limit 2 keeps any later '=' inside the value. A word without '=' throws here,
            // outside the command loop's catch, so the run fails with status 1.
            String[] pair = option.split("=", 2);
            Field field = GameActivity.class.getField(pair[0]);
            Class<?> type = field.getType();
            // The null target works because these are static fields. Boolean and int fields get
            // parsed values and every other field gets a Float, so NAME=1.5 on a float field
            // stores 1.5f.
            field.set(null, type == boolean.class ? (Object) Boolean.valueOf(pair[1])
                    : type == int.class ? (Object) Integer.valueOf(pair[1]) : Float.valueOf(pair[1]));
        }
        // setup takes the activity through create, start, resume and becoming visible, and idle
        // then runs what those steps posted.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The host creates the game view's surface once the view is laid out.
        if (GameActivity.glView != null) GameActivity.glView.surfaceCreated(GameActivity.glView.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen(activity));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            // word[1] keeps the rest of the line whole, spaces included, for type and press; args
            // is that rest split on whitespace. A blank line yields the empty command and is
            // reported as unknown.
            String[] word = line.trim().split("\\s+", 2);
            String[] args = word.length > 1 ? word[1].split("\\s+") : new String[0];
            try {
                switch (word[0]) {
                    case "tap":
                    case "drag":
                        boolean tap = word[0].equals("tap");
                        float x1 = Float.parseFloat(args[0]), y1 = Float.parseFloat(args[1]);
                        float x2 = tap ? x1 : Float.parseFloat(args[2]), y2 = tap ? y1 : Float.parseFloat(args[3]);
                        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
                        // A drag sends ten evenly spaced moves between down and up: drag 0 0 100
                        // 50 moves through (10, 5), (20, 10) and on to (100, 50), then lifts
                        // there. A tap sends no moves.
                        for (int step = 1; !tap && step <= 10; step++) {
                            touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
                        }
                        touch(activity, MotionEvent.ACTION_UP, x2, y2);
                        break;
                    case "back":
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        break;
                    case "wait":
                        // The argument is seconds and may be fractional: wait 1.5 advances the
                        // looper's clock 1500 ms, running each task that falls due on the way.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(args[0]) * 1000)));
                        break;
                    case "engine":
                        // arg1 is the optional second number, 0 when absent, and arg2 is always 0.
                        GameActivity.mainHandler.obtainMessage(Integer.parseInt(args[0]),
                                args.length > 1 ? Integer.parseInt(args[1]) : 0, 0).sendToTarget();
                        break;
                    case "tick":
                        GameActivity.renderHandler.scheduleTick(Long.parseLong(args[0]));
                        break;
                    case "untick":
                        GameActivity.renderHandler.cancelTicks();
                        break;
                    case "type":
                        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(word[1]);
                        break;
                    case "press":
                        for (Button button : buttons(ShadowDialog.getLatestDialog())) {
                            // Compares the whole remainder against each label, ignoring case, and
                            // clicks every button that matches.
                            if (button.getText().toString().equalsIgnoreCase(word[1])) button.performClick();
                        }
                        break;
                    case "result":
                        // Answers the oldest pending startActivityForResult. Any word but OK is
                        // delivered as a cancel, and with nothing pending the command does
                        // nothing.
                        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
                        if (request != null) shadowOf(activity).receiveResult(request.intent,
                                args[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                        break;
                    case "pause": controller.pause(); break;
                    case "resume": controller.resume(); break;
                    case "stop": controller.stop(); break;
                    case "start": controller.restart(); break;
                    case "destroy": controller.destroy(); break;
                    default: System.out.println("unknown command: " + line);
                }
            } catch (RuntimeException e) {
                // Bad numbers, missing arguments and dialogs of the wrong kind end up here as
                // runtime exceptions; the line is reported and reading goes on.
                System.out.println("failed: " + line + ": " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(screen(activity));
        }
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool here, so nothing that received it may hold on
        // to it after dispatch returns.
        event.recycle();
    }

    private static Button[] buttons(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) return new Button[0];
        AlertDialog alert = (AlertDialog) dialog;
        // Neutral, positive, negative is the order in which screen lists labels and press tries
        // them.
        return new Button[] { alert.getButton(AlertDialog.BUTTON_NEUTRAL), alert.getButton(AlertDialog.BUTTON_POSITIVE),
                alert.getButton(AlertDialog.BUTTON_NEGATIVE) };
    }

    /** One line of what the screen shows. */
    private static String screen(GameActivity activity) {
        StringBuilder line = new StringBuilder("screen: ");
        if (activity.rootLayout.getChildCount() > 0) line.append(activity.rootLayout.getChildAt(0).getClass().getSimpleName()).append(", ");
        line.append("dialog ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            // Prints the title in quotes, or the message when the title is empty, then the labels
            // of the visible buttons. For example, an untitled dialog with message Quit?, positive
            // OK and negative Cancel prints dialog "Quit?" [ OK Cancel ].
            line.append('"').append(title.length() > 0 ? title : shadowOf((AlertDialog) dialog).getMessage()).append("\" [");
            for (Button button : buttons(dialog)) {
                if (button.getVisibility() == View.VISIBLE) line.append(' ').append(button.getText());
            }
            line.append(" ]");
        } else line.append("none");
        line.append(", overlay ").append(GameActivity.overlay != null && GameActivity.overlay.visible ? "shown" : "hidden");
        line.append(", banner ").append(activity.bannerAd == null ? "none"
                : activity.bannerAd.getVisibility() == View.VISIBLE ? "visible" : "hidden");
        return line.append(", finishing ").append(activity.isFinishing()).toString();
    }
}
