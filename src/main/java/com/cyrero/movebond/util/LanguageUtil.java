package com.cyrero.movebond.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    /**
     * One row per supported language:
     * {display name, Locale language, Locale country, abbreviation}.
     * The display name is what is saved as the phone or watch language. The abbreviation is the
     * value AndroidApplication saves and passes to changeLanguageBySync; for most rows it is the
     * plain language code that Locale.getLanguage() gives.
     */
    public static final String[][] LANGUAGE_LIST = {
            {"简体中文", "zh", "CN", "zh"},
            {"繁體中文", "zh", "TW", "zh-TW"},
            {"English (UK)", "en", "GB", "en"},
            {"English (US)", "en", "US", "us"},
            {"Norsk", "nb", "NO", "nn-NO"},
            {"עברית", "iw", "IL", "he"},
            {"Español", "es", "ES", "es"},
            {"Español (Latinoamérica)", "es", "419", "es-419"},
            {"Français", "fr", "FR", "fr"},
            {"Deutsch", "de", "DE", "de"},
            {"Italiano", "it", "IT", "it"},
            {"Português", "pt", "PT", "pt"},
            {"Русский", "ru", "RU", "ru"},
            {"العربية", "ar", "", "ar"},
            {"Türkçe", "tr", "TR", "tr"},
            {"Polski", "pl", "PL", "pl"},
            {"Nederlands", "nl", "NL", "nl"},
    };

    /**
     * Applies the language saved in the sync settings to the app's resources. language is an
     * abbreviation from column 3 of LANGUAGE_LIST; any other value is read as a language tag
     * such as "fr" or "pt-BR".
     */
    public static void changeLanguageBySync(Context context, String language) {
        Locale locale = null;
        for (String[] row : LANGUAGE_LIST) {
            if (row[3].equalsIgnoreCase(language)) {
                locale = new Locale(row[1], row[2]);
                break;
            }
        }
        if (locale == null) {
            String tag = language.replace('_', '-');
            int index = tag.indexOf('-');
            locale = index > 0 ? new Locale(tag.substring(0, index), tag.substring(index + 1)) : new Locale(tag);
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Maps a language code sent by the watch (a fixed-size record such as "en-GB" padded with
     * NUL bytes) to the display name of its LANGUAGE_LIST row. The abbreviation is tried first,
     * then language and country, then the language alone. A code with no row is returned
     * without its padding.
     */
    public static String getLanguagefromcode(String code) {
        String tag = code.replace("\u0000", "").trim().replace('_', '-');
        for (String[] row : LANGUAGE_LIST) {
            if (row[3].equalsIgnoreCase(tag)) {
                return row[0];
            }
        }

        String country = "";
        int index = tag.indexOf('-');
        // new Locale normalises the language code, so "he" and "iw" compare equal
        String language = new Locale(index > 0 ? tag.substring(0, index) : tag).getLanguage();
        if (index > 0) {
            country = tag.substring(index + 1);
        }
        for (String[] row : LANGUAGE_LIST) {
            if (new Locale(row[1]).getLanguage().equals(language) && row[2].equalsIgnoreCase(country)) {
                return row[0];
            }
        }
        for (String[] row : LANGUAGE_LIST) {
            if (new Locale(row[1]).getLanguage().equals(language)) {
                return row[0];
            }
        }
        return tag;
    }
}
