// Stand-in for the outside SDK's localization: stores the chosen language, answers default texts.
package com.talsaria.localization;

import android.content.Context;

import com.ihs.app.framework.AppContext;

import java.util.Locale;

/**
 * Text lookup by key in the chosen language. No translation table ships with the app, so every
 * lookup answers the caller's default text. The chosen language code is kept in prefs; with none
 * chosen, the device language is used when it is in the list, else English.
 */
public class Localization {
    private static final String PREFS = "localization";
    private static final String KEY_LANGUAGE = "language_code";

    public enum Language {
        ENGLISH("en", "English"),
        SPANISH("es", "Español"),
        FRENCH("fr", "Français"),
        GERMAN("de", "Deutsch"),
        CHINESE("zh", "中文");

        public final String code;
        public final String displayName;

        Language(String code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }

        static Language fromCode(String code) {
            for (Language language : values()) {
                if (language.code.equals(code)) {
                    return language;
                }
            }
            return null;
        }
    }

    private static Localization instance;

    public static synchronized Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public String getString(String key, String defaultText) {
        return defaultText;
    }

    public String get(String key, String defaultText) {
        return getString(key, defaultText);
    }

    public Language getCurrentLanguage() {
        String stored = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, null);
        Language language = Language.fromCode(stored);
        if (language == null) {
            language = Language.fromCode(Locale.getDefault().getLanguage());
        }
        return language != null ? language : Language.ENGLISH;
    }

    public String getLanguageCode() {
        return getCurrentLanguage().code;
    }

    public void setLanguageCode(String code) {
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_LANGUAGE, code).apply();
    }

    public Locale getLocale() {
        return new Locale(getLanguageCode());
    }

    public boolean isChinese() {
        return getCurrentLanguage() == Language.CHINESE;
    }

    /** Switching is offered whenever there is more than one language to pick. */
    public boolean isLanguageSwitchEnabled() {
        return Language.values().length > 1;
    }
}
