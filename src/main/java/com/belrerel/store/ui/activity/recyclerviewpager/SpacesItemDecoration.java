/*
 * Adds spacing to a RecyclerView: each item gets mSpace below and half of mSpace at each side,
 * except no left gap at position 0 and no right gap at position mColumnCount - 1. Halving is
 * integer division, so a space of 15 gives 7 per side.
 */
package com.belrerel.store.ui.activity.recyclerviewpager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public  class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mColumnCount;

    public SpacesItemDecoration(int space,int columnCount) {
        mSpace = space;
        mColumnCount=columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;
        if(parent.getChildLayoutPosition(view)==(mColumnCount-1)){
            outRect.right = 0;
        }else{
            outRect.right = mSpace/2;
        }
        if(parent.getChildLayoutPosition(view)==0){
            outRect.left = 0;
        }else{
            outRect.left = mSpace/2;
        }
    }
}
