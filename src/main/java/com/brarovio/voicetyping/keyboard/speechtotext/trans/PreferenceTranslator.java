package com.brarovio.voicetyping.keyboard.speechtotext.trans;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The translator's settings, in the default shared preferences.
 */
public class PreferenceTranslator {
    private static final String LANG_MODE = "lang_mode";
    private static final String ENTER_TO_TRANSLATE = "enter_to_translate";
    private static final String TEXT_SIZE = "text_size";
    private final SharedPreferences preferences;

    private PreferenceTranslator(Context context) {
        // The application context is kept, so the activity passed in is not held.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferenceTranslator getInstance(Context context) {
        // Each call makes a new wrapper, but all of them read one preferences file, so their
        // values agree.
        return new PreferenceTranslator(context);
    }

    /**
     * 0 translates from the first language into the second, 1 the other way.
     */
    public int getLangMode() {
        return preferences.getInt(LANG_MODE, 0);
    }

    public void setLangMode(int langMode) {
        // apply() writes in the background, yet a getLangMode right after already sees the new
        // value.
        preferences.edit().putInt(LANG_MODE, langMode).apply();
    }

    public boolean isEnterToTranslate() {
        // The default is true, so Enter translates unless the setting was turned off.
        return preferences.getBoolean(ENTER_TO_TRANSLATE, true);
    }

    /**
     * The text size of the input and output, in sp.
     */
    public float getTextSize() {
        return preferences.getFloat(TEXT_SIZE, 18f);
    }
}
