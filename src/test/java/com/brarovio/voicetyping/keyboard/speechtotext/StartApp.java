package com.brarovio.voicetyping.keyboard.speechtotext;

import android.content.Intent;

import org.junit.Test;

/**
 * The README's start command: opens the translator in Robolectric from its launcher intent, with
 * the stand-in translation service, and translates the text given in -Dtext, if any.
 */
public class StartApp extends TranslatorTestBase {

    @Test
    public void start() {
        // This is the package manager's launch intent, so a change to the launcher entry in the
        // manifest shows up here.
        Intent intent = launcherIntent();
        System.out.println("Launcher intent: " + intent);
        launch(intent);
        System.out.println("Opened " + activity.getClass().getName() + ": "
                + text(R.id.txt_first_lang) + " -> " + text(R.id.txt_second_lang));
        // Pass -Dtext to translate as well; without it only the launch is printed.
        String input = System.getProperty("text");
        if (input != null) {
            translate(input);
            System.out.println(input + " -> " + text(R.id.etOutput));
        }
    }
}
