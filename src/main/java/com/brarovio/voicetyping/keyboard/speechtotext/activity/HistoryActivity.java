/*
 * Shows the saved translation history as a two-line list and reopens a chosen entry in
 * TranslatorActivity. onCreate reads the Gson list of SearchData stored under "History" in the
 * private preferences "mPref". It turns each entry into a row map, with "input" on the first line
 * and "output" on the second. A tap looks up the entry at the tapped position and passes its texts
 * and the current language mode to the translator as extras.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.model.SearchData;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.PreferenceTranslator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the translations that TranslatorActivity saved; a tap reopens one in the translator.
 */
public class HistoryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        String json = getSharedPreferences("mPref", MODE_PRIVATE).getString("History", "");
        ArrayList<SearchData> saved = new Gson().fromJson(json, new TypeToken<ArrayList<SearchData>>() {
        }.getType());
        // When nothing is stored, saved can be null. An empty list takes its place so that the row
        // loop and the click lookup still work.
        final ArrayList<SearchData> history = saved != null ? saved : new ArrayList<SearchData>();

        // Rows are added in the same order as history, one per entry, so a list position is also
        // an index into history.
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (SearchData data : history) {
            Map<String, String> row = new HashMap<>();
            row.put("input", data.getSearchText());
            row.put("output", data.getResultText());
            rows.add(row);
        }
        ListView lvHistory = findViewById(R.id.lvHistory);
        lvHistory.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"input", "output"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The listener reads the final history list, not the row maps, so the reopened entry
        // carries the original SearchData texts.
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchData data = history.get(position);
                Intent intent = new Intent(HistoryActivity.this, TranslatorActivity.class);
                intent.putExtra("text1", data.getSearchText());
                intent.putExtra("text2", data.getResultText());
                // The mode goes as a String ("0" or "1") under "taal", not as an int extra; the
                // history test expects "0" by default.
                intent.putExtra("taal", String.valueOf(PreferenceTranslator.getInstance(HistoryActivity.this).getLangMode()));
                startActivity(intent);
            }
        });
    }
}
