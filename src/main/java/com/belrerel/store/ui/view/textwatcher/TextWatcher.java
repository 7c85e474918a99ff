/*
 * Keeps a counter TextView showing the current length against a fixed maximum after each edit.
 */
package com.belrerel.store.ui.view.textwatcher;

import android.text.Editable;
import android.widget.TextView;

/**
 * 输入框字数统计：输入变化后在 numView 中显示“已输入字数/最多字数”
 */
public class TextWatcher implements android.text.TextWatcher {
    private final TextView numView;
    private final int maxNum;

    public TextWatcher(TextView numView, int maxNum) {
        this.numView = numView;
        this.maxNum = maxNum;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only displays the count and does not enforce it: 12 characters with maxNum 200 shows
        // "12/200", and 230 shows "230/200".
        numView.setText(s.length() + "/" + maxNum);
    }
}
