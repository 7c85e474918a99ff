/*
 * Callback for a VScrollView's scroll change, with the new x/y offsets and then the old ones.
 */
package com.belrerel.store.interfaces;

import com.belrerel.store.ui.view.VScrollView;

public interface VScrollViewListener{
    public abstract void onScrollChanged(VScrollView scrollView,
                                        int x, int y, int oldx, int oldy);
}
