/*
 * Checks the timing rules of InputEvent dispatch and of RenderHandler's tick scheduling. It reads
 * the stub engine's lines logged under the engine tag while the test moves the main looper's clock
 * forward by hand.
 */
package com.evriNor;

import static com.evriNor.GameActivityTest.idle;
import static com.evriNor.GameActivityTest.idleFor;
import static com.evriNor.GameActivityTest.logs;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineInputTest {
    private GameActivity.RenderHandler handler;

    @Before
    public void create() {
        // lastSentTime is static, so it is cleared; otherwise a send from an earlier test could
        // throttle this test's first down.
        InputEvent.lastSentTime = 0;
        SystemClock.setCurrentTimeMillis(5000);
        Robolectric.buildActivity(GameActivity.class).create();
        handler = GameActivity.renderHandler;
        // Drops the lines that create logged, so only the test's own events are counted.
        ShadowLog.clear();
    }

    @Test
    public void downsAreThrottledAndUpsHeld() {
        new InputEvent(1, 1, 0, 0, 0).dispatch(handler);
        idleFor(200);
        new InputEvent(1, 1, 0, 0, 1).dispatch(handler);
        // The up, dispatched 200 ms after the down, is still held 499 ms after the down and
        // appears at 500.
        idleFor(299);
        assertEquals(List.of("input 1 1 key 0 mode 0 type 0"), logs("engine"));
        idleFor(1);
        assertEquals("input 1 1 key 0 mode 0 type 1", logs("engine").get(1));
        idleFor(300);
        new InputEvent(2, 2, 0, 0, 0).dispatch(handler);
        new InputEvent(2, 2, 0, 0, 1).dispatch(handler);
        new InputEvent(3, 3, 0, 1, 0).dispatch(handler);
        new InputEvent(4, 4, 0, 0, 2).dispatch(handler);
        idle();
        // Of four events sent together, only the mode-1 down and the type-2 event are logged. The
        // mode-0 down and its up never appear, even after another second.
        assertEquals(List.of("input 3 3 key 0 mode 1 type 0", "input 4 4 key 0 mode 0 type 2"), logs("engine").subList(2, 4));
        idleFor(1000);
        assertEquals(4, logs("engine").size());
    }

    @Test
    public void zeroDelayTicksCollapsePositiveDelaysQueueAndCancelDrops() {
        handler.scheduleTick(0);
        handler.scheduleTick(0);
        idle();
        // Two zero-delay ticks queued before the looper runs collapse into one.
        assertEquals(1, ticks());
        handler.scheduleTick(0);
        idle();
        assertEquals(2, ticks());
        handler.scheduleTick(0);
        handler.cancelTicks();
        handler.scheduleTick(0);
        idle();
        // cancelTicks drops only what is already queued; a tick scheduled after it still runs.
        assertEquals(3, ticks());
        handler.scheduleTick(100);
        handler.scheduleTick(100);
        idleFor(100);
        // Positive delays do not collapse, so both 100 ms ticks run.
        assertEquals(5, ticks());
        handler.scheduleTick(100);
        handler.cancelTicks();
        idleFor(200);
        assertEquals(5, ticks());
    }

    private static int ticks() {
        return Collections.frequency(logs("engine"), "tick");
    }
}
