package com.samsung.overmob.mygalaxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.overmob.stubs.StubServers;

import java.util.concurrent.Callable;

/**
 * Shared test helpers: the stand-in servers and waiting for asynchronous work.
 */
public class TestSupport {

    public static void startStubs() {
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void idleUntil(Callable<Boolean> condition) {
        waitFor(condition, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like idleUntil, but the looper clock runs too (20 ms a step), so delayed messages fire, e.g.
     * Picasso's batched deliveries and retries; fails after thirty seconds.
     */
    public static void runUntil(Callable<Boolean> condition) {
        waitFor(condition, 20);
    }

    private static void waitFor(Callable<Boolean> condition, long clockStepMs) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting");
                if (clockStepMs > 0)
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockStepMs));
                else
                    shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops the process singletons (static _instance) that hold an earlier test's context and cache,
     * after cancelling the requests still in flight, whose answers would reach the dropped ones.
     */
    public static void resetSingletons(Class<?>... classes) {
        try {
            java.lang.reflect.Field http = com.samsung.overmob.mygalaxy.network.HttpManager.class.getDeclaredField("_instance");
            http.setAccessible(true);
            if (http.get(null) != null)
                ((com.samsung.overmob.mygalaxy.network.HttpManager) http.get(null)).getRequestQueue().cancelAll(
                        new com.android.volley.RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(com.android.volley.Request<?> request) {
                                return true;
                            }
                        });
            for (Class<?> c : classes) {
                java.lang.reflect.Field f = c.getDeclaredField("_instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger tap in the middle of a view (for views that act on touch events, like the drawer items). */
    public static void tap(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }
}
