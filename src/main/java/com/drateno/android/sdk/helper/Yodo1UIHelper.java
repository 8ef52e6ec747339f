/*
 * Shows the SDK's blocking dialogs and opens web addresses taken from the game's basic config. One
 * shared instance serves every caller. The exit and consent dialogs report the button pressed
 * through the caller's callback. The more-games and community calls read their address from
 * Yodo1PropertiesUtils and hand it to the platform as a view intent through the private open
 * helper. The has-methods check the same keys without starting anything, so a caller can hide a
 * button with no address; until the basic config is loaded, every key reads as absent.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drateno.android.sdk.callback.Yodo1LicenseCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * Yodo1Game's dialogs and links. The more-games and community addresses are the basic config's
 * MORE_GAME_URL and COMMUNITY_URL.
 */
public class Yodo1UIHelper {
    /**
     * Created eagerly when the class loads; the helper has no fields of its own, so every caller
     * shares the same object.
     */
    private static final Yodo1UIHelper instance = new Yodo1UIHelper();

    public static Yodo1UIHelper getInstance() {
        return instance;
    }

    /**
     * Asks whether to leave the game: 1 where the player confirms, 0 where they cancel.
     */
    public void exit(Activity activity, final ChannelSDKCallback callback) {
        // setCancelable(false) below stops the back key or an outside tap from closing the dialog,
        // so the player must press one of the two buttons, and each press gives one answer.
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to leave the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Result 1 with error code 0 and empty data; this helper does not finish
                        // the activity, so leaving the game is up to the callback.
                        callback.onResult(1, 0, "");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(0, 0, "");
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Asks the player to accept the privacy terms.
     */
    public void dialogShowUserConsent(String gameAppKey, Activity activity, final Yodo1LicenseCallback callback) {
        // Only the key is logged; it does not change the dialog's text.
        YLog.d("Yodo1UIHelper, user consent for " + gameAppKey);
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("This game collects data to run, improve and show ads. Do you accept the privacy terms?")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true for Accept, false for Decline; the choice is not stored here, so
                        // keeping it is the callback's job.
                        callback.onResult(true);
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens the address under MORE_GAME_URL; where none is set it only logs a warning, and the
     * caller gets no answer, unlike openCommunity.
     */
    public void moreGame(Activity activity) {
        open(activity, "MORE_GAME_URL");
    }

    public boolean hasMoreGame() {
        return !TextUtils.isEmpty(Yodo1PropertiesUtils.getInstance().getBasicConfigValue("MORE_GAME_URL"));
    }

    /**
     * Answers 1 where it opened the community address, 0 where none is set.
     */
    public void openCommunity(Activity activity, ChannelSDKCallback callback) {
        // open's boolean becomes the result code; for example, an empty COMMUNITY_URL gives
        // onResult(0, 0, "") and starts no activity.
        callback.onResult(open(activity, "COMMUNITY_URL") ? 1 : 0, 0, "");
    }

    public boolean hasCommunity() {
        return !TextUtils.isEmpty(Yodo1PropertiesUtils.getInstance().getBasicConfigValue("COMMUNITY_URL"));
    }

    /**
     * Returns false after a warning where the key's value is null or empty; otherwise it starts an
     * ACTION_VIEW intent for the address, returns true, and the platform picks the app that views
     * the URI.
     */
    private static boolean open(Activity activity, String configKey) {
        String url = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(configKey);
        if (TextUtils.isEmpty(url)) {
            YLog.w("Yodo1UIHelper, no " + configKey + " in the basic config");
            return false;
        }
        // Uri.parse accepts any text, so the address is used exactly as written in the config.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
