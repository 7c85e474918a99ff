/*
 * Replaces camera scanning with a text field: the user types or pastes the code content, and the
 * confirm button hands it back to the calling page. The trimmed text returns under the "result"
 * extra with RESULT_OK, while blank input only shows a toast and leaves the page open.
 */
package com.belrerel.store.sdk.qrcode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 扫码页的替代：相机是设备，这里由用户输入或粘贴二维码内容，确定后以 "result" 返回 RESULT_OK
 */
public class CaptureActivity extends BaseActivity {

    private EditText capture_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_input_layout);
        capture_input = (EditText) findViewById(R.id.capture_input);
        findViewById(R.id.capture_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Trimming before the length check means input made only of spaces counts as
                // empty, so the caller never receives a blank result.
                String text = capture_input.getText().toString().trim();
                if (text.length() == 0) {
                    ToastUtil.showShortToast(CaptureActivity.this, getResources().getString(R.string.scan_input_empty));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("result", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
