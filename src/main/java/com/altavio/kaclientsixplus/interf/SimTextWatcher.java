/*
 * Implements the three TextWatcher callbacks as empty methods, so a subclass overrides only the
 * one it needs.
 */
package com.altavio.kaclientsixplus.interf;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，按需覆写
 */
public class SimTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
