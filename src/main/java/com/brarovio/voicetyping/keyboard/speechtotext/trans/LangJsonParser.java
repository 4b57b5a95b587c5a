/*
 * Builds requests to the online translation service and parses its JSON answers. The base address
 * comes from a system property, so tests can point it at a local server. translate sends one GET
 * request and joins the sentence pieces of the answer's first element. If the second element is an
 * array, it appends one line per dictionary entry after a marker. Any failure becomes "".
 * createSpeechRequest only builds the read-aloud address; playing it is left to the caller.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.trans;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Talks to the online translation service. Its base address is the system property
 * "translator.base.url", which defaults to the real service.
 */
public class LangJsonParser {
    public static final String BASE_URL_PROPERTY = "translator.base.url";
    private static final String DEFAULT_BASE_URL = "https://translate.google.com";

    /**
     * Read on every call, so a property set after class loading, as the tests do before each run,
     * takes effect on the next request.
     */
    private static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    private static String encode(String text) {
        try {
            // URLEncoder turns spaces into '+' and other non-safe characters into %XX, so "Good
            // morning" becomes "Good+morning". UTF-8 is always supported, so the checked exception
            // cannot occur in practice.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the translation, with any dictionary entries after the "\n\n###dict" marker, one
     * "partOfSpeech: term, term" line each; "" when the service gives no usable answer.
     */
    public static String translate(String text, String sourceCode, String targetCode) {
        try {
            // Both dt values are sent in one request: the first answer element is read as
            // sentences and the second as dictionary entries.
            URL url = new URL(baseUrl() + "/translate_a/single?client=gtx&sl=" + encode(sourceCode)
                    + "&tl=" + encode(targetCode) + "&dt=t&dt=bd&q=" + encode(text));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // A non-200 answer returns "" without reading the body; the finally block still
                // disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                JsonArray answer;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    answer = JsonParser.parseReader(reader).getAsJsonArray();
                }
                StringBuilder result = new StringBuilder();
                // Pieces are joined with no separator, so any spacing must come from the service.
                // For example, [[["A. ","x"],["B","y"]]] gives "A. B".
                for (JsonElement sentence : answer.get(0).getAsJsonArray()) {
                    JsonElement translated = sentence.getAsJsonArray().get(0);
                    // A first field that is JSON null or not a primitive is skipped rather than
                    // appended.
                    if (translated.isJsonPrimitive()) {
                        result.append(translated.getAsString());
                    }
                }
                // A missing second element, or a JSON null there, adds no marker, so callers can
                // look for "###dict" to tell a dictionary answer.
                if (answer.size() > 1 && answer.get(1).isJsonArray()) {
                    result.append("\n\n###dict");
                    for (JsonElement entry : answer.get(1).getAsJsonArray()) {
                        JsonArray fields = entry.getAsJsonArray();
                        ArrayList<String> terms = new ArrayList<>();
                        for (JsonElement term : fields.get(1).getAsJsonArray()) {
                            terms.add(term.getAsString());
                        }
                        // An entry ["noun",["perro","can"]] appends "\nnoun: perro, can"; the
                        // whole result then reads "dog\n\n###dict\nnoun: perro, can".
                        result.append("\n").append(fields.get(0).getAsString()).append(": ")
                                .append(String.join(", ", terms));
                    }
                }
                return result.toString();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception here returns "": network errors, malformed JSON, and wrong shapes from
            // getAsJsonArray or index lookups. Callers never see an exception.
            return "";
        }
    }

    /**
     * The address of the service's spoken form of text in the language lang.
     */
    public static String createSpeechRequest(String lang, String text) {
        // Both the language and the text are encoded, so spaces, '&' and non-Latin letters survive
        // as one q value.
        return baseUrl() + "/translate_tts?ie=UTF-8&client=tw-ob&tl=" + encode(lang) + "&q=" + encode(text);
    }
}
