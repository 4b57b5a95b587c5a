/*
 * Base class for Robolectric tests of the translator screen. Before each test it starts a new
 * TranslationService and points LangJsonParser at its address through the system property. It also
 * makes paused AsyncTasks run on the calling thread. After each test it stops the service. launch
 * builds and resumes TranslatorActivity from an intent, and translate fills the input, clicks
 * convert and lets the main looper run. The remaining helpers read views, visibility and the
 * stored history count from the current activity.
 */
package com.brarovio.voicetyping.keyboard.speechtotext;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarovio.voicetyping.keyboard.speechtotext.activity.TranslatorActivity;
import com.brarovio.voicetyping.keyboard.speechtotext.model.SearchData;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.LangJsonParser;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import translation.TranslationService;

/**
 * Runs the app in Robolectric against the stand-in translation service on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TranslatorTestBase {
    protected TranslationService service;
    protected ActivityController<TranslatorActivity> controller;
    protected TranslatorActivity activity;

    @Before
    public void startService() throws Exception {
        // A fresh service per test, so its queries list only holds that test's requests.
        service = new TranslationService(0);
        // Must be set before launch, because a translation can start while the activity is
        // created.
        System.setProperty(LangJsonParser.BASE_URL_PROPERTY, service.baseUrl());
        // Runnable::run runs AsyncTask background work at once on the submitting thread, so a
        // translation ends before idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The intent that the package manager gives to start the app. */
    protected static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    protected TranslatorActivity launch(Intent intent) {
        // setup() drives the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(TranslatorActivity.class, intent).setup();
        activity = controller.get();
        // Runs main-looper work posted during creation, such as a translation of text passed in
        // the intent.
        idle();
        return activity;
    }

    protected static void idle() {
        // Advances the paused main looper 100 ms and runs every task due in that window, including
        // short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void translate(String text) {
        this.<EditText>view(R.id.etInput).setText(text);
        // Convert is clicked after setText so the click handler reads the new input.
        view(R.id.iv_convert).performClick();
        idle();
    }

    protected String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected int historySize() {
        // "[]" as the default makes the count 0 when nothing was saved; mode 0 is MODE_PRIVATE.
        String json = activity.getSharedPreferences("mPref", 0).getString("History", "[]");
        return new Gson().fromJson(json, SearchData[].class).length;
    }
}
