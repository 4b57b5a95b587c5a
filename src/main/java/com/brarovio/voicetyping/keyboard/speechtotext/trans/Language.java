package com.brarovio.voicetyping.keyboard.speechtotext.trans;

import java.util.ArrayList;

public class Language {

    /**
     * Splits text into pieces of at most max characters for the translation service. Each piece
     * ends after the last white space before the limit; a run with no white space is cut at the
     * limit. Joined, the pieces give the text back.
     */
    public static ArrayList<String> splitIntoPieces(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        // Empty text gives an empty list.
        while (start < text.length()) {
            int end = Math.min(start + max, text.length());
            if (end < text.length()) {
                int cut = end;
                // Walk back to just after a white space, so the space stays at the end of the
                // earlier piece.
                while (cut > start && !Character.isWhitespace(text.charAt(cut - 1))) {
                    cut--;
                }
                // cut == start means no white space within reach, so the hard cut at max stays.
                // For example, "ab cd" with max 4 gives "ab " and "cd".
                if (cut > start) {
                    end = cut;
                }
            }
            pieces.add(text.substring(start, end));
            start = end;
        }
        return pieces;
    }
}
