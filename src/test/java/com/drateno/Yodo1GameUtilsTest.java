/*
 * Robolectric tests of the Yodo1GameUtils helpers. They cover device ids, server calls, config and
 * manifest values, country and SIM, and the saved language. Server calls go to SdkServer. The
 * nested Answers class collects each result as "ResultCode msg" and waits, idling the main looper
 * through waitUntil, until the nth answer exists. One test stops the server to check the failure
 * path and starts it again in finally, so later tests and stopServer find it running.
 */
package com.drateno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Yodo1GameUtilsTest extends SdkTests {

    @Test
    public void deviceIdsAreStable() {
        Application application = RuntimeEnvironment.getApplication();
        // Asked twice so the test shows the id is stable across calls, not just present.
        String deviceId = Yodo1GameUtils.getDeviceId(application);
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, Yodo1GameUtils.getDeviceId(application));
        String talkingDataId = Yodo1GameUtils.getTalkingDataDeviceId(application);
        assertNotNull(talkingDataId);
        assertEquals(talkingDataId, Yodo1GameUtils.getTalkingDataDeviceId(application));
    }

    /** Collects the answers of server calls. */
    private static class Answers implements Yodo1ResultCallback {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onResult(ResultCode resultCode, String msg) {
            answers.add(resultCode + " " + msg);
        }

        /**
         * count is 1-based and cumulative: next(2) waits for two answers and returns the second,
         * so each call in a test must pass one more than the last.
         */
        String next(final int count) {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answers.size() >= count;
                }
            });
            // The index is count - 1; next(3) returns answers.get(2).
            return answers.get(count - 1);
        }
    }

    @Test
    public void serverCallsAnswerOnTheMainThread() {
        startGame(APP_KEY);
        Answers answers = new Answers();

        Yodo1GameUtils.getRegionList("asia", answers);
        String regions = answers.next(1);
        assertTrue(regions, regions.startsWith("Success") && regions.contains("Tokyo"));

        Yodo1GameUtils.getGameUpdataInfo(answers);
        String update = answers.next(2);
        assertTrue(update, update.startsWith("Success") && update.contains("latest_version"));

        // The server refuses an unknown region group.
        Yodo1GameUtils.getRegionList("mars", answers);
        // The server's refusal comes back as Failed with its message, not as an exception.
        assertEquals("Failed nothing for mars", answers.next(3));

        // A null callback is allowed: the request is still sent.
        Yodo1GameUtils.getRegionList("europe", null);
        // With no callback to wait on, the test waits for the response text in the SDK's log
        // instead.
        waitForLog("Frankfurt");
    }

    @Test
    public void serverNotReachedIsFailed() throws Exception {
        startGame(APP_KEY);
        // With the server stopped, the next request cannot connect.
        SdkServer.stop();
        try {
            Answers answers = new Answers();
            Yodo1GameUtils.getGameUpdataInfo(answers);
            // startsWith lets the failure message carry more detail after "server not reached".
            assertTrue(answers.next(1).startsWith("Failed server not reached"));
        } finally {
            // Restarted in finally so later tests in the class, and stopServer, find it running.
            SdkServer.start();
        }
    }

    @Test
    public void configAndManifestValues() throws Exception {
        Activity activity = startGame(APP_KEY);
        assertEquals("GooglePlayGlobal", Yodo1GameUtils.getChannelCode());
        // A missing config key comes back as the text "null", not a Java null.
        assertEquals("null", Yodo1GameUtils.getConfigParameter("NO_SUCH_KEY"));
        assertEquals("GooglePlay", Yodo1GameUtils.getPublishChannelCode());
        assertEquals("GooglePlay", Yodo1GameUtils.getChannelCodePublish());

        assertEquals("1.0.0", Yodo1GameUtils.getVersionName());
        Bundle metaData = new Bundle();
        metaData.putString("GAME_ID", "g42");
        // Sets meta-data in Robolectric's package manager for this package so getMetaValueForKey
        // can read GAME_ID.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("g42", Yodo1GameUtils.getMetaValueForKey("GAME_ID"));
        // A missing meta-data key gives a real null, unlike getConfigParameter's "null" text.
        assertNull(Yodo1GameUtils.getMetaValueForKey("NO_SUCH_KEY"));

        Yodo1GameUtils.openReviewPage("market://details?id=com.drateno.sdk");
        assertEquals("market://details?id=com.drateno.sdk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void countryAndSim() {
        Activity activity = startGame(APP_KEY);
        // Compared with Locale.getDefault() rather than a fixed code, so the check does not depend
        // on the locale the run uses.
        assertEquals(Locale.getDefault().getCountry(), Yodo1GameUtils.getCountryCode());
        // With no SIM operator set, getSIM answers "0"; after setSimOperator it answers the
        // operator's digits.
        assertEquals("0", Yodo1GameUtils.getSIM());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals("46001", Yodo1GameUtils.getSIM());
    }

    @Test
    public void languageIsSavedOnlyWhenItChanges() {
        Application application = RuntimeEnvironment.getApplication();
        // Saved so the finally block can undo the JVM-wide default that setLocalLanguage changes.
        Locale before = Locale.getDefault();
        try {
            // en-US matches the current locale, so nothing is saved and the key still reads as "".
            Yodo1GameUtils.setLocalLanguage(application, "en-US");
            assertEquals("", Yodo1SharedPreferences.getString(application, "Yodo1LocalLanguage"));

            // de differs, so it is saved under Yodo1LocalLanguage and applied to the resources at
            // once.
            Yodo1GameUtils.setLocalLanguage(application, "de");
            assertEquals("de", Yodo1SharedPreferences.getString(application, "Yodo1LocalLanguage"));
            assertEquals("de", application.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
