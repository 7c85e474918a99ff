/*
 * Shows a search screen that records and displays the user's past search words and opens the goods
 * list for a chosen word. onStart reloads the history each time the screen becomes visible: it
 * reads a JSON string list from the "search" preference into search_list and adds one clickable
 * word view per entry to the history layout. Submitting a word or tapping a history word starts
 * CommonGoodsListActivity with that word and closes this screen. A new typed word is put at the
 * front of search_list and the whole list is written back to the preference. The clear icon wipes
 * both the stored history and the in-memory list.
 */
package com.belrerel.store.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.VScrollViewListener;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.VScrollView;
import com.belrerel.store1318.R;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{

	
	private VScrollView scrollview;
	private ImageView the_empty;
	private FlowLayout hot_search_flowlayout,historical_search_flowlayout;
	private EditText search_edit;
	private ImageView clean_word;
	private TextView search_btn;
	private RelativeLayout left_return_btn;
	
	/**
	 * In-memory copy of the stored history, most recent first. onStart refills it, and the search
	 * button and clear icon keep it in step with the "search" preference.
	 */
	private List<String> search_list=new ArrayList<>();//搜索列表
	
	private void initview(){
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		search_edit = (EditText)findViewById(R.id.search_edit);
		search_btn = (TextView)findViewById(R.id.search_btn);
		clean_word = (ImageView)findViewById(R.id.clean_word);
		the_empty = (ImageView)findViewById(R.id.the_empty);
		scrollview = (VScrollView)findViewById(R.id.scrollview);
		hot_search_flowlayout = (FlowLayout)findViewById(R.id.hot_search_flowlayout);
		historical_search_flowlayout = (FlowLayout)findViewById(R.id.historical_search_flowlayout);

		// The clear-history icon stays hidden until onStart finds a non-empty stored history.
		the_empty.setVisibility(View.GONE);
		// Any scroll of the page hides the soft keyboard, so the keyboard does not cover the
		// history while the user browses it.
		scrollview.setScrollViewListener(new VScrollViewListener() {
			@Override
			public void onScrollChanged(VScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				//滚动时收起软键盘
				InputMethodManager imm =  (InputMethodManager)scrollView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(scrollView.getApplicationWindowToken(), 0);
			}
		});
		// The watcher only logs. Typing does not filter or search anything.
		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("TextWatcher", "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("TextWatcher", "beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("TextWatcher", "afterTextChanged");
			}
		});
		left_return_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		clean_word.setOnClickListener(this);
		the_empty.setOnClickListener(this);
		
	}
	/**
	 * 设置搜索历史记录列表
	 */
	private void setSearchAdapter(List<String> list, FlowLayout fb) {
		// Inflates one item view per word into the given layout, in list order, so the most recent
		// word appears first. Each view gets its own listener bound to its word.
		LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < list.size(); i++) {  
        	View convertView =inflater.inflate(R.layout.search_item_layout, fb, false);
        	TextView select_text = (TextView)convertView.findViewById(R.id.select_text);
        	final String word= list.get(i);
        	select_text.setText(word);
        	select_text.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		@Instrumented
        		public void onClick(View v) {
        			VdsAgent.onClick(this, v);
        			ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);//按钮点击效果
    				// A null or empty stored entry does nothing when tapped.
    				if(word==null||word.equals("")){
    					return;
    				}
    				// A history tap is not re-saved to history. It starts the same list screen
    				// with the same extras as the search button, then finishes.
    				search_edit.setText(""+word);
    				Intent i=new Intent(SearchActivity.this, CommonGoodsListActivity.class);//跳转到查询页面
    				i.putExtra("search_wrod",word);
    				i.putExtra("from","3");
    				startActivity(i);
    				finish();
        		}
        	});
        	fb.addView(convertView);
        }  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);//沉浸式状态栏
		initview();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);//按钮点击效果
			finish();
			break;
		case R.id.search_btn:
			ServiceUtils.ButtonClickZoomInAnimation(search_btn, 0.75f);//按钮点击效果
			// Leading and trailing spaces are trimmed, so input made only of spaces counts as
			// empty and shows the prompt toast instead of searching.
			String search_word=search_edit.getText().toString().trim();
			if(search_word.length()==0){
				Toast toast = Toast.makeText(this, getResources().getString(R.string.please_enter), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				return;
			}
			// With no history yet, the word becomes the only entry and is saved at once.
			if(search_list==null||search_list.size()==0){
				search_list.add(search_word);
				//存储
				String jsonString=JsonHelper.toJson(search_list);
				PreferenceHelper.getMyPreference().getEditor().putString("search",jsonString).commit();//只存储在本地
			}else{//新词插到最前面，已有的词不重复保存
				// Example: history ["a","b"] and word "c" gives limit 2; no entry matches, so at
				// i=1 newlist is ["c","a","b"]. For word "a", i=0 matches and the loop breaks, so
				// nothing is rewritten and "a" keeps its place. The list has no size cap.
				int limit=search_list.size();
				List<String> newlist=new ArrayList<String>();
				for(int i=0;i<limit;i++){
					if(search_list.get(i).equals(search_word)){
						break;
					}
					// Reached only when the last entry has been checked without a match, which
					// means the word is new.
					if(i==limit-1){
						for (int k = 0; k < limit+1; k++) {
							if(k==0){
								newlist.add(search_word);
							}else{
								newlist.add(search_list.get(k-1));
							}
						}
						if(search_list!=null){
							// The list is emptied and refilled in place with the new order, then
							// serialized as a whole.
							search_list.removeAll(search_list);
						}
						search_list.addAll(newlist);
						//存储
						String jsonString=JsonHelper.toJson(search_list);
						PreferenceHelper.getMyPreference().getEditor().putString("search",jsonString).commit();//只存储在本地
					}
				}
				
			}
			// The search still goes ahead whether or not the history changed.
			Intent i=new Intent(this, CommonGoodsListActivity.class);//跳转到查询页面
			i.putExtra("search_wrod",search_word);
			i.putExtra("from","3");
			startActivity(i);
			finish();
			break;
		case R.id.clean_word:
			ServiceUtils.ButtonClickZoomInAnimation(clean_word, 0.75f);//按钮点击效果
			search_edit.setText("");
			break;
		case R.id.the_empty:
			ServiceUtils.ButtonClickZoomInAnimation(the_empty, 0.75f);//按钮点击效果
			// The stored value is set to an empty string, which onStart treats as no history.
			PreferenceHelper.getMyPreference().getEditor().putString("search","").commit();//清空本地搜索记录
			if(search_list!=null) search_list.removeAll(search_list);
			the_empty.setVisibility(View.GONE);
			// The history views stay as children but are hidden. The next onStart removes them
			// before reading the preference again.
			historical_search_flowlayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The branch is empty, so a back press takes the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The list and the views are reset first, so returning to this screen does not add the
		// same words twice.
		if(search_list!=null){
			search_list.removeAll(search_list);
		}
		historical_search_flowlayout.removeAllViews();
		//读取搜索历史
		String jsonString=PreferenceHelper.getMyPreference().getSetting().getString("search", "");
		// With nothing stored, the method returns early and the clear icon and history layout keep
		// their current visibility.
		if(jsonString.equals("")||jsonString.length()==0) return;
		the_empty.setVisibility(View.VISIBLE);
		historical_search_flowlayout.setVisibility(View.VISIBLE);
		//解析
		search_list=JsonHelper.fromJson(jsonString,new TypeToken<List<String>>(){});
		String[] resultsStr = new String[search_list.size()];
		search_list.toArray(resultsStr);
		if(search_list!=null&&search_list.size()!=0){
			setSearchAdapter(search_list, historical_search_flowlayout);
		}
		
	}
}
