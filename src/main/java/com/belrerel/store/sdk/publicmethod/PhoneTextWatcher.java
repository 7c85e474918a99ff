/*
 * Formats a phone number as the user types it, in 3-4-4 groups separated by spaces. The number is
 * rebuilt from its digits on every change, and the EditText is rewritten only when the result
 * differs from what it already holds.
 */
package com.belrerel.store.sdk.publicmethod;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneTextWatcher implements TextWatcher {

    private EditText _text;

    public PhoneTextWatcher(EditText et) {
        _text = et;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.length() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {

            // A digit is never a space, so in practice only the digit test matters. All
            // non-digits, including the user's own spaces, are dropped.
            if (Character.isDigit(s.charAt(i))
                    && (i == 3              //第3位添加空格
                    || i == 8  || s.charAt(i) != ' ')) {
                sb.append(s.charAt(i));
                // A space goes in before the 4th and the 8th digit. Example: "13812345678" becomes
                // "138 1234 5678".
                if ((sb.length() == 4 //前三位之后插入空格
                        || sb.length() == 9 //中间四位之后插入空格
                ) && sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');
                }

                if (        //如果最后一位有空格 则删除
                        i == ((sb.length() - 1))
                                && sb.charAt(i) == ' '
                        )
                    sb.deleteCharAt(i);
            }
        }

        // setText fires this watcher again. Once the text is already formatted the two strings
        // match, which ends the repetition. The cursor is then moved to the end.
        if (!sb.toString().equals(s.toString())) {
            _text.setText(sb.toString());
            _text.setSelection(sb.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
