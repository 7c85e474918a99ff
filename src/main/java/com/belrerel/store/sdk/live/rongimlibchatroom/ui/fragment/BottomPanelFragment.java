/*
 * Bottom bar of the live room that switches between a button row and the chat input panel. Tapping
 * the input button hides the buttons, shows the panel, focuses its text field and opens the soft
 * keyboard. onBackAction reverses this, hiding the keyboard first, and reports whether it used the
 * back press. Send events reach the host through setInputPanelListener, which needs the panel
 * inflated in onCreateView. The lifecycle overrides only call super and forward the event to
 * VdsAgent.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.belrerel.store.sdk.live.rongimlibchatroom.ui.widget.InputPanel;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 直播间底部栏：按钮栏（输入、关闭聊天、分享、购物、礼物）和聊天输入框，点输入按钮切到输入框
 */
public class BottomPanelFragment extends Fragment {
    private View buttonPanel;
    private InputPanel inputPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_bottom_panel, container, false);
        buttonPanel = view.findViewById(R.id.live_button_panel);
        inputPanel = (InputPanel) view.findViewById(R.id.live_input_panel);
        view.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to VdsAgent before the click is handled.
                VdsAgent.onClick(this, v);
                buttonPanel.setVisibility(View.GONE);
                inputPanel.setVisibility(View.VISIBLE);
                View editor = inputPanel.findViewById(R.id.live_input_edit);
                // The keyboard is requested for this editor, so the editor is given focus first.
                editor.requestFocus();
                getInputManager().showSoftInput(editor, 0);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * inputPanel is assigned only in onCreateView, so this must be called after the view is
     * created or it throws a NullPointerException.
     */
    public void setInputPanelListener(InputPanel.InputPanelListener listener) {
        inputPanel.setPanelListener(listener);
    }

    /**
     * 输入框打开时收起它回到按钮栏，返回 true；否则不处理，返回 false
     */
    public boolean onBackAction() {
        // Returning false leaves the back press to the caller, for example to close the screen.
        if (inputPanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The window token is read while the panel is still shown, and the keyboard is hidden
        // before the panel is hidden.
        getInputManager().hideSoftInputFromWindow(inputPanel.getWindowToken(), 0);
        inputPanel.setVisibility(View.GONE);
        buttonPanel.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Uses getActivity(), so it works only while the fragment is attached.
     */
    private InputMethodManager getInputManager() {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
