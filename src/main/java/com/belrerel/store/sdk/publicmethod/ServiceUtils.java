/*
 * Static helpers used across the app for views and strings: short scale and fade animations,
 * dialing a number, rendering a view or a QR code to a bitmap, and loading images from a directory
 * stored in preferences. Other helpers convert dp to px, format or mask strings, and set view size
 * or margins. The ListView and GridView helpers add up the measured item heights and write the
 * total into the layout params, so the list shows at full height. Every method is stateless; the
 * only inputs besides the arguments are the shared preference "filePath" and the application
 * context.
 */
package com.belrerel.store.sdk.publicmethod;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.MyApplication;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.sdk.qrcode.encoding.EncodingHandler;
import com.google.zxing.WriterException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

/**
 * 服务方法专用
 */
@SuppressLint("NewApi")
public class ServiceUtils {
	/**
	 * @param view	控制实现缩放变换的实例
	 * @param f		缩放倍数
	 * 
	 * 缩放与恢复 
	 */
	public static void ButtonClickZoomInAnimation(final View view, float f){
		// Both axes animate from f back to 1 over 200 ms, so a value above 1 gives a brief
		// enlarge-then-settle press effect.
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator xScaleUp = ObjectAnimator.ofFloat(view, "scaleX", f,1f);
		ObjectAnimator yAlphaUp = ObjectAnimator.ofFloat(view, "scaleY", f,1f);
		animSet.playTogether(xScaleUp,yAlphaUp);
		animSet.setDuration(200).start();
	}

