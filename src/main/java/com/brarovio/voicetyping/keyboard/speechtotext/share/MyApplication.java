/*
 * Initialises FastSave when the app starts, before any activity reads it, and names the keys of
 * the two chosen language codes.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.share;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class MyApplication extends Application {
    public static final String FIRST_LANG_CODE = "first_lang_code";
    public static final String SEC_LANG_CODE = "sec_lang_code";

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(this);
    }
}
