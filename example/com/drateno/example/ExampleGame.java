/*
 * Runs a scripted game session under Robolectric. @Config installs GameApplication, so its SDK
 * hooks run before any activity exists. play then starts SdkServer, brings GameActivity up, shows
 * a splash ad, buys a product and fetches a region list, printing each step. Yodo1HttpManage
 * answers on the main looper from background threads, so every step is followed by run, which
 * keeps draining that looper until the callbacks have been delivered. The server is stopped in a
 * finally block, so a failing step does not leave it running.
 */
package com.drateno.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.drateno.advert.factory.Yodo1SplashAdActivity;
import com.drateno.android.sdk.constants.PayType;
import com.drateno.android.sdk.local.Yodo1PurchaseLocal;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.open.Yodo1GameUtils;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: a short game run. Robolectric stands in for Android; the game's
 * Application and Activity call the SDK as a game would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {

    public static class GameApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            // The SDK gets the base context before super attaches it, so anything it changes on
            // that context is already in place when the Application binds to it.
            Yodo1Game.attachBaseContextApplication(this, base);
            super.attachBaseContext(base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Yodo1Game.onCreateApplication(this);
        }
    }

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK's hook comes first, then initSDK with the app key. The start-side hooks call
            // the SDK after super, and the stop-side hooks below call it before super.
            Yodo1Game.onCreate(this);
            Yodo1Game.initSDK(this, "demo-app-key");
        }

        @Override
        protected void onStart() {
            super.onStart();
            Yodo1Game.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            Yodo1Game.onResume(this);
        }

        @Override
        protected void onPause() {
            Yodo1Game.onPause(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            Yodo1Game.onStop(this);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            Yodo1Game.onDestroy(this);
            super.onDestroy();
        }
    }

    @Test
    public void play() throws Exception {
        SdkServer.start();
        try {
            // setup drives create, start and resume, so the requests sent by initSDK are already
            // on their way when this returns.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            run(2000);

            System.out.println("== splash ad");
            ActivityController<Yodo1SplashAdActivity> splash = Robolectric.buildActivity(Yodo1SplashAdActivity.class).setup();
            run(500);
            // idleFor moves the main looper's clock ahead by 4 seconds and runs the tasks posted
            // with delays inside that span, which the wall-clock polling in run does not reach.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            System.out.println("== splash finished: " + splash.get().isFinishing());

            System.out.println("== pay");
            Yodo1PurchaseLocal.pay(game.get(), "coins100", PayType.PayTypeChannel, "");
            run(1000);

            System.out.println("== region list");
            Yodo1GameUtils.getRegionList("asia", new Yodo1ResultCallback() {
                @Override
                public void onResult(ResultCode resultCode, String msg) {
                    System.out.println("== region list: " + resultCode + " " + msg);
                }
            });
            run(1000);

            // This teardown reaches GameActivity's onPause, onStop and onDestroy, and with them
            // the SDK's stop-side hooks.
            game.pause().stop().destroy();
        } finally {
            SdkServer.stop();
        }
    }

    /** Lets the main thread and the background requests run for a while. */
    private static void run(long millis) throws InterruptedException {
        // Uses the wall clock rather than the looper's clock, because the server answers on real
        // threads and real time must pass. Each 20 ms pass drains the main looper, so run(2000)
        // makes about 100 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
