/*
 * Tests voice input and read-aloud in Robolectric. Voice input checks the recognizer request and
 * that the first result is appended to the input and translated, including when the activity is
 * recreated before the result arrives. Read-aloud checks that the speak buttons and a dictionary
 * row make the shared CustomClass player start on the address createSpeechRequest builds. A
 * further test checks that this address keeps its text intact.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.speak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.TranslatorTestBase;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.LangJsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

public class VoiceAndReadAloudTest extends TranslatorTestBase {

    @Test
    public void voiceInputAddsTheFirstCandidateAfterASpaceAndTranslatesIt() {
        launch(launcherIntent());
        this.<EditText>view(R.id.etInput).setText("hello");
        view(R.id.btnVoice).performClick();

        // The voice button must start the recognizer for a result, in the source language "en".
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals("en", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Two candidates are returned; only the first, "world", is used, so "hello" becomes "hello
        // world".
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("world", "word")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();

        assertEquals("hello world", text(R.id.etInput));
        assertEquals("[te] hello world", text(R.id.etOutput));

        view(R.id.btnVoice).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // The activity is recreated between the request and the result. The result is then given
        // straight to the new instance with the original request code.
        controller.recreate();
        activity = controller.get();
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, result);
        idle();
        // The restored input "hello world" gets the candidate appended again.
        assertEquals("hello world world", text(R.id.etInput));
        assertEquals("[te] hello world world", text(R.id.etOutput));
    }

    @Test
    public void speakButtonsAndDictionaryRowsPlayTheirTextInTheirLanguage() throws Exception {
        launch(launcherIntent());
        translate("Good morning");
        assertPlays(view(R.id.btnSpeak1), LangJsonParser.createSpeechRequest("en", "Good morning"));
        // The second speak button reads the output text as the test expects it, with a leading
        // newline, in the target language.
        assertPlays(view(R.id.btnSpeak2), LangJsonParser.createSpeechRequest("te", "\n[te] Good morning"));

        translate("dog");
        RecyclerView list = view(R.id.rvOutputWords);
        // Row 2 of the "dog" dictionary list speaks its own line in te.
        assertPlays(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgSpeak),
                LangJsonParser.createSpeechRequest("te", "noun: [te] dog"));
    }

    @Test
    public void speechRequestCarriesTextWithSpacesAndNonLatinLettersUnchanged() {
        // Spaces, '&' and Telugu letters must survive the round trip through the q parameter.
        String text = "Good morning నమస్కారం & more";
        Uri uri = Uri.parse(LangJsonParser.createSpeechRequest("te", text));
        assertEquals("/translate_tts", uri.getPath());
        assertEquals("te", uri.getQueryParameter("tl"));
        // Android's Uri decodes %XX but leaves '+' as it is, so the '+' that URLEncoder writes for
        // a space is turned back here.
        assertEquals(text, uri.getQueryParameter("q").replace('+', ' '));
    }

    /** Read aloud runs on its own thread: waits for the player to start on the expected address. */
    private void assertPlays(View control, String expected) throws InterruptedException {
        // ShadowMediaPlayer needs media info for a source before it can prepare it: 1000 ms long
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(expected), new ShadowMediaPlayer.MediaInfo(1000, 0));
        control.performClick();
        // CustomClass is a shared instance with one player, so the same shadow sees every request.
        ShadowMediaPlayer player = shadowOf(CustomClass.getInstance(activity).player);
        DataSource source = DataSource.toDataSource(expected);
        // Polls up to 100 times at 50 ms, about 5 seconds, because playback starts on another
        // thread.
        for (int i = 0; i < 100 && !(source.equals(player.getDataSource())
                && player.getState() == ShadowMediaPlayer.State.STARTED); i++) {
            Thread.sleep(50);
        }
        assertEquals(source, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
