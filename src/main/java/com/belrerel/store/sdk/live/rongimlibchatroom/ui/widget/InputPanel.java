/*
 * Text input row that inflates its own layout into itself. On send it trims the text, ignores
 * empty text, passes the rest to the registered listener and then clears the field.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 聊天输入框：输入文字，点发送交给监听者并清空
 */
public class InputPanel extends LinearLayout {
    private EditText textEditor;
    private InputPanelListener listener;

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root makes the layout's views its children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.live_input_panel, this);
        textEditor = (EditText) findViewById(R.id.live_input_edit);
        findViewById(R.id.live_input_send).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String text = textEditor.getText().toString().trim();
                // 空内容不发送
                if (text.length() == 0) {
                    return;
                }
                // With no listener set the text is still cleared, so it is discarded.
                if (listener != null) {
                    listener.onSendClick(text);
                }
                // This is reached only after a non-empty send; whitespace-only input returns early
                // and stays in the field.
                textEditor.setText("");
            }
        });
    }

    public void setPanelListener(InputPanelListener listener) {
        this.listener = listener;
    }

    public interface InputPanelListener {
        void onSendClick(String text);
    }
}
