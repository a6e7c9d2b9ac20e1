/*
 * Keeps recent search words as one newline-joined string in the preferences. save reads the list
 * through load, moves the word to the front and writes back at most MAX words. clear stores the
 * empty string, which load reads as no history.
 */
package com.welvodor.breader.commonlib.history;

import android.text.TextUtils;

import com.melrevia.common.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search words the user sent, newest first, at most MAX, kept in the preferences.
 */
public class SearchHistory {
    private static final String KEY = "KEY_SEARCH_HISTORY";
    private static final int MAX = 10;

    public void save(String word) {
        // The list is copied into an ArrayList because Arrays.asList is fixed-size and could not
        // take remove or add.
        List<String> words = new ArrayList<>(Arrays.asList(load()));
        // Removing the word first moves a repeated word to the front instead of keeping it twice.
        // For example, saving b into [a, b, c] gives [b, a, c].
        words.remove(word);
        words.add(0, word);
        // Only the first MAX words are written, so an 11th distinct word drops the oldest one.
        PrefUtils.putString(KEY, TextUtils.join("\n", words.subList(0, Math.min(MAX, words.size()))));
    }

    public String[] load() {
        String saved = PrefUtils.getString(KEY, "");
        // The empty check is needed because splitting an empty string would give one empty word
        // instead of none.
        return TextUtils.isEmpty(saved) ? new String[0] : saved.split("\n");
    }

    public void clear() {
        PrefUtils.putString(KEY, "");
    }
}
