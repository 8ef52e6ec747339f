/*
 * Robolectric tests of the game-facing entry points. They cover start-up state, clean-up on
 * onDestroy, a saved language applied when the application attaches, the exit and consent dialogs,
 * and the more-games and community links. Tests that need a running SDK call startGame from
 * SdkTests, which destroys the previous test's game first. The dialog test presses buttons through
 * ShadowAlertDialog and idles the main looper so the click callbacks run. The link test reads
 * started intents from the activity's shadow and edits the loaded config in memory through
 * reflection, restoring it afterwards.
 */
package com.drateno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.callback.Yodo1LicenseCallback;
import com.drateno.android.sdk.helper.ProductData;
import com.drateno.android.sdk.local.Yodo1PurchaseLocal;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Yodo1GameTest extends SdkTests {

    @Test
    public void startKeepsTheGameAndFetchesConfigAndProducts() throws Exception {
        // startGame returns only once products are loaded, so the price check below needs no wait.
        final Activity activity = startGame(APP_KEY);

        assertSame(activity, Yodo1Builder.getInstance().getActivity());
        assertEquals(APP_KEY, Yodo1OPSBuilder.getInstance().getGameAppKey());
        // The store's price replaced the catalog's 0.99.
        assertEquals(1.09, ProductData.build("coins100").getProductPrice(), 0.0001);
        // The online config comes in separately from the products, so the test waits for its log
        // line before checking the ad channel and the saved config.
        waitForLog("online config updated");
        assertEquals("Toutiao", Yodo1OnlineConfigAgent.getChannel(Yodo1OnlineConfigAgent.AdvertType.Platform_SplashAd));
        // Checks that the config text was also saved in shared preferences under
        // Yodo1OnlineAdConfig.
        assertTrue(Yodo1SharedPreferences.getString(activity, "Yodo1OnlineAdConfig").contains("887000001"));

        // onDestroy ends the store connection: the store must connect again.
        Yodo1Game.onDestroy(activity);
        // The checks after onDestroy use the same activity to show that the SDK has let go of its
        // state.
        assertNull(Yodo1Builder.getInstance().getActivity());
        assertFalse(Yodo1PurchaseLocal.restoreProduct(activity));
    }

    @Test
    public void savedLanguageIsAppliedAtTheNextStart() {
        Application application = RuntimeEnvironment.getApplication();
        // Saved so the finally block can restore the JVM default, which setLocalLanguage changes
        // for the whole process.
        Locale before = Locale.getDefault();
        try {
            // fr differs from the current locale, so it is saved and applied at once.
            Yodo1GameUtils.setLocalLanguage(application, "fr");
            // Resets the resources to en-US, so the check after attach proves the saved fr was
            // read back rather than left over.
            RuntimeEnvironment.setQualifiers("en-rUS");
            assertEquals("en", application.getResources().getConfiguration().getLocales().get(0).getLanguage());

            // Acts as the application's attachBaseContext at a later start; the saved language
            // must reach the base context's resources.
            Yodo1Game.attachBaseContextApplication(application, application.getBaseContext());

            assertEquals("fr", application.getBaseContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void exitAndConsentDialogsAnswerWithTheButtonPressed() {
        Activity activity = startGame(APP_KEY);
        // Both callbacks share one list, so the final check covers the order of answers as well as
        // their values.
        final List<Object> answers = new ArrayList<>();
        ChannelSDKCallback exitCallback = new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String data) {
                answers.add(resultCode);
            }
        };
        Yodo1LicenseCallback consentCallback = new Yodo1LicenseCallback() {
            @Override
            public void onResult(boolean accepted) {
                answers.add(accepted);
            }
        };

        // Each dialog is answered before the next one opens, because press acts on the latest
        // dialog shown.
        Yodo1Game.exit(activity, exitCallback);
        press(DialogInterface.BUTTON_POSITIVE);
        Yodo1Game.exit(activity, exitCallback);
        press(DialogInterface.BUTTON_NEGATIVE);
        Yodo1Game.showUserPrivateInfoUI(activity, APP_KEY, consentCallback);
        press(DialogInterface.BUTTON_POSITIVE);
        Yodo1Game.showUserPrivateInfoUI(activity, APP_KEY, consentCallback);
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of(1, 0, true, false), answers);
    }

    private static void press(int button) {
        // getLatestAlertDialog gives the most recently shown dialog, so press must directly follow
        // the call that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Runs anything the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreGamesAndCommunityOpenTheirAddresses() throws Exception {
        Activity activity = startGame(APP_KEY);
        final List<Integer> answers = new ArrayList<>();
        ChannelSDKCallback callback = new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String data) {
                answers.add(resultCode);
            }
        };

        // The tests' basic config sets both addresses, so both checks start out true.
        assertTrue(Yodo1Game.hasMoreGame());
        Yodo1Game.moreGame(activity);
        assertEquals("https://www.drateno.com/games", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Yodo1Game.hasCommunity());
        Yodo1Game.openCommunity(activity, callback);
        assertEquals("https://www.drateno.com/community", shadowOf(activity).getNextStartedActivity().getDataString());

        // Yodo1PropertiesUtils offers no way to remove a key, so reflection reaches its private
        // Properties to drop COMMUNITY_URL for this check.
        Field field = Yodo1PropertiesUtils.class.getDeclaredField("basicConfig");
        field.setAccessible(true);
        Properties config = (Properties) field.get(Yodo1PropertiesUtils.getInstance());
        Object community = config.remove("COMMUNITY_URL");
        try {
            assertFalse(Yodo1Game.hasCommunity());
            Yodo1Game.openCommunity(activity, callback);
            // No activity is started, because open returned false before calling startActivity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restored in finally, so later tests still find the address.
            config.put("COMMUNITY_URL", community);
        }
        // 1 from the first openCommunity and 0 from the second; moreGame does not answer this
        // callback.
        assertEquals(List.of(1, 0), answers);
    }
}
