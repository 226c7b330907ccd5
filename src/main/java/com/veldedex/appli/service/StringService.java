/*
 * Builds a word-frequency vector for a string as a Gson JsonObject that maps each lowercase word
 * to its count.
 */
package com.veldedex.appli.service;

import com.google.gson.JsonObject;

import java.util.Arrays;

public class StringService {

    /**
     *
     * @return Vector [word:count]
     * "This is a sentence." -> [a: 1, is: 1, sentence: 1, this: 1]
     */
    public static JsonObject vectoring(String string) {
        JsonObject jsonObject = new JsonObject();
        for (String str: tokenize(string)) {
            // A repeated word bumps its stored count, so "to be to" gives be: 1, to: 2.
            if (jsonObject.has(str)) {
                int strCount = jsonObject.get(str).getAsInt();
                jsonObject.addProperty(str, strCount + 1);

            } else {
                jsonObject.addProperty(str, 1);
            }
        }
        return jsonObject;
    }

    private static String[] tokenize(String string) {
        // Splitting on \\W+ leaves an empty first token when the string starts with punctuation,
        // and the filter drops it; sorting makes the keys get inserted alphabetically.
        return Arrays.stream(string.split("\\W+"))
                .filter(i -> i.length() > 0)
                .map(String::toLowerCase)
                .sorted()
                .toArray(String[]::new);
    }

}
