/*
 * Runs a screen that translates text between a stored pair of language codes, which are kept in
 * FastSave under FIRST_LANG_CODE and SEC_LANG_CODE. Text comes from typing, the clipboard, speech
 * recognition, a shared-text or process-text intent, or intent extras. startTranslation runs a
 * TranslatorExecution task that translates the input piece by piece through LangJsonParser and
 * streams each reply into appendOutput. On success, finishTranslation reveals the output buttons,
 * and updateOutputState adds a history entry as Gson JSON under "History" in the "mPref"
 * preferences. langMode picks the direction: 0 translates first to second and 1 the reverse.
 * SpeakThread reads text aloud.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ornach.nobobutton.NoboButton;
import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.model.SearchData;
import com.brarovio.voicetyping.keyboard.speechtotext.share.MyApplication;
import com.brarovio.voicetyping.keyboard.speechtotext.speak.CustomClass;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.LangJsonParser;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.Language;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.ListData;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.PreferenceTranslator;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.TransUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class TranslatorActivity extends AppCompatActivity {
    /**
     * Static holder for the application context, assigned in onCreate.
     */
    public static Context context;
    public EditText et_input;
    public TextView et_output;
    /**
     * Reassigned from the default preferences in onCreate and again in onResume.
     */
    private static SharedPreferences mSharedPreferences;
    private static FastSave instance;
    /**
     * Accumulated angle of the swap icon. Each swap reduces it modulo 360 and then adds 180.
     */
    public int mCurrRotation = 0;
    /**
     * Language code set before speech input and before speaking. onActivityResult compares it with
     * speech_lang1, and it is saved across recreation.
     */
    public String selected_lang;
    RecognitionListener mRecognitionListener;
    /**
     * 0 means input is in the first language and output in the second; 1 means the reverse. It is
     * persisted through PreferenceTranslator.
     */
    int langMode;
    LinearLayout linearAdsBanner;
    InputMethodManager input_manager;
    ProgressBar progressbar;
    ImageView fab_copy;
    ImageView fab_remove_paste;
    ImageView fab_share;
    ImageView fab_voice;
    ImageView fab_speak1;
    ImageView fab_speak2;
    ImageView img_swap;
    String res;
    NoboButton iv_convert;
    TextView txtflang, txtslang;
    TextView txt_first_lang, txt_second_lang;
    RelativeLayout rel_first_lang, rel_second_lang;
    /**
     * Cycled in onPreExecute. Starting at 2, successive tasks see 3, 4, … 9, then 0, 1, 2.
     */
    int requestId = 2;
    RecyclerView rvOutputWords;
    ScrollView outputScroll;
    ArrayList<String> thingsYouSaid;
    Intent mRecognizerIntent;
    SpeechRecognizer mSpeechRecognizer;
    /**
     * Codes of the first and second language. They select the source, target and speech languages,
     * and the label loops refresh them.
     */
    String speech_lang1, speech_lang2;
    /**
     * Parallel resource arrays: the name at index i belongs to the code at index i.
     */
    public String[] langList, langCodeList;
    /**
     * In-memory copy of the saved history. Each successful translation appends to it, and the
     * whole list is written back.
     */
    ArrayList<SearchData> history_list = new ArrayList<>();
    /**
     * Request code for the recognition activity. onActivityResult acts only when the result
     * carries this code.
     */
    int REQUEST_OK = 1;
    int count = 0;
    int value;
    /**
     * The most recent translation task. Starting a new one cancels this one first.
     */
    private TranslatorExecution translatorTask;

    /**
     * Builds the screen and wires every button. It then loads history, text size and direction,
     * takes text from extras or intents, and restores saved state. The order matters: restoreState
     * runs after the extras, so on recreation the saved state wins.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        context = getApplicationContext();
        // The language pair is reset to en and te on every fresh start, which discards any swap
        // saved by an earlier session. A recreated screen keeps its pair.
        if (savedInstanceState == null) {
            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, "en");
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, "te");
        }

        et_input = findViewById(R.id.etInput);
        fab_copy = findViewById(R.id.btnCopy);
        fab_remove_paste = findViewById(R.id.btnRemovePaste);
        fab_share = findViewById(R.id.btnShare);
        fab_voice = findViewById(R.id.btnVoice);
        fab_speak1 = findViewById(R.id.btnSpeak1);
        fab_speak2 = findViewById(R.id.btnSpeak2);
        ImageView img_history = findViewById(R.id.img_history);
        ImageView img_back = findViewById(R.id.img_back);
        img_swap = findViewById(R.id.img_change_lang);
        txt_first_lang = findViewById(R.id.txt_first_lang);
        txtflang = findViewById(R.id.txtflang);
        txt_second_lang = findViewById(R.id.txt_second_lang);
        txtslang = findViewById(R.id.slang);
        rel_first_lang = findViewById(R.id.rel_first_lang);
        rel_second_lang = findViewById(R.id.rel_second_lang);
        iv_convert = findViewById(R.id.iv_convert);

        isOnline();


        // The convert button reloads the stored pair and refreshes the labels. It then forces
        // langMode 0, so it always translates first to second, and only when the input is
        // non-empty.
        iv_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {

                    // The check for every 8th click only calls isOnline and ignores its result.
                    count++;
                    if (count % 8 == 0) {
                        isOnline();
                    }
                    String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
                    String secLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
                    // speech_lang2 is first given the first language as a fallback. The loop below
                    // overwrites it only if the second code is found in the code list.
                    speech_lang2 = firstLang;
                    langList = getResources().getStringArray(R.array.language_name);
                    langCodeList = getResources().getStringArray(R.array.language_code);

                    // The loop maps stored language codes to display names by their position in
                    // two parallel resource arrays, which must stay the same length and in the
                    // same order. An unmatched code leaves the labels and speech_lang fields
                    // unchanged.
                    for (int i = 0; i < langCodeList.length; i++) {
                        if (langCodeList[i].equals(firstLang)) {
                            speech_lang1 = firstLang;
                            txt_first_lang.setText(langList[i]);
                            txtflang.setText(langList[i]);
                        }
                        if (langCodeList[i].equals(secLang)) {

                            speech_lang2 = secLang;
                            txt_second_lang.setText(langList[i]);
                            txtslang.setText(langList[i]);

                        }
                    }
                    // Sets langMode to 0, persists it and starts a translation when the input has
                    // text.
                    switchToFirstLang();
                } else {
                    Toast.makeText(TranslatorActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Exchanges the stored codes, for example en/te becomes te/en. It clears both text fields
        // and then relabels from the new pair.
        img_swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
                String secLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
                // This is the pre-swap first code, which after the swap equals the new second
                // code, so the fallback already matches the swapped pair.
                speech_lang2 = firstLang;
                langList = getResources().getStringArray(R.array.language_name);
                langCodeList = getResources().getStringArray(R.array.language_code);
                FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, secLang);
                FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, firstLang);
                firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
                secLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
                et_input.setText("");
                et_output.setText("");
                // The second labels are blanked before the loop, so a second code absent from the
                // code list leaves them empty.
                txt_second_lang.setText("");
                txtslang.setText("");

                for (int i = 0; i < langCodeList.length; i++) {
                    if (langCodeList[i].equals(firstLang)) {
                        speech_lang1 = firstLang;
                        txt_first_lang.setText(langList[i]);
                        txtflang.setText(langList[i]);

                    }
                    if (langCodeList[i].equals(secLang)) {
                        speech_lang2 = secLang;
                        txt_second_lang.setText(langList[i]);
                        txtslang.setText(langList[i]);

                    }
                }

                // Keeps the start angle within 0..359 so the value cannot grow without bound.
                mCurrRotation = mCurrRotation % 360;
                // The start angle is read before "+= 180" runs. For example, 180 animates 180→360
                // and stores 360; the next swap reduces it to 0 and animates 0→180. The pivot is
                // the icon's centre in pixels.
                RotateAnimation rotate = new RotateAnimation(mCurrRotation, mCurrRotation += 180, img_swap.getWidth() / 2, img_swap.getHeight() / 2);
                rotate.setDuration(200);
                // Holds the icon at its end angle after the 200 ms animation instead of snapping
                // back.
                rotate.setFillAfter(true);
                img_swap.startAnimation(rotate);

            }
        });
        // The language labels are given click listeners with empty bodies.
        rel_first_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rel_second_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        img_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                startActivity(new Intent(TranslatorActivity.this, HistoryActivity.class));

            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Gson returns null for the empty default string, so with no saved history the null check
        // below leaves history_list empty.
        SharedPreferences spf = getSharedPreferences("mPref", MODE_PRIVATE);
        String json = spf.getString("History", "");
        Gson gson = new Gson();

        ArrayList<SearchData> list = gson.fromJson(json, new TypeToken<ArrayList<SearchData>>() {
        }.getType());
        if (list != null) {
            history_list.addAll(list);
        }
        rvOutputWords = findViewById(R.id.rvOutputWords);
        outputScroll = findViewById(R.id.svOutput);
        LinearLayoutManager llm = new LinearLayoutManager(TranslatorActivity.this.getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The dictionary output is shown in this vertical list, while plain output stays in the
        // scroll view.
        rvOutputWords.setLayoutManager(llm);

        // et_output is found here, after the swap listener that clears it was set. That listener
        // only runs on a click, after onCreate has returned, so the field is assigned by then.
        et_output = findViewById(R.id.etOutput);
        progressbar = findViewById(R.id.progressBar1);
        // Hidden until onPreExecute shows it; finishTranslation hides it again.
        progressbar.setVisibility(View.GONE);

        fab_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransUtils.copyText(TranslatorActivity.this, et_output.getText().toString());
            }
        });

        // One button with two roles, chosen by the input state. An empty input pastes from the
        // clipboard. Otherwise it clears both fields, hides the output buttons and reopens the
        // keyboard. The icon for each role is set by the TextWatcher below.
        fab_remove_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_input.getText().length() == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    assert clipboard != null;
                    if (clipboard.getText() != null && !clipboard.getText().equals("")) {
                        et_input.setText(clipboard.getText());
                        // Moves the cursor to the end of the pasted text.
                        et_input.setSelection(et_input.length());
                    } else {
                        Toast.makeText(TranslatorActivity.this.getApplicationContext(), "Clipboard is Empty.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    fab_share.setVisibility(View.GONE);
                    fab_copy.setVisibility(View.GONE);
                    fab_speak1.setVisibility(View.GONE);
                    fab_speak2.setVisibility(View.GONE);

                    et_input.setText("");
                    et_output.setText("");
                    et_input.requestFocus();
                    if (input_manager != null) {
                        input_manager.showSoftInput(et_input, 0);
                    }

                }
            }
        });

        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = et_output.getText().toString();
                // With an empty output the share button does nothing.
                if (txt.length() > 0) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
                    // The chooser is given an empty title.
                    startActivity(Intent.createChooser(sendIntent, ""));
                }
            }
        });

        fab_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceInput();
            }
        });


        // Speaks the input text. speakText picks the language from langMode.
        fab_speak1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_lang = speech_lang1;
                speakText(0);
            }
        });


        // Speaks up to ten lines of the output in the output language.
        fab_speak2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_lang = speech_lang2;
                speakText(1);
            }
        });


        // Restores the direction stored by the last switch, extras or translation.
        langMode = PreferenceTranslator.getInstance(TranslatorActivity.this).getLangMode();

        input_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Output actions stay hidden until a translation succeeds or extras or saved state reveal
        // them.
        fab_copy.setVisibility(View.GONE);
        fab_share.setVisibility(View.GONE);
        fab_speak1.setVisibility(View.GONE);
        fab_speak2.setVisibility(View.GONE);

        // Keeps the paste/clear button in step with the input: a paste icon when empty, a cancel
        // icon once any text is typed.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_input.getText().toString().length() == 0) {
                    fab_remove_paste.setImageResource(R.drawable.ic_content_paste);
                } else {
                    fab_remove_paste.setVisibility(View.VISIBLE);
                    fab_remove_paste.setImageResource(R.drawable.cancle);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        et_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With enter-to-translate on, a key-down of Enter starts a translation for
                // non-empty input and consumes the key. The Enter is consumed even when the input
                // is empty, so no newline is typed. With the setting off, false lets the field
                // handle Enter normally.
                if (PreferenceTranslator.getInstance(TranslatorActivity.this).isEnterToTranslate()) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Perform action on key press
                        if (et_input.getText().toString().length() != 0) {
                            startTranslation();
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });


        // Text that arrives with the intent is translated from the stored first language to the second.
        speech_lang1 = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        speech_lang2 = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text ACTION_SEND intents are translated; other types are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }


        // One stored size applies to both the input and the output field.
        float textsize = PreferenceTranslator.getInstance(TranslatorActivity.this).getTextSize();
        et_input.setTextSize(textsize);
        et_output.setTextSize(textsize);

        // Extras must carry "text1" for the input, "text2" for the output and "taal" as a decimal
        // string. Integer.parseInt throws if "taal" is absent or not numeric.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("text1")) {
            String inputText = extras.getString("text1");
            String outputText = extras.getString("text2");
            et_input.setText(inputText);
            et_output.setText("");
            // The output is cleared first, so after this call it holds exactly text2, passed
            // through the dictionary and capitalisation rules.
            appendOutput(outputText);

            fab_share.setVisibility(View.VISIBLE);
            fab_copy.setVisibility(View.VISIBLE);

            langMode = Integer.parseInt(extras.getString("taal"));
            // Each speak button appears only if its side's language mode can be spoken.
            if (TransUtils.canSpeak(langMode)) {
                fab_speak1.setVisibility(View.VISIBLE);
            }
            if (TransUtils.canSpeak(TransUtils.otherLangMode(langMode))) {
                fab_speak2.setVisibility(View.VISIBLE);
            }

            // Persisting the mode from the extras makes later translations and speech keep this
            // direction.
            PreferenceTranslator.getInstance(TranslatorActivity.this).setLangMode(langMode);

        }
        // Runs after the extras so that a recreated screen shows its saved text and button states.
        restoreState(savedInstanceState);

        // Like handleSharedText, this starts a translation. If both supply text, the later call
        // cancels the earlier task.
        handleProcessText();

        // Only onResults does anything, and it only logs. The text that reaches the input arrives
        // through onActivityResult.
        mRecognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int error) {

            }

            @Override
            public void onResults(Bundle results) {
                Log.d("SPEECH RESULTS", ">>> onResults" + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).toString());
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };
    }

    /**
     * Reports true while a network is connected or still connecting. It returns false when there
     * is no active network or when the lookup throws.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each time the screen returns, the language pair and history are reloaded from storage, so
     * values written while it was hidden appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String secLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
        SharedPreferences spf = getSharedPreferences("mPref", MODE_PRIVATE);
        String json = spf.getString("History", "");
        // Skipping the empty string keeps the list loaded in onCreate when nothing was saved. A
        // non-empty value replaces the list rather than appending, so the entries already added in
        // onCreate are not doubled.
        if (!json.equals("")) {
            Gson gson = new Gson();
            Type historyListType = new TypeToken<ArrayList<SearchData>>() {
            }.getType();
            // A JSON "null" would leave history_list null here, and updateOutputState would then
            // fail on add.
            history_list = gson.fromJson(json, historyListType);
        }
        speech_lang2 = firstLang;
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);

        for (int i = 0; i < langCodeList.length; i++) {
            if (langCodeList[i].equals(firstLang)) {
                speech_lang1 = firstLang;
                txt_first_lang.setText(langList[i]);
                txtflang.setText(langList[i]);

            }
            if (langCodeList[i].equals(secLang)) {
                speech_lang2 = secLang;
                txt_second_lang.setText(langList[i]);
                txtslang.setText(langList[i]);

            }
        }
    }

    /**
     * Sets selected_lang to the first language code. It starts an in-process recognizer with the
     * listener and also opens the system recognition activity with the same intent. If that
     * activity cannot be started, a toast is shown instead.
     */
    public void VoiceInput() {
        selected_lang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        // The recognizer of an earlier tap is released before a new one is made.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selected_lang);
        // The package of this class is passed as the calling package.
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");
        mSpeechRecognizer.startListening(mRecognizerIntent);
        try {
            startActivityForResult(mRecognizerIntent, REQUEST_OK);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());
            Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine, please register through your device settings.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets langMode to 1, persists it and starts a translation when the input has text.
     */
    public void switchToSecondLang() {
        langMode = 1;
        PreferenceTranslator.getInstance(TranslatorActivity.this).setLangMode(langMode);
        if (et_input.getText().toString().length() != 0) {
            startTranslation();
        }
    }

    public void switchToFirstLang() {
        langMode = 0;
        PreferenceTranslator.getInstance(TranslatorActivity.this).setLangMode(langMode);
        if (et_input.getText().toString().length() != 0) {
            startTranslation();
        }
    }


    /**
     * A missing EXTRA_TEXT leaves the input untouched and starts nothing.
     */
    public void handleSharedText(Intent intent) {
        String input = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (input != null) {
            et_input.setText(input);
            startTranslation();
        }
    }

    /**
     * EXTRA_PROCESS_TEXT exists from API 23 (M), so older devices skip this path.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence input = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (input != null) {
                et_input.setText(input.toString());
                startTranslation();
            }
        }
    }

    /**
     * The labels and speech codes are refreshed for every result, whatever its request code,
     * before the recognition result is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String secLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "te");
        speech_lang2 = firstLang;
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);
        for (int i = 0; i < langCodeList.length; i++) {
            if (langCodeList[i].equals(firstLang)) {
                speech_lang1 = firstLang;
                txt_first_lang.setText(langList[i]);
                txtflang.setText(langList[i]);

            }
            if (langCodeList[i].equals(secLang)) {
                speech_lang2 = secLang;
                txt_second_lang.setText(langList[i]);
                txtslang.setText(langList[i]);

            }
        }
        // The recognizer started in VoiceInput is stopped here. A screen recreated while the
        // dialog was open receives the result without one.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopListening();
            mSpeechRecognizer.cancel();
        }

        // A cancelled or failed recognition leaves the input unchanged. On success, the first
        // entry of the returned list is used; for example, input "hello" plus speech "world"
        // becomes "hello world".
        if ((requestCode == REQUEST_OK) && (resultCode == RESULT_OK)) {
            thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String input = thingsYouSaid.get(0);
            String prevInput = "";

            if (et_input.getText().toString().length() > 0) {
                // Recognised speech is appended to the existing input after one space.
                prevInput = et_input.getText().toString();
                et_input.setText(prevInput + " " + input);
            } else {
                et_input.setText(input);
            }


            // Moves the cursor to the end of the combined text.
            et_input.setSelection(et_input.length());

            // selected_lang is set to the first language code in VoiceInput. When it still matches
            // speech_lang1, the input is treated as first-language text.
            if (selected_lang.equals(speech_lang1)) {
                switchToFirstLang();
            } else {
                switchToSecondLang();
            }
        }
    }

    /**
     * cancel(true) may interrupt the running task's background thread. A cancelled task's later
     * progress is not delivered, and onPostExecute does not run for it, so only the newest task
     * fills the output and writes history.
     */
    public void startTranslation() {
        if (translatorTask != null) {
            translatorTask.cancel(true);
        }
        translatorTask = new TranslatorExecution(this);
        translatorTask.execute();
    }

    /**
     * Acts only when "etInput" was saved. The output goes back through appendOutput, so a saved
     * raw dictionary text rebuilds the word list, and the button visibilities come back as the
     * saved View constants.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("etInput")) {
                et_input.setText(savedInstanceState.getCharSequence("etInput"));
                String outputText = savedInstanceState.getString("etOutput");
                et_output.setText("");
                appendOutput(outputText);

                fab_copy.setVisibility(savedInstanceState.getInt("btnCopy"));
                fab_share.setVisibility(savedInstanceState.getInt("btnShare"));
                fab_speak1.setVisibility(savedInstanceState.getInt("btnSpeak1"));
                fab_speak2.setVisibility(savedInstanceState.getInt("btnSpeak2"));
                selected_lang = savedInstanceState.getString("selected_lang");
            }
        }
    }

    /**
     * The tag holds the raw text, dictionary marker included, whenever the dictionary list is
     * shown. Saving it instead of the displayed text lets restoreState rebuild that list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("etInput", et_input.getText());
        if (et_output.getTag() != null) {
            outState.putString("etOutput", et_output.getTag().toString());
        } else {
            outState.putString("etOutput", et_output.getText().toString());
        }
        outState.putInt("btnCopy", fab_copy.getVisibility());
        outState.putInt("btnShare", fab_share.getVisibility());
        outState.putInt("btnSpeak1", fab_speak1.getVisibility());
        outState.putInt("btnSpeak2", fab_speak2.getVisibility());
        outState.putString("selected_lang", selected_lang);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * getIdentifier returns 0 for a name with no string resource, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringByName(String name) {
        int resid = getResources().getIdentifier(name, "string", getPackageName());
        return getString(resid);
    }

    /**
     * Appends the current input/output pair and writes the whole list as JSON. apply() saves in
     * the background. The same pair translated twice is stored twice.
     */
    public void updateOutputState() {
        String input = et_input.getText().toString();

        // A finished translation saves one history entry with its whole output. Output that is
        // only shown again, after recreation or from the history, saves none.
        SearchData searchdata = new SearchData();
        searchdata.setSearchText(input);
        searchdata.setResultText(et_output.getText().toString());
        history_list.add(searchdata);
        Gson gson = new Gson();
        String json = gson.toJson(history_list);

        SharedPreferences.Editor editor = getSharedPreferences("mPref", MODE_PRIVATE).edit();
        editor.putString("History", json);
        editor.apply();
    }

    /**
     * Appends one reply to the output. lang is the output language: speech_lang1 when langMode is
     * 1, otherwise speech_lang2. Null or empty text changes nothing.
     */
    public void appendOutput(String addedText) {

        String lang;
        if (langMode == 1) {
            lang = speech_lang1;
        } else {
            lang = speech_lang2;
        }

        if (addedText != null && addedText.length() > 0) {
            // Text before the first "\n\n###dict" marker is the main translation. Each line of the
            // text after it becomes one list row, and text after any second marker is not shown in
            // the list.
            String[] words = addedText.split("\n\n###dict");

            if (words.length > 1) { // dictionary marker found
                rvOutputWords.setVisibility(View.VISIBLE);
                outputScroll.setVisibility(View.GONE);

                ArrayList<ListData> itemsList = new ArrayList<>();

                // The main translation is the list's first row, followed by one row per dictionary
                // line.
                itemsList.add(new ListData(words[0], lang));

                for (String s : words[1].split("\n")) {
                    itemsList.add(new ListData(s, lang));
                }

                MyBaseAdapter listAdapter = new MyBaseAdapter(itemsList,
                        TransUtils.canSpeak(TransUtils.otherLangMode(
                                langMode)), TranslatorActivity.this);

                // Detaching the old adapter first makes the list rebind from scratch with the new
                // rows.
                rvOutputWords.setAdapter(null);
                rvOutputWords.setAdapter(listAdapter);

                // The raw text is kept in the tag so onSaveInstanceState can save it with the
                // marker intact.
                et_output.setTag(addedText);
            } else {
                outputScroll.setVisibility(View.VISIBLE);
            }
            // The new reply is appended to what is already shown, with the marker turned into a
            // blank line.
            String newString = et_output.getText() + addedText.replace("\n\n###dict", "\n\n");

            String text = newString;

            // If the input's first character is unchanged by toUpperCase, the output's first
            // character is capitalised. For example, "Hello" → "bonjour" shows "Bonjour", while
            // input "hello" leaves it as is. A leading digit also counts as unchanged.
            if (et_input.getText().length() > 0 && et_input.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault()).equals(et_input.getText().toString().substring(0, 1))) {

                // newString contains addedText, which is non-empty here, so charAt(0) is always in
                // range.
                String firstchar = Character.toString(newString.charAt(0));
                firstchar = firstchar.toUpperCase(Locale.getDefault());

                text = firstchar + newString.substring(1);
            }

            et_output.setText(text);

        }
    }

    /**
     * id 0 speaks the whole input in the source language (speech_lang2 when langMode is 1, else
     * speech_lang1). Any other id speaks the output in the target language. Each call starts a new
     * SpeakThread.
     */
    public void speakText(int id) {
        if (id == 0) {
            try {
                String text = et_input.getText().toString();
                String lang;
                if (langMode == 1) {
                    lang = speech_lang2;
                } else {


                    lang = speech_lang1;
                }
                new SpeakThread(TranslatorActivity.this, lang, text).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String text = et_output.getText().toString();
            String lang;
            if (langMode == 1) {
                lang = speech_lang1;
            } else {
                lang = speech_lang2;
            }

            String[] words = text.split("\n");

            String speakText = "";
            int wordCount = words.length;
            if (wordCount > 10) {
                wordCount = 10;
            }

            for (int i = 0; i < wordCount; i++) {
                speakText = speakText + "\n" + words[i];
            }

            new SpeakThread(TranslatorActivity.this, lang, speakText).start();
        }
    }

    /**
     * Closes the screen explicitly before the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    /**
     * Releases the recognizer created by the last VoiceInput call, if any.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
    }

    /**
     * Background translation task. onPreExecute resets the output and fixes the direction on the
     * UI thread. doInBackground translates the pieces, each reply arrives through
     * onProgressUpdate, and onPostExecute reveals the actions. As an inner class, it also uses the
     * activity's fields directly.
     */
    public class TranslatorExecution extends AsyncTask<Void, String, Boolean> {

        private WeakReference<TranslatorActivity> activityRef;
        /**
         * Set on the UI thread in onPreExecute and read in doInBackground.
         */
        private String sourceLang;
        private String targetLang;
        /**
         * Captured before the background work starts, so edits made during a translation do not
         * change what is sent.
         */
        private String inputText;


        TranslatorExecution(TranslatorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            Context context = activityRef.get();
            if (context != null) {
                // The views are read through the outer activity's fields, not through
                // activityRef. The weak-reference check only guards whether this setup runs at
                // all.
                inputText = et_input.getText().toString();

                TransUtils.hideKeyboard(context, et_input);

                // Output buttons, text, tag and word list are cleared so that the progress updates
                // rebuild the output from empty.
                progressbar.setVisibility(View.VISIBLE);

                fab_share.setVisibility(View.GONE);
                fab_copy.setVisibility(View.GONE);
                fab_speak1.setVisibility(View.GONE);
                fab_speak2.setVisibility(View.GONE);
                et_output.setText("");
                et_output.setTag(null);
                rvOutputWords.setVisibility(View.GONE);

                requestId++;
                // Wraps the counter at 10: from 9 it becomes 10 and is then reset to 0.
                if (requestId >= 10) {
                    requestId = 0;
                }
                // langMode 1 translates second → first; 0 translates first → second.
                if (langMode == 1) {

                    targetLang = speech_lang1;
                    sourceLang = speech_lang2;
                } else {
                    targetLang = speech_lang2;
                    sourceLang = speech_lang1;

                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            finishTranslation(result);
        }

        @Override
        public void onProgressUpdate(String[] values) {
            showProgressResult(values);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return translateChunks(params);
        }

        /**
         * On success, it shows share and copy, shows each speak button whose language can be
         * spoken, and records the result in history. A false result only hides the progress bar,
         * and any exception in this step is printed rather than thrown.
         */
        public void finishTranslation(Boolean result) {
            TranslatorActivity translator = activityRef.get();
            if (translator != null) {
                translator.progressbar.setVisibility(View.GONE);
                try {
                    if (result) {
                        translator.fab_share.setVisibility(View.VISIBLE);
                        translator.fab_copy.setVisibility(View.VISIBLE);

                        if (TransUtils.canSpeak(langMode)) {

                            translator.fab_speak1.setVisibility(View.VISIBLE);
                        }
                        if (TransUtils.canSpeak(TransUtils.otherLangMode(langMode))) {
                            translator.fab_speak2.setVisibility(View.VISIBLE);
                        }
                        updateOutputState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * progress[0] is the translation of one input piece.
         */
        public void showProgressResult(String... progress) {
            TranslatorActivity translator = activityRef.get();
            if (translator != null) {
                appendOutput(progress[0]);
            }
        }

        /**
         * Returns true if at least one piece produced non-empty text. A cancellation seen before
         * publishing stops the loop, and the method then returns false.
         */
        public Boolean translateChunks(Void... params) {
            boolean hasTranslation = false;

            // Input is split into fragments of at most 300 characters, and each fragment is sent
            // on its own. Each non-empty reply is published once, appending that fragment's
            // translation.
            for (String fragment : Language.splitIntoPieces(inputText, 300)) {
                String ret = LangJsonParser.translate(
                        fragment, sourceLang, targetLang);

                // A piece whose reply is empty is skipped and not published.
                if (ret.length() > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    hasTranslation = true;
                    publishProgress(ret);
                }

            }
            if (isCancelled()) {
                return false;
            }
            return hasTranslation;
        }
    }

    /**
     * Reads text aloud in the language langCode.
     */
    class SpeakThread extends Thread {
        /**
         * Language code, text and owning activity are fixed when the thread is created and read
         * once in run.
         */
        final String langCode;
        final String text;
        final TranslatorActivity trans_activity;

        SpeakThread(TranslatorActivity translatorActivity, String langCode, String text) {
            this.trans_activity = translatorActivity;
            this.langCode = langCode;
            this.text = text;
        }

        /**
         * Builds the speech request and hands it to the CustomClass instance on this new thread,
         * off the UI thread.
         */
        @Override
        public void run() {

            CustomClass.getInstance(trans_activity).speak(LangJsonParser.createSpeechRequest(this.langCode, this.text));
        }
    }
}
