/*
 * Helpers for soft-keyboard handling. One checks whether a touch falls outside an EditText's
 * on-screen box, one hides the keyboard, one shows it, and one guesses from window geometry
 * whether the keyboard is currently visible. All are static and share no state.
 */
package com.belrerel.store.sdk.publicmethod;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextHideAndShowKeyboardUtils {

    /**
     * 如果触摸的是输入框以外的区域则隐藏输入法，否则显示输入法
     */
    public static boolean isShouldHideInput(View v, MotionEvent ev) {
        boolean isHide = false;
        // Only a non-null EditText can yield true; any other view, or null, returns false. The box
        // is computed from the view's window position plus its width and height.
        if (v != null && v instanceof EditText) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: an EditText at window position (100,200) sized 300x80 spans x 100..400 and
            // y 200..280, so a touch at (50,250) returns true.
            if (!(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom)) {
                // 点击的是EditText以外的区域
                isHide = true;
            }
        }
        return isHide;
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context mContext, View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is closed through the window token of v, so v must be attached to a
            // window for the token to be useful.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context mContext, View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

        public static boolean isKeyboardShown(View rootView) {
            /* 100dp threshold for the soft keyboard height */
            final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // The threshold is 100dp scaled by density. Example: at density 3 the threshold is
            // 300px, so root bottom 2400 and visible-frame bottom 1600 give 800 > 300, which
            // reports the keyboard as shown.
            DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
            /* heightDiff = rootView height - status bar height (r.top) - visible frame height (r.bottom - r.top) */
            int heightDiff = rootView.getBottom() - r.bottom;
            /* Threshold size: dp to pixels, multiply with display density */
            boolean isKeyboardShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;
        return isKeyboardShown;
    }
}
