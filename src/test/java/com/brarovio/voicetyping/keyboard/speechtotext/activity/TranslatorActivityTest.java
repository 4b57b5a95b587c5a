/*
 * Drives TranslatorActivity end to end in Robolectric against the local service. The tests cover
 * the launch state, translation with and without a network, and splitting of long input. They also
 * cover the Enter key, one-word dictionary output, swapping languages, and text shared or selected
 * from other apps. Further tests check restoring after recreation, copy, paste and clear, and
 * share. Outputs are expected as "[te] " followed by the sent text, which is how the service
 * answers a target of te. Queries are read back from service.queries as parameter maps in request
 * order.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.TranslatorTestBase;
import com.brarovio.voicetyping.keyboard.speechtotext.share.MyApplication;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.Language;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.PreferenceTranslator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class TranslatorActivityTest extends TranslatorTestBase {

    @Test
    public void launchShowsTheLanguagePairWithOutputButtonsHiddenAndBackCloses() {
        Intent intent = launcherIntent();
        // The manifest's launcher entry must resolve to TranslatorActivity.
        assertEquals(TranslatorActivity.class.getName(), intent.getComponent().getClassName());
        launch(intent);

        // Default pair: English to Telugu, each name shown in two places.
        assertEquals("English", text(R.id.txt_first_lang));
        assertEquals("English", text(R.id.txtflang));
        assertEquals("Telugu", text(R.id.txt_second_lang));
        assertEquals("Telugu", text(R.id.slang));
        // Before any translation, the copy, share and both speak buttons are hidden.
        assertFalse(shown(R.id.btnCopy) || shown(R.id.btnShare) || shown(R.id.btnSpeak1) || shown(R.id.btnSpeak2));
        float size = PreferenceTranslator.getInstance(activity).getTextSize();
        // The stored size is in sp, so it is converted to pixels with the display metrics before
        // being compared with getTextSize, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics()),
                this.<EditText>view(R.id.etInput).getTextSize(), 0.01f);

        // The back image finishes the activity.
        view(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void translateShowsOutputAndButtonsAndSavesHistoryOnlyWhenOnline() {
        launch(launcherIntent());
        translate("Good morning");

        assertEquals("[te] Good morning", text(R.id.etOutput));
        // The first recorded query must carry sl=en and tl=te from the default pair.
        Map<String, String> query = service.queries.get(0);
        assertEquals("en", query.get("sl"));
        assertEquals("te", query.get("tl"));
        assertTrue(shown(R.id.btnCopy) && shown(R.id.btnShare) && shown(R.id.btnSpeak1) && shown(R.id.btnSpeak2));
        // A successful online translation is saved under "History" in "mPref".
        assertTrue(activity.getSharedPreferences("mPref", 0).getString("History", "").contains("[te] Good morning"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline. It must show the
        // toast and send no request, so the query count stays 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        translate("Good night");
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.queries.size());
    }

    @Test
    public void longTextIsSentInPiecesEachShownOnce() {
        launch(launcherIntent());
        StringBuilder input = new StringBuilder();
        // 120 tokens "word0 " to "word119 " make 60 + 630 + 160 = 850 characters. Splitting them
        // at white space with max 300 gives 3 pieces.
        for (int i = 0; i < 120; i++) {
            input.append("word").append(i).append(' ');
        }
        List<String> pieces = Language.splitIntoPieces(input.toString(), 300);
        translate(input.toString());

        StringBuilder expected = new StringBuilder();
        for (String piece : pieces) {
            expected.append("[te] ").append(piece);
        }
        assertEquals(3, pieces.size());
        // One request per piece, with no piece sent twice.
        assertEquals(pieces.size(), service.queries.size());
        // The output is the piece answers joined in order, each with its own "[te] " prefix.
        assertEquals(expected.toString(), text(R.id.etOutput));
        // The whole long input still makes a single history entry.
        assertEquals(1, historySize());
    }

    @Test
    public void enterTranslatesInputAndIsConsumedOnEmptyInput() {
        launch(launcherIntent());
        EditText input = view(R.id.etInput);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // Enter on empty input must be consumed (returns true) and send no query.
        assertTrue(input.dispatchKeyEvent(enter));
        idle();
        assertTrue(service.queries.isEmpty());

        input.setText("See you");
        // With text present, Enter translates just as the convert button does.
        assertTrue(input.dispatchKeyEvent(enter));
        idle();
        assertEquals("[te] See you", text(R.id.etOutput));
    }

    @Test
    public void oneWordShowsTheDictionaryList() {
        launch(launcherIntent());
        translate("dog");

        RecyclerView list = view(R.id.rvOutputWords);
        // A one-word input switches the output from the scroll view to the dictionary list.
        assertTrue(shown(R.id.rvOutputWords));
        assertFalse(shown(R.id.svOutput));
        // Three rows are expected; the last holds the dictionary line "noun: [te] dog".
        assertEquals(3, list.getAdapter().getItemCount());
        TextView last = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtWord);
        assertEquals("noun: [te] dog", last.getText().toString());
    }

    @Test
    public void swapExchangesLanguagesClearsFieldsAndReversesTheNextTranslation() {
        launch(launcherIntent());
        translate("Good morning");
        // The swap exchanges both the labels and the codes stored in FastSave, and clears input
        // and output.
        view(R.id.img_change_lang).performClick();

        assertEquals("Telugu", text(R.id.txt_first_lang));
        assertEquals("English", text(R.id.txt_second_lang));
        assertEquals("te", FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, ""));
        assertEquals("en", FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, ""));
        assertEquals("", text(R.id.etInput));
        assertEquals("", text(R.id.etOutput));

        translate("Namaskaram");
        // The second query, after the swap, must go from te to en.
        Map<String, String> query = service.queries.get(1);
        assertEquals("te", query.get("sl"));
        assertEquals("en", query.get("tl"));
    }

    @Test
    public void sharedAndSelectedTextIsTranslatedOnOpen() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Good evening");
        // ACTION_SEND text is translated as soon as the activity opens.
        launch(send);
        assertEquals("[te] Good evening", text(R.id.etOutput));

        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "Thank you");
        // ACTION_PROCESS_TEXT is handled the same way through EXTRA_PROCESS_TEXT.
        launch(process);
        assertEquals("[te] Thank you", text(R.id.etOutput));
        // Both requests use the default en to te direction.
        for (Map<String, String> query : service.queries) {
            assertEquals("en", query.get("sl"));
            assertEquals("te", query.get("tl"));
        }
    }

    @Test
    public void recreationRestoresInputOutputAndButtons() {
        launch(launcherIntent());
        translate("Good morning");
        // recreate replaces the activity object, so the field must be read again before views are
        // queried.
        controller.recreate();
        activity = controller.get();

        assertEquals("Good morning", text(R.id.etInput));
        assertEquals("[te] Good morning", text(R.id.etOutput));
        assertTrue(shown(R.id.btnCopy) && shown(R.id.btnShare) && shown(R.id.btnSpeak2));
        // Restoring after recreation must not save the translation again.
        assertEquals(1, historySize());
    }

    @Test
    public void copyPutsTheOutputOnTheClipboard() {
        launch(launcherIntent());
        translate("Good morning");
        view(R.id.btnCopy).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the shown output, not the input, on the clipboard.
        assertEquals("[te] Good morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pasteFillsEmptyInputAndClearEmptiesFilledInput() {
        launch(launcherIntent());
        // With empty input the button shows the paste icon, and a paste from an empty clipboard
        // only shows a toast.
        assertEquals(R.drawable.ic_content_paste, shadowOf(this.<android.widget.ImageView>view(R.id.btnRemovePaste).getDrawable()).getCreatedFromResId());
        view(R.id.btnRemovePaste).performClick();
        assertEquals("Clipboard is Empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.etInput));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("Hello there");
        view(R.id.btnRemovePaste).performClick();
        assertEquals("Hello there", text(R.id.etInput));
        // Once the input has text, the same button switches to the clear icon.
        assertEquals(R.drawable.cancle, shadowOf(this.<android.widget.ImageView>view(R.id.btnRemovePaste).getDrawable()).getCreatedFromResId());

        view(R.id.iv_convert).performClick();
        idle();
        // Clear then empties both fields and hides every output button again.
        view(R.id.btnRemovePaste).performClick();
        assertEquals("", text(R.id.etInput));
        assertEquals("", text(R.id.etOutput));
        assertFalse(shown(R.id.btnCopy) || shown(R.id.btnShare) || shown(R.id.btnSpeak1) || shown(R.id.btnSpeak2));
    }

    @Test
    public void shareStartsAChooserAroundPlainTextOutput() {
        launch(launcherIntent());
        translate("Good morning");
        view(R.id.btnShare).performClick();

        // Share starts a chooser whose wrapped intent sends the output as plain text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("[te] Good morning", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