	public static void CallPhone(Context context,String  phoneNo){
		if (phoneNo != null && !phoneNo.equals("")) {
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent phone = new Intent(Intent.ACTION_DIAL,Uri.parse( "tel:" + phoneNo));
				context.startActivity(phone);
			} catch (Exception e) {
				// A failure, such as no activity to handle the intent, is only printed and the
				// method returns silently.
				e.printStackTrace();
			}
		}
	}

	/**
	 *@category 把当前视图转化为bitmap
	*/
	public static Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = null;
		if (view != null) {
			view.setDrawingCacheEnabled(true);
			// UNSPECIFIED specs let the view take its natural size, and the layout call then gives
			// it those bounds so the drawing cache has a non-zero size.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			// The returned bitmap is the view's own drawing cache, and caching is left enabled.
			bitmap = view.getDrawingCache();
		}
		return bitmap;
	}

	/**
	 * 生成二维码，QRCode
	 */
	public static void createImage(Context context,ImageView imageQRcode,String text) {
        if (text == null || text.equals("")) {
            Toast.makeText(context, "Text can not be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
			//生成二维码
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(text, 600);
			//把二维码设置到图片中
			imageQRcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
    }

    /**
     * 生成二维码，QRCode
     */
    public static void createImage(Context context,ImageView imageQRcode,String text,int size) {
        // Sizes of 50 or less are rejected here too, with the same toast as empty text.
        if (text == null || text.equals("") || size <= 50) {
            Toast.makeText(context, "Text can not be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            //生成二维码
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(text, size);
            //把二维码设置到图片中
            imageQRcode.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
	/**
	 * 设置字体左浮动图标用户兼容的方法
	 * @param id	文本控件
	 * @param context 上下文
	 * @param res	图片资源
	 * @param bitmap 位图，为空时使用图片资源
	 */
	public static void setDrawable (TextView id,  Context context, int res, Bitmap bitmap) {
		android.graphics.drawable.Drawable drawable = null;
		if(bitmap != null && !bitmap.equals("")){
			drawable = new BitmapDrawable(context.getResources(),bitmap);
		} else {
			drawable = context.getResources().getDrawable(res);
		}
		// setCompoundDrawables uses the drawable's existing bounds, so they must be set first or
		// nothing is drawn; only the left slot is filled.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		id.setCompoundDrawables(drawable, null, null, null);
	}
	/**
	 * @param string	处理空
	 * @return
	 */
	public static String filtNull(String string) {
		if (string == null) {
			return "";
		} else {
			return string;
		}
	}
	/**
	 * @param id	处理空
	 * @param string
	 */
	public static void filtNull(TextView id, String string) {
		// A null string shows as empty text.
		if (string != null) {
			id.setText(string);
		} else {
			id.setText(filtNull(string));
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context mContext) {
		// Values come from the current resources, so width and height swap when the orientation
		// changes.
		DisplayMetrics dm2 = mContext.getResources().getDisplayMetrics();
		return dm2.widthPixels;
	}
	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context mContext) {
		DisplayMetrics dm2 = mContext.getResources().getDisplayMetrics();
		return dm2.heightPixels;
	} 

	public static Bitmap createViewBitmap(View v) {
		Bitmap bitmap = null;
		if (v != null) {
			// Uses the view's current laid-out size; before layout that size is 0, for which
			// Bitmap.createBitmap throws.
			bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 用left除以right并取整，right无效时返回0
	 */
	public static  int interceptCharacter(int left,String  right){
		try {
			if (right != null && right.length() != 0 && !right.equals("0") && Float.parseFloat(right) >0) {
				// Truncates toward zero; e.g. left=10, right="4" gives 10/4.0=2.5, so 2. A non-numeric
				// right, zero or negative values return 0.
				return (int)(left / Float.parseFloat(right));
			} else {
				return 0;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float pxValue) {
		// The argument is treated as dp, and adding 0.5 rounds to nearest; e.g. 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	/**
	 * dp转化成px
	 */
	public static float dp2px(Context context, float dip) {
		// Unlike dip2px, this result is not rounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * 取小数点后两位
	 */
	public static String floatTakeDecimal(float factory,int i) {
		String data=null;
		// i is meant to be the integer part of factory, so n is the fraction in hundredths; e.g.
		// factory 2.5 and i 2 give 250 - 200 = 50, so "50", and 2.05 gives 5, padded to "05"; zero
		// or a negative n gives "00".
		int n=Math.round(factory * 100) - i * 100;
		if (n >= 10) {
			data= String.valueOf(n);
		} else if (n >0 ) {
			data="0"+ String.valueOf(n);
		} else {
			data="00";
		}
		return data;
	}
  
	/**
	 * 设置View 高度
	 */
	public static void setHeight(View view,int height){
		// Only views whose params are MarginLayoutParams change; any other view is silently left
		// alone.
		if (view.getLayoutParams() instanceof MarginLayoutParams) {  
			((MarginLayoutParams) view.getLayoutParams()).height = height;
			view.requestLayout();
		}
	}
	
	/**
	 * 设置View 宽高
	 */
	public static void setHeightAndWidth(View view,int height,int width){
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			((MarginLayoutParams) view.getLayoutParams()).height = height;
			((MarginLayoutParams) view.getLayoutParams()).width = width;
			view.requestLayout();
		}
	}
	
	/**
	 * 设置View 边距
	 */
	public static void setMargins(View view, int left, int top,int right, int bottom) {
		if (view.getLayoutParams() instanceof MarginLayoutParams) {
			((MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/**
	 * 从sdcard加载背景图片
	 */
	public static boolean setSDCardBitmap(View view, String url, Context context) {
        // The file is looked up as url inside the directory saved under the "filePath" preference.
        final String filePath = PreferenceHelper.getMyPreference().getSetting().getString("filePath", "");
		boolean isTrue = true;
		Bitmap bitmap;
		if (url != null && !url.equals("") && filePath != null && !filePath.equals("")) {
			File myCaptureFile = new File(filePath,url);
			if (myCaptureFile != null && myCaptureFile.exists()) {
				bitmap = BitmapFactory.decodeFile(myCaptureFile.toString());
				if (view != null && bitmap != null) {
					view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
					isTrue = false;
				}
			}
		}
		// The result is inverted: true means nothing was set, e.g. a missing file, an undecodable
		// image, or an empty url or directory.
		return isTrue;
	}
	
	/**
	 * 从sdcard加载图片
	 */
	public static boolean setSDCardBitmap(ImageView view, String url,ScaleType type, Context context) {
        final String filePath = PreferenceHelper.getMyPreference().getSetting().getString("filePath", "");
		boolean isTrue = true;
		Bitmap bitmap;
		if (url != null && !url.equals("") && filePath != null && !filePath.equals("")) {
			File myCaptureFile = new File(filePath,url);
			if (myCaptureFile != null && myCaptureFile.exists()) {
				bitmap = BitmapFactory.decodeFile(myCaptureFile.toString());
				if (view != null && bitmap != null) {
					view.setImageBitmap(bitmap);
					view.setScaleType(type);
					isTrue = false;
				}
			}
		}
		return isTrue;
	}

	/**
	 *  分割字符串，例
	 *  organization_id：1,2,3,4,5,6
	 *  array[0]=1,
	 *  array[1]=2,
	 * 	array[2]=3,
	 * 	array[3]=4,
	 * 	array[4]=5,
	 * 	array[5]=6,
	 */
	public static String[] stringSplit(String string,String regular) {
		String[] array = null;
		try {
			// regular is a regex, as String.split takes; empty or null input returns null, and any
			// exception, such as a bad pattern, also leaves null.
			if (string != null && !string.equals("") && regular != null && !regular.equals("")) {
					array = string.split(regular);
			}
		} catch(Exception e) {
		
		}
		return array;
	}


	/**
	 * @category 根据总数不同隐藏/显示部分字符串
	 */
	public static String dosubtext(String data) {
		// Keeps the first 3 and last 4 characters; e.g. "abcdefghij" becomes "abc****ghij", while
		// 7 or fewer characters are returned as given.
		if (data != null && !data.equals("") && data.length() > 7) {
			String text = data.substring(0, 3) + "****"
					+ data.substring(data.length() - 4, data.length());
			return text;
		} else {
			return data;
		}
	}
	
	/**
	 *@category 隐藏字符串中间部分数据，例：a***z
	 */
	public static String hiddenCharacters(String data) {
		if (data != null && !data.equals("")) {
			// A single character gets the mask appended ("a" to "a***"); longer strings keep only
			// the first and last, e.g. "hello" to "h***o".
			if (data.length() < 2) {
				data = data + "***";
			} else {
				data = data.charAt(0) + "***" + data.charAt(data.length() - 1);
			}
		}
		return data;
	}
	
	/**
	 * 根据gridview个数计算高度
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView,int i) {
		// 获取gridview的adapter
		if (gridView == null) {
			return;
		}
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// i is the column count and must be positive: the loop measures only the first item of
		// each row, e.g. 7 items and i 3 measure positions 0, 3 and 6.
		for (int j = 0; j < listAdapter.getCount(); j += i) {
			// 获取每一行第一个item
			View listItem = listAdapter.getView(j, null, gridView);
			// 获取item的高度和
			if (listItem != null) {
				if (listItem instanceof LinearLayout) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				} else {
					try {
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					} catch (NullPointerException e) {
						// If measuring throws, the item is counted as 80 dp.
						totalHeight += dip2px(MyApplication.getContext(), 80);
					}
				}
			}
		}

		// 获取gridview的布局参数
		ViewGroup.LayoutParams params = gridView.getLayoutParams();

		// 设置高度
		int mySize = 0;
		// Rows are the ceiling of count / i, and vertical spacing is added between rows only, e.g.
		// 3 rows add 2 spacings.
		if (listAdapter.getCount() % i == 0) {
			mySize = listAdapter.getCount() / i;
		} else {
			mySize = listAdapter.getCount() / i + 1;
		}
		params.height = (totalHeight + (gridView.getVerticalSpacing() * (mySize - 1)));
		// 设置参数
		gridView.setLayoutParams(params);
	}
	
	/**
	 * 根据ListView成员个数动态计算它的总长度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		if ( listView == null ) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if ( listAdapter == null ) {
			return;
		}

		int totalHeight = 0;
		// measure(0, 0) passes UNSPECIFIED for both sides, so each item reports its natural
		// height.
		for ( int i = 0; i<listAdapter.getCount(); i++ ) {
			// 获取listview的每一个item
			View listItem = listAdapter.getView( i, null, listView );
			if ( listItem != null ) {
				if (listItem instanceof LinearLayout) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				} else {
					try {
						// 获取item的高度和
						listItem.measure( 0, 0 );
						totalHeight += listItem.getMeasuredHeight();
					} catch (NullPointerException e) {
						totalHeight += dip2px(MyApplication.getContext(), 80);
					}
				}
			}
		}

		// 获取listview的布局参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 设置高度
		params.height = (totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)));
		// 设置参数
		listView.setLayoutParams( params );
	}
	
	public static void setAnimatorSetHide(final View view, int i) {
		// Fades alpha from 1 to 0 over i milliseconds, then sets the view GONE so it stops taking
		// up layout space.
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator xAlphaUp = ObjectAnimator.ofFloat(view, "alpha", 1f,0f);
		animSet.playTogether(xAlphaUp);
		animSet.setDuration(i*1).start();
		animSet.addListener (new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}
	
	public static void setAnimatorSetShow(final View view, int i) {
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator xAlphaUp = ObjectAnimator.ofFloat(view, "alpha", 0f,1f);
		// The view is made visible before the fade starts, so the fade from 0 to 1 can be seen.
		view.setVisibility(View.VISIBLE);
		animSet.playTogether(xAlphaUp);
		animSet.setDuration(i*1).start();
		animSet.addListener (new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}
	
	/**
	 * 去除空白和符号，并截取前i位输出
	 */
	public static String getStringRemoveSymbols(String letter, int i) {
		// A null letter throws here; \s already covers \n, \r and \t, so the later replaces find
		// nothing left to remove.
		String string = letter.trim();
		string = string.replaceAll("\\s","");
		string = string.replaceAll("\n","");
		string = string.replaceAll("\r","");
		string = string.replaceAll("\t","");
		string = string.replaceAll("\\/","");
		string = string.replaceAll("\\@","");
		string = string.replaceAll("\\&","");
		string = string.replaceAll("\\%","");
		string = string.replaceAll("\\*","");
		string = string.replaceAll("\\^","");
		string = string.replaceAll("\\$","");
		string = string.replaceAll("\\#","");
		string = string.replaceAll("\\!","");
		string = string.replaceAll("\\(","");
		string = string.replaceAll("\\)","");
		// The result is cut to i characters; e.g. "a/b c" and 2 become "abc", then "ab".
		if (string.length() >= i) {
			return string.substring(0, i);
		} else {
			return string;
		}
	}




}
