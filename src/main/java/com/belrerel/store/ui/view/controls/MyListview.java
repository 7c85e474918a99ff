/*
 * A ListView that turns vertical drags into moves of a supplied overlay layout's top margin,
 * fading a title's text and the overlay's black background in as the overlay rises. setmRel must
 * be called before any drag moves, because the scroll handlers use the overlay and title without
 * null checks. The scroll listener sets canClick from whether item 0 is the first visible row.
 * onTouchEvent sends moves through dealTouch to scrollUp or scrollDown, which keep the margin
 * between zero and minus (content height minus title height).
 */
package com.belrerel.store.ui.view.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class MyListview extends ListView {

    /**
     * 滑动起始点
     */
    private float startY = 0f;
    /**
     * 标题栏高度
     */
    private int mTitleHeight;
    /**
     * 内容区域高度
     */
    private int mRelHeight;
    /**
     * 内容区域
     */
    private RelativeLayout content_lay;
    /**
     * 标题栏
     */
    private RelativeLayout title_lay;
    /**
     * 透明度laout
     */
    private RelativeLayout mRel;
    /**
     * 标题栏
     */
    private TextView mTitleTV;
    /**
     * 是否是可以滑动界面
     */
    private boolean canClick;


    /**
     * Each constructor calls init, so the scroll listener is installed however the view is
     * created.
     */
    public MyListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyListview(Context context) {
        super(context);
        init(context);
    }

    /**
     * 要使用mylistview必须提供一个前景遮罩层
     */
    @SuppressWarnings("deprecation")
    public void setmRel(RelativeLayout mRel, RelativeLayout title_lay, TextView mTitleTV, RelativeLayout content_lay
    ) {
        this.content_lay = content_lay;
        this.mRel = mRel;
        this.title_lay = title_lay;
        this.mTitleTV = mTitleTV;
        // Both colors start fully transparent, matching the look of the overlay at margin zero.
        this.mTitleTV.setTextColor(Color.argb(0, 255, 255, 255));
        this.mRel.setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.content_lay.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the content height is read once after
                        // the first layout and copied to the overlay.
                        content_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mRelHeight = content_lay.getHeight();
                        setHeight(MyListview.this.mRel, mRelHeight);
                    }
                });
        this.title_lay.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        title_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Until this runs, mTitleHeight and mRelHeight are 0, which makes the drag
                        // limit 0.
                        mTitleHeight = title_lay.getHeight();
                    }
                });
    }

    public void setHeight(View target, int height) {
        // Height is applied only when the params support margins; scrollUp and scrollDown cast
        // them without this check.
        if (target.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams param = (MarginLayoutParams) target.getLayoutParams();
            param.height = height;
            target.requestLayout();
        }
    }

    private void init(Context context) {
        this.setOnScrollListener(mOnScrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // ACTION_DOWN falls through to the default branch, so the list still gets the down event
        // after startY is recorded.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                result = super.onTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                result = dealTouch(ev);
                break;
        }
        return result;
    }

    /**
     * 重写之后控制滑动
     */
    private boolean dealTouch(MotionEvent ev) {
        boolean result;
        float current = ev.getRawY();
        if (current > startY) {// 向下滑动了
            // When the list is scrolled past item 0, a downward drag scrolls the list normally,
            // and startY is kept current so a later overlay move starts from here.
            if (isCanClick()) {
                startY = ev.getRawY();
                result = super.onTouchEvent(ev);
            } else {
                result = scrollDown(ev);
            }
        }else{ //向上滑动
            // Upward drags and zero-distance moves go to scrollUp whatever canClick is.
            result = scrollUp(ev);
        }
        return result;
    }

    /**
     * 向上滑动的处理
     */
    private boolean scrollUp(MotionEvent ev) {
        boolean result = false;
        MarginLayoutParams params = (MarginLayoutParams) mRel
                .getLayoutParams();
        int changeY = 0;
        // The limit is minus (mRelHeight - mTitleHeight); with 600 and 100 it is -500. At the
        // limit the title becomes opaque and the list scrolls instead.
        if(params.topMargin == (mRelHeight - mTitleHeight)*-1){ //极限
            startY = ev.getRawY();
            mTitleTV.setTextColor(Color.argb(255, 255, 255, 255));
            result = super.onTouchEvent(ev);
        }else{
            // The finger's delta since the last move is added to the margin; margin -100 with the
            // finger 30px higher gives -130. Anything below -500 is clamped to -500.
            changeY = params.topMargin
                    + (int) (ev.getRawY() - startY);
            if (changeY <= (mRelHeight - mTitleHeight) * -1) {
                changeY = (mRelHeight - mTitleHeight)*-1;
            }
            // 改变标题的文字显示
            if (changeY <= (mRelHeight - mTitleHeight) * 3 / 5 * -1) {
                int alpha = (mRelHeight - mTitleHeight) * 3 / 5;// 255就要在滑动的的高度上达到
                int argb = (int) (((changeY + alpha) * 1.0f) / alpha
                        * -1.0f * 255);
                mTitleTV.setTextColor(Color.argb(argb, 255, 255,
                        255));
            } else {
                mTitleTV.setTextColor(Color.argb(0, 255, 255, 255));
            }
            // 内容bg
            if (changeY <= (mRelHeight - mTitleHeight) / 5 * -1) {
                int alpha = (mRelHeight - mTitleHeight) / 5;// 255就要在滑动的的高度上达到
                float percent = ((changeY + alpha) * -0.5f)
                        / (mRelHeight - mTitleHeight);
                mRel.setBackgroundColor(Color.argb((int) (255 * percent),
                        0, 0, 0));
            } else {
                mRel.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            params.setMargins(0, changeY, 0, 0);
            mRel.requestLayout();
            // Resetting startY makes the next move measure only its new delta.
            startY = ev.getRawY();
            result = true;
        }
        return result;
    }

    /**
     * 向下滑动的处理
     */
    private boolean scrollDown(MotionEvent ev) {
        boolean result = false;
        MarginLayoutParams params = (MarginLayoutParams) mRel
                .getLayoutParams();
        int changeY = 0;
        // A margin of zero or more means the overlay is at rest, so both colors are reset and the
        // list scrolls.
        if (params.topMargin >= 0) {
            startY = ev.getRawY();
            mTitleTV.setTextColor(Color.argb(0, 255, 255, 255));
            mRel.setBackgroundColor(Color.argb(0, 0, 0, 0));
            result = super.onTouchEvent(ev);
        } else{
            // Margin -500 with the finger 40px lower gives -460; any result above 0 is clamped to
            // 0.
            changeY = params.topMargin
                    + (int) (ev.getRawY() - startY);
            if (changeY >= 0) {
                changeY = 0;
            }
            // 改变标题的文字显示
            if (changeY <= (mRelHeight - mTitleHeight) * 3 / 5 * -1) {
                int alpha = (mRelHeight - mTitleHeight) * 3 / 5;// 255就要在滑动的的高度上达到
                int argb = (int) (((changeY + alpha) * 1.0f) / alpha
                        * -1.0f * 255);
                mTitleTV.setTextColor(Color.argb(argb, 255, 255,
                        255));
            } else {
                mTitleTV.setTextColor(Color.argb(0, 255, 255, 255));
            }
            // 内容bg
            if (changeY <= (mRelHeight - mTitleHeight) / 5 * -1) {
                int alpha = (mRelHeight - mTitleHeight) / 5;// 255就要在滑动的的高度上达到
                float percent = ((changeY + alpha) * -0.5f)
                        / (mRelHeight - mTitleHeight);
                mRel.setBackgroundColor(Color.argb((int) (255 * percent),
                        0, 0, 0));
            } else {
                mRel.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            params.setMargins(0, changeY, 0, 0);
            mRel.requestLayout();
            startY = ev.getRawY();
            result = true;
        }
        return result;
    }

    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // canClick is false only while item 0 is the first visible row, so only then do
            // downward drags pull the overlay back down.
            if (firstVisibleItem == 0) {
                setCanClick(false);
            } else {
                setCanClick(true);
            }
        }
    };

    /**
     * The scroll listener overwrites this value on its next onScroll call.
     */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public boolean isCanClick() {
        return canClick;
    }

}
