/*
 * Base class for Robolectric tests that drive the SDK like a game. SdkServer starts before and
 * stops after each test class. startGame runs the SDK's start sequence and blocks until a log line
 * shows the products arrived. waitUntil polls a condition while idling the main looper, so
 * callbacks posted there can run. countLogs and waitForLog read the SDK's output under YLog.TAG as
 * captured by ShadowLog.
 */
package com.drateno;

import android.app.Activity;
import android.os.Looper;

import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.sdk.kit.YLog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stubserver.SdkServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server, starts the SDK as a game does, and waits for what it does on other
 * threads.
 */
public abstract class SdkTests {
    public static final String APP_KEY = "demo-app-key";
    /**
     * The activity from the last startGame, kept so the next call can destroy that game first;
     * being static, it carries over between tests.
     */
    private static Activity current;

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    /**
     * Application start, an activity, initSDK; returns once the store's products are in.
     */
    public static Activity startGame(String appKey) {
        // The last test's game ends, and with it its store connection.
        if (current != null) {
            Yodo1Game.onDestroy(current);
        }
        Yodo1Game.onCreateApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Yodo1Game.onCreate(activity);
        Yodo1Game.initSDK(activity, appKey);
        // Blocks for up to 15 seconds through waitUntil; if the line never appears, the test
        // fails.
        waitForLog("requestProductInfo result: 1");
        current = activity;
        return activity;
    }

    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is 15 seconds from now; it is checked only after the condition is false, so
        // a slow check that turns true still passes.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // Runs tasks posted to Robolectric's main looper; without this, callbacks the SDK
                // posts there would not run and the loop would time out.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Wraps any exception from the condition as an AssertionError, so the test fails with
            // the cause attached.
            throw new AssertionError(e);
        }
    }

    public static void waitForLog(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countLogs(text) > 0;
            }
        });
    }

    public static int countLogs(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YLog.TAG)) {
            // A substring match, so one log line can count toward several texts.
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
