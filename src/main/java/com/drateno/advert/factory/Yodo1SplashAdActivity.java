/*
 * Runs a fullscreen activity that only hosts a splash ad. onCreate sets the window to no title and
 * fullscreen, hides the system bars, then asks Yodo1Advert.showSplash to show the ad. The activity
 * finishes only when the splash closes or fails to show; the show and click events are just
 * logged. The Back and Home keys are consumed, so key presses cannot end it early.
 */
package com.drateno.advert.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.drateno.advert.callback.SplashCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.sdk.kit.YLog;

public class Yodo1SplashAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // requestWindowFeature and the window flags are set before showSplash, so the ad is shown
        // into a window that is already fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // immersive fullscreen: hide navigation and status bars, stable layout
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        goShowSplashAd();
    }

    private void goShowSplashAd(){
        // `this` is passed as the host activity; if neither onSplashClosed nor onSplashShowFailed
        // fires, the activity stays open.
        Yodo1Advert.showSplash(this, new SplashCallback() {
            @Override
            public void onSplashClosed() {
                YLog.i("splash广告关闭");
                finish();
            }

            @Override
            public void onSplashShow() {
                YLog.i("splash广告展示成功");
            }

            @Override
            public void onSplashShowFailed(AdErrorCode adErrorCode) {
                YLog.i("splash广告展示失败 ： " + adErrorCode);
                finish();
            }

            @Override
            public void onSplashClicked() {
                YLog.i("splash广告点击");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks these keys as handled, so the default Back behavior, which would
        // finish the activity, never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
