/*
 * Lets a TextWatcher be written as a lambda by giving beforeTextChanged and afterTextChanged
 * default bodies, leaving onTextChanged as its single abstract method. Both defaults delegate to
 * TextWatcherDefaults, whose methods do nothing.
 */
package com.joe.zatuji.helper;

import android.text.Editable;
import android.text.TextWatcher;

public interface SimpleTextWatcher extends TextWatcher {

    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDefaults.defaultBeforeTextChanged(this, s, start, count, after);
    }

    default void afterTextChanged(Editable s) {
        TextWatcherDefaults.defaultAfterTextChanged(this, s);
    }

    final class TextWatcherDefaults {

        public static void defaultBeforeTextChanged(SimpleTextWatcher watcher, CharSequence s,
            int start, int count, int after) {
        }

        public static void defaultAfterTextChanged(SimpleTextWatcher watcher, Editable s) {
        }
    }
}
