/*
 * Checks the path from translator to history and back. It saves two translations, opens the
 * history screen, checks its rows, then taps the second entry. It relaunches the translator from
 * that intent and checks the restored texts and that history was not extended.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.TranslatorTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryActivityTest extends TranslatorTestBase {

    @Test
    public void everyTapOpensTheHistoryAndAnEntryReopensTheTranslator() {
        launch(launcherIntent());
        translate("Good morning");
        translate("Good night");

        Intent open = null;
        // Each of ten taps must start HistoryActivity; only the last started intent is kept and
        // used.
        for (int tap = 0; tap < 10; tap++) {
            view(R.id.img_history).performClick();
            open = shadowOf(activity).getNextStartedActivity();
            assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        }

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        ListView list = history.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        // Child 0 is the first saved entry, "Good morning"; text2 holds its result line.
        TextView first = list.getChildAt(0).findViewById(android.R.id.text2);
        assertEquals("[te] Good morning", first.getText().toString());

        // Position 1 is the second entry, "Good night".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent reopen = shadowOf(history).getNextStartedActivity();
        assertEquals(TranslatorActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("0", reopen.getStringExtra("taal"));
        launch(reopen);
        assertEquals("Good night", text(R.id.etInput));
        assertEquals("[te] Good night", text(R.id.etOutput));
        assertTrue(shown(R.id.btnCopy) && shown(R.id.btnShare));
        // Reopening an entry with text1 and text2 must not save a third history entry.
        assertEquals(2, historySize());
    }
}
