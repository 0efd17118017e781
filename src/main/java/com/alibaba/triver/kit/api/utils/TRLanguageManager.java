package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the container's screens in the language of the application: updateLanguage applies the
 * application's locale to a context whose resources show another one.
 */
public class TRLanguageManager {

    private static final TRLanguageManager INSTANCE = new TRLanguageManager();

    public static TRLanguageManager getInstance() {
        return INSTANCE;
    }

    public void updateLanguage(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        Locale appLocale = context.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Nothing is done when the first locales already match, so no needless configuration
        // update happens.
        if (appLocale == null || appLocale.equals(configuration.getLocales().get(0))) {
            return;
        }
        // A copy is changed, so the configuration object the resources hold is not edited in
        // place.
        Configuration updated = new Configuration(configuration);
        updated.setLocale(appLocale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
    }
}
