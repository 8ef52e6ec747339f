/*
 * Opens Yodo1SplashAdActivity under Robolectric once the game's online config has loaded, and
 * checks the show, click and close logs against the stub splash ad, whose show callback is posted
 * to the main looper and whose close comes after a 3000 ms countdown.
 */
package com.drateno;

import android.os.Looper;
import android.view.ViewGroup;

import com.drateno.advert.factory.Yodo1SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Yodo1SplashAdActivityTest extends SdkTests {

    @Test
    public void splashIsShownThenClosesTheScreen() {
        startGame(APP_KEY);
        waitForLog("online config updated");

        Yodo1SplashAdActivity splash = Robolectric.buildActivity(Yodo1SplashAdActivity.class).setup().get();
        // Runs the posted onAdShow; until then the show log is not written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countLogs("splash广告展示成功"));
        ((ViewGroup) splash.getWindow().getDecorView()).getChildAt(0).performClick();
        assertEquals(1, countLogs("splash广告点击"));
        // A click alone does not close the screen.
        assertFalse(splash.isFinishing());

        // Three seconds of main-looper time reach the stub's 3000 ms countdown, whose onAdTimeOver
        // closes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, countLogs("splash广告关闭"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingSplashIdClosesTheScreen() {
        startGame("no-splash-id-key");
        waitForLog("online config updated");

        Yodo1SplashAdActivity splash = Robolectric.buildActivity(Yodo1SplashAdActivity.class).setup().get();

        // The failure is logged during setup, without idling the looper, and the screen finishes
        // at once.
        assertEquals(1, countLogs("splash广告展示失败 ： AdErrorCode{Toutiao, code=0, msg=splash_id is null}"));
        assertTrue(splash.isFinishing());
    }
}
