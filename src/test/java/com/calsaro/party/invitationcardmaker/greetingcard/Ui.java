/*
 * Test helpers that drive the screen from a Robolectric test. touch and tap build synthetic finger
 * MotionEvents, dispatch them to a view, then drain the main looper through idle so work posted
 * during dispatch runs. waitUntil alternates sleeping with idle until a condition holds or time
 * runs out. resetImageLoader destroys the JVM-wide ImageLoader if it was initialised, so the next
 * init starts fresh.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.function.BooleanSupplier;

/** What the tests do as a user: touches, and waiting for background work to reach the screen. */
final class Ui {

    private Ui() {
    }

    /** The image loader is one for the whole JVM; each test starts it anew from its own app. */
    static void resetImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, 10 ms apart, so about five seconds before the final assertTrue fails
     * the test.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that is already true returns
        // without any delay.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Sends one touch event with a finger at each (x, y) pair to the view, then lays out. */
    static boolean touch(View view, int action, float... xy) {
        // An odd trailing value is ignored: five floats give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0 to count-1 in argument order.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both zero, with precision 1 and no meta state or edge
        // flags.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        idle();
        return taken;
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The dispatch results are ignored, so a tap never reports whether the view took it.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
