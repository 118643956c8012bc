package com.vellaria.transflonowplus.util.simplifiers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher implementations that spare callers the callbacks they don't need.
 */
public class TextWatchers {

    /**
     * Does nothing; override only the callbacks of interest.
     */
    public static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
