package com.brarovio.voicetyping.keyboard.speechtotext.trans;

/**
 * One row of the dictionary list: its text and the language it is in.
 */
public class ListData {
    public final String text;
    /**
     * The language code the row is read aloud in, such as "te".
     */
    public final String lang;

    public ListData(String text, String lang) {
        this.text = text;
        this.lang = lang;
    }
}
