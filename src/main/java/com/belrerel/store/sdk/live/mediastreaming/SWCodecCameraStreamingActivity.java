/*
 * Shows the streamer's logo, user, room id and push address, all taken from Intent string extras,
 * with a button that closes the page. Every extra goes through getExtra, so a missing one displays
 * as an empty value instead of failing.
 */
package com.belrerel.store.sdk.live.mediastreaming;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 开播页（软编摄像头推流）。摄像头采集和推流是设备功能，这里是其替身：
 * 只显示开播页传来的主播、房间和推流地址，并可结束直播。
 */
public class SWCodecCameraStreamingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_sw_codec_streaming);

        // 推流地址以 "URL:" 开头传入
        String pubUrl = getExtra("pub_url");
        // For example, "URL:abc" is shown as "abc", and a value without the prefix is shown
        // unchanged.
        if (pubUrl.startsWith("URL:")) {
            pubUrl = pubUrl.substring("URL:".length());
        }
        ImageLoader.setPicture(getExtra("logo"), (ImageView) findViewById(R.id.live_streaming_logo), ImageView.ScaleType.CENTER_CROP);
        ((TextView) findViewById(R.id.live_streaming_user)).setText(getString(R.string.live_streaming_user, getExtra("user")));
        ((TextView) findViewById(R.id.live_streaming_room)).setText(getString(R.string.live_streaming_room, getExtra("cid")));
        ((TextView) findViewById(R.id.live_streaming_url)).setText(getString(R.string.live_streaming_url, pubUrl));

        findViewById(R.id.live_streaming_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The tracking agent is told about the click before the page closes.
                VdsAgent.onClick(this, v);
                finish();//结束直播
            }
        });
    }

    private String getExtra(String name) {
        String value = getIntent().getStringExtra(name);
        // Returning "" for a missing extra lets startsWith and the format calls above run without
        // null checks.
        return value != null ? value : "";
    }
}
