/*
 * Binds the dictionary rows of TranslatorActivity to item_word views in a RecyclerView. Each row
 * shows its ListData text. The speak control is shown or hidden for the whole list by one flag. A
 * tap on that control starts a new SpeakThread of the owning activity with that row's language and
 * text.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarovio.voicetyping.keyboard.speechtotext.R;
import com.brarovio.voicetyping.keyboard.speechtotext.trans.ListData;

import java.util.ArrayList;

/**
 * The rows of a dictionary answer, each with a control that reads it aloud in its language.
 */
public class MyBaseAdapter extends RecyclerView.Adapter<MyBaseAdapter.ViewHolder> {
    private final ArrayList<ListData> items;
    /**
     * One value for every row: set when the adapter is built, not checked per item.
     */
    private final boolean canSpeak;
    private final TranslatorActivity activity;

    public MyBaseAdapter(ArrayList<ListData> items, boolean canSpeak, TranslatorActivity activity) {
        this.items = items;
        this.canSpeak = canSpeak;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final so the click listener speaks the row bound now, not a
        // later position.
        final ListData item = items.get(position);
        holder.txtWord.setText(item.text);
        // Visibility is set on every bind because recycled holders keep whatever state an earlier
        // bind gave them.
        holder.imgSpeak.setVisibility(canSpeak ? View.VISIBLE : View.GONE);
        holder.imgSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SpeakThread is an inner class of TranslatorActivity, so it is created through
                // the activity instance; each tap starts a fresh thread.
                activity.new SpeakThread(activity, item.lang, item.text).start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtWord;
        final ImageView imgSpeak;

        ViewHolder(View itemView) {
            super(itemView);
            txtWord = itemView.findViewById(R.id.txtWord);
            imgSpeak = itemView.findViewById(R.id.imgSpeak);
        }
    }
}
