package com.ralrenex.www.mt45f.tools;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen the language saved under "language" in the app's UserInfoPreferences.
 */
public class LanContextWrapper {

    /**
     * Returns the context unchanged when no language is saved.
     */
    public static Context wrap(Context context) {
        String language = UserInfoPreferences.getsInstance(context).getPreferences().getString("language", null);
        if (language == null) {
            return context;
        }
        // The copy leaves the app's own configuration untouched. Only the returned context uses
        // the saved language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The saved string is used as the language code of the new Locale.
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
