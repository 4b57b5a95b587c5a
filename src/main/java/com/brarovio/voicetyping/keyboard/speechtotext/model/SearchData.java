package com.brarovio.voicetyping.keyboard.speechtotext.model;

/**
 * One translation in the history: the input and its result. The translator keeps a Gson list of
 * these under "History" in the preferences "mPref".
 */
public class SearchData {
    /**
     * Gson fills these fields by name, so renaming them loses the history already saved.
     */
    private String searchText;
    private String resultText;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getResultText() {
        return resultText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }
}
