/*
 * Holds static helpers for the translator screen: hiding the soft keyboard, flipping the direction
 * mode, checking whether the source language is listed, and copying text. canSpeak reads the
 * chosen codes from FastSave and the language list through TranslatorActivity.context. It
 * therefore needs FastSave initialised and that static context set before it is called.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.trans;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appizona.yehiahd.fastsave.FastSave;
import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.activity.TranslatorActivity;
import com.brarovio.voicetyping.keyboard.speechtotext.share.MyApplication;

import java.util.Arrays;

public class TransUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The mode of the other direction: 0 and 1 swap.
     */
    public static int otherLangMode(int langMode) {
        // 0 gives 1 and 1 gives 0.
        return 1 - langMode;
    }

    /**
     * Whether the language that langMode reads (the first for 0, the second for 1) is one that the
     * app lists.
     */
    public static boolean canSpeak(int langMode) {
        // Defaults are "en" for the first language and "te" for the second when nothing has been
        // chosen yet.
        String code = langMode == 0
                ? FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en")
                : FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
        // A plain membership test on the R.array.language_code strings, so a code must match an
        // entry exactly.
        return Arrays.asList(TranslatorActivity.context.getResources().getStringArray(R.array.language_code)).contains(code);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "translation"; only the plain text is used by the paste and copy
        // paths.
        clipboard.setPrimaryClip(ClipData.newPlainText("translation", text));
    }
}
