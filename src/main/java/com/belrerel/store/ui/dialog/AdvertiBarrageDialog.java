/*
 * Builds a pop-up advert dialog holding one image and one close icon. The Builder collects the
 * image address and two listeners. create() inflates the layout, loads the image, wires both
 * clicks and sizes the content to three quarters of the screen width. The close icon maps to the
 * positive listener and the image to the negative one, and either falls back to dismissing the
 * dialog when its listener is null. The text arguments of both button setters are ignored.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 首页弹窗广告：显示广告图和关闭按钮。关闭按钮调用 positive 监听，点击广告图调用 negative 监听（跳转）。
 * create() 不显示弹窗，由调用方 show()。
 */
@SuppressLint("InflateParams")
public class AdvertiBarrageDialog extends Dialog {

    public AdvertiBarrageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        /**
         * Image address. When it is null or empty, create() loads nothing and the image view keeps
         * whatever the layout gives it.
         */
        private String pic;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 广告图地址
         */
        public Builder setPic(String pic) {
            this.pic = pic;
            return this;
        }

        /**
         * 关闭按钮的监听。按钮为图标，不显示文字
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 点击广告图的监听。广告图本身即入口，不显示文字
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public AdvertiBarrageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so both click handlers below can hand it to the listeners or dismiss
            // it.
            final AdvertiBarrageDialog dialog = new AdvertiBarrageDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_advert_barrage_layout, null);
            ImageView advert_image = (ImageView) layout.findViewById(R.id.advert_image);
            ImageView advert_close = (ImageView) layout.findViewById(R.id.advert_close);
            if (pic != null && !pic.equals("")) {
                ImageLoader.setPicture(pic, advert_image, ImageView.ScaleType.FIT_CENTER);
            }
            // 没有监听时点击只关闭弹窗
            advert_close.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (positiveButtonClickListener != null) {
                        // The listener receives the dialog and BUTTON_POSITIVE; on this path
                        // nothing here closes the dialog, so the listener must dismiss it if
                        // needed.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            advert_image.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (negativeButtonClickListener != null) {
                        // Same contract as the close icon, but with BUTTON_NEGATIVE, so a single
                        // listener can tell an image click from a close click.
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Width is screen pixels times three, then integer-divided by four, e.g. 1080 px gives
            // 3240 / 4 = 810 px. The height wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    context.getResources().getDisplayMetrics().widthPixels * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
