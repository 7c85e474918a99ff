/*
 * Shows one drawable, chosen by the id that newInstance stores in the arguments, as an image
 * filling the fragment.
 */
package com.belrerel.store.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GuideFragment extends BaseFragment {

	/**
	 * 图片资源Id
	 */
	private int imageId;

	public static GuideFragment newInstance(int imageId) {
		GuideFragment fragment=new GuideFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("imageId",imageId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			// Without arguments imageId stays 0.
			imageId=getArguments().getInt("imageId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView=new ImageView(getActivity());
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// CENTER_CROP fills the whole view and trims the image edges instead of leaving empty
		// bars.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(imageId);
		imageView.setLayoutParams(params);
		return imageView;
	}

	@Override
	protected void lazyLoad() {

	}
}
