/*
 * Shows a bottom popup for sharing a stored text, picture URL and link through the ShareUtil
 * helpers. The constructor keeps the three values, inflates the layout, shows the second share
 * entry only when type is "2", routes all three buttons to onClick, and sets up the window.
 * onClick calls shareWechat or shareWechatMoments with the stored values and then dismisses, while
 * cancel only dismisses; a tap above the share panel also dismisses.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class ShareSdkDialog extends PopupWindow implements View.OnClickListener {
    private LinearLayout ll_wxfriend, ll_wxfriend_circle;// 微信相关
    private Button item_cancel;
    private View mMenuView;
    private LayoutInflater inflater;
    private Context context;
    private String mShareContent = "", mSharePicurl = "", mShareUrl = "";

    // type must not be null, since equals is called on it.
    public ShareSdkDialog(Context context, String mShareContent, String mSharePicurl, String mShareUrl, String type) {
        super(context);
        this.context = context;
        this.mShareContent = mShareContent;
        this.mSharePicurl = mSharePicurl;
        this.mShareUrl = mShareUrl;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_sharesdk, null);

        // 微信相关
        ll_wxfriend = (LinearLayout) mMenuView.findViewById(R.id.ll_wxfriend);
        ll_wxfriend_circle = (LinearLayout) mMenuView
                .findViewById(R.id.ll_wxfriend_circle);
        item_cancel = (Button) mMenuView.findViewById(R.id.item_cancel);

        // Only type "2" shows the second share entry; GONE also removes its space from the layout.
        if (type.equals("2")) {
            ll_wxfriend_circle.setVisibility(View.VISIBLE);
        } else {
            ll_wxfriend_circle.setVisibility(View.GONE);
        }
        // 微信好友监听
        ll_wxfriend.setOnClickListener(this);
        // 微信朋友圈监听
        ll_wxfriend_circle.setOnClickListener(this);
        // 取消监听
        item_cancel.setOnClickListener(this);
        // 设置ShareSdkDialog的View
        this.setContentView(mMenuView);
        // 设置ShareSdkDialog弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置ShareSdkDialog弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置ShareSdkDialog弹出窗体可点击
        this.setFocusable(true);
        // 设置ShareSdkDialog弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationWindow_Share);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x70000000);
        // 设置ShareSdkDialog弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The listener is on the root view, so a release above the top of share_lay counts
                // as a tap outside and dismisses.
                int height = mMenuView.findViewById(R.id.share_lay).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root view is consumed, even ones that do not dismiss.
                return true;
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Buttons are told apart by view id, since all three share this listener.
        switch (v.getId()) {
            // 微信好友
            case R.id.ll_wxfriend:
                ServiceUtils.ButtonClickZoomInAnimation(ll_wxfriend, 0.95f);
                // Passes the content, picture URL and link unchanged, then closes the popup.
                ShareUtil.shareWechat(context, mShareContent, mSharePicurl, mShareUrl);
                dismiss();
                break;
            case R.id.ll_wxfriend_circle:
                // 微信朋友圈
                ServiceUtils.ButtonClickZoomInAnimation(ll_wxfriend_circle, 0.95f);
                ShareUtil.shareWechatMoments(context, mShareContent, mSharePicurl, mShareUrl);
                dismiss();
                break;
            case R.id.item_cancel:
                // 取消
                ServiceUtils.ButtonClickZoomInAnimation(item_cancel, 0.95f);
                dismiss();
                break;
            // Any other id is ignored and the popup stays open.
            default:
                break;
        }
    }
}
