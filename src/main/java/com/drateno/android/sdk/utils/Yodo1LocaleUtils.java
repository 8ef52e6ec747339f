/*
 * Compares and switches the app's language using tags parsed by Locale.forLanguageTag.
 * needUpdateLocale checks the resources' first locale against the tag. updateLocale then sets the
 * new locale as the JVM default and in the resources' configuration.
 */
package com.drateno.android.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The game's language, as a language tag such as "en" or "zh-CN".
 */
public class Yodo1LocaleUtils {

    public static boolean needUpdateLocale(Context context, String language) {
        Locale current = context.getResources().getConfiguration().getLocales().get(0);
        // The match is exact: "en" differs from en-US, so it reports a change.
        return !current.equals(Locale.forLanguageTag(language));
    }

    public static void updateLocale(Context context, String language) {
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Edits a copy, so the live configuration changes only through updateConfiguration below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
