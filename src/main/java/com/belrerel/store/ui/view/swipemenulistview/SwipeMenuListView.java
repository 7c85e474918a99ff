/*
 * Wraps the caller's adapter so that each row is a SwipeRow: the original view plus a menu laid
 * out just off its right edge. dispatchTouchEvent records the pressed row on each ACTION_DOWN and
 * closes a menu left open on another row. Once a move is mainly horizontal, startSwipe takes the
 * gesture from the list, onTouchEvent slides the row by translationX, and on release it snaps open
 * or shut. touchRow, openRow and swiping are shared by all touch handlers.
 */
package com.belrerel.store.ui.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 左滑菜单列表：每行向左滑出由 SwipeMenuCreator 生成的菜单，松手时滑过菜单一半则展开，否则收回；
 * 点击菜单项通知 OnMenuItemClickListener 并收回菜单，点击其他行也会收回已展开的菜单
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;

    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;

    /**
     * Position of the current ACTION_DOWN; swipe distance and direction are measured from here.
     */
    private float downX, downY;

    /**
     * True from the moment a horizontal swipe starts until ACTION_UP or ACTION_CANCEL.
     */
    private boolean swiping = false;

    /**
     * 手指按下的行
     */
    private SwipeRow touchRow;

    /**
     * 菜单已展开的行
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list always sees MenuAdapter; getWrappedAdapter gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // pointToPosition returns -1 off any row, giving a negative index, and getChildAt
            // returns null for it, so touchRow becomes null and no swipe can start.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
            // Touching the open row itself keeps it open so it can be dragged or its menu clicked.
            if (openRow != null && openRow != touchRow) {
                openRow.setOffset(0);
                openRow = null;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the rest of the gesture away from the row's own child views.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // An open row drags from its open position: with a 200 px menu and the finger 50 px
            // right of downX, the offset becomes -150.
            float base = touchRow == openRow ? -touchRow.menuWidth() : 0;
            touchRow.setOffset(base + ev.getX() - downX);
            return true;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
            swiping = false;
            // With a 200 px menu the row opens only if it was released past -100.
            boolean open = touchRow.offset < -touchRow.menuWidth() / 2f;
            touchRow.setOffset(open ? -touchRow.menuWidth() : 0);
            openRow = open ? touchRow : null;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 横向移动超过 touchSlop 且大于纵向移动时开始左右滑动，并取消列表自身的按下/滚动处理
     */
    private boolean startSwipe(MotionEvent ev) {
        // Rows whose menu is 0 px wide never start a swipe.
        if (!swiping && touchRow != null && touchRow.menuWidth() > 0) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Needs more than touchSlop horizontally and more horizontal than vertical travel; a
            // right drag also qualifies but setOffset clamps it to 0.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                swiping = true;
                // Sending a copied ACTION_CANCEL to ListView's own handler ends its press
                // highlight and scroll tracking; the copy is recycled right after.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        // Stays true for later moves in the same gesture, so the swipe keeps the touch.
        return swiping;
    }

    /**
     * 一行：原有行视图在左，菜单紧接其右侧（屏幕外），左滑时两者一起平移
     */
    private class SwipeRow extends ViewGroup {

        private View content;

        private final LinearLayout menuView;

        private final SwipeMenu menu;

        /**
         * Adapter position last bound in getView; reported by menu clicks.
         */
        private int position;

        /**
         * Kept between -menuWidth() and 0; 0 is closed, -menuWidth() fully open.
         */
        private float offset = 0;

        SwipeRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // Builds one vertical cell per item, with icon above title, each as wide as item.width
            // and as tall as the row.
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.background);
                if (item.icon != 0) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(item.icon);
                    itemView.addView(icon);
                }
                if (item.title != null) {
                    TextView title = new TextView(getContext());
                    title.setText(item.title);
                    title.setTextSize(item.titleSize);
                    title.setTextColor(item.titleColor);
                    title.setGravity(Gravity.CENTER);
                    itemView.addView(title);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Clicking an item closes the menu before reporting it.
                        setOffset(0);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            // Content goes in at index 0 and the menu after it.
            setContent(content);
            addView(menuView);
        }

        void setContent(View view) {
            // Avoids remove/re-add when the inner adapter reused the same view.
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            // Index 0 keeps the content before the menu in child order.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.items) {
                width += item.width;
            }
            return width;
        }

        void setOffset(float value) {
            // E.g. with a 200 px menu, -260 becomes -200 and 30 becomes 0.
            offset = Math.max(-menuWidth(), Math.min(0, value));
            // Both views move together, so the menu slides in as the content slides out.
            content.setTranslationX(offset);
            menuView.setTranslationX(offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Content gets the full width and its natural height; the row height follows it.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // Menu starts at the row's right edge, so it is off screen until the row is translated
            // left.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * 包装调用方的适配器，把每行放进 SwipeRow
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // A recycled SwipeRow keeps the menu built for its view type; the inner adapter gets
            // the old content as convertView.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                row.setContent(adapter.getView(position, row.content, parent));
                // A recycled row may now show another item, so any open state is dropped and the
                // offset reset.
                if (row == openRow) {
                    openRow = null;
                }
                row.setOffset(0);
            } else {
                // New rows build their menu once here; with no creator the menu stays empty and
                // the row cannot swipe.
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(adapter.getView(position, null, parent), menu);
            }
            // Updated on every bind so menu clicks report the item now shown.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the inner adapter, so its change notifications reach the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
