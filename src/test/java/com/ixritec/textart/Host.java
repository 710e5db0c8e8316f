/*
 * Helpers the tests share to drive Robolectric's paused main looper: idle runs the work queued on
 * the main thread, waitFor polls a condition while letting background results post back, and drag
 * feeds a one-finger gesture and then idles so its effects can be checked.
 */
package com.ixritec.textart;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the phone would: run the main thread, wait for background work, touch.
 */
public class Host {

    public static void idle() {
        // Runs every task now due on the paused main looper; tasks delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks before each 50 ms sleep and idle, up to 200 times or ten seconds, so a condition
        // already true returns at once.
        for (int ii = 0; ii < 200 && !condition.getAsBoolean(); ii++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more because the last idle of the loop may have made it true.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    /**
     * A finger's path on the view: down at the first point, moves through the others, up at the last.
     */
    public static void drag(View view, float... xy) {
        // All events share one timestamp, so the gesture takes no time.
        long time = SystemClock.uptimeMillis();
        // xy holds x, y pairs: drag(v, 10, 10, 60, 40) sends down at 10,10, move at 60,40 and up
        // at 60,40; a single pair is a tap.
        for (int ii = 0; ii < xy.length; ii += 2) {
            int action = ii == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xy[ii], xy[ii + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
    }
}
