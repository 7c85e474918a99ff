/*
 * Builds a news section from a JSON string passed in the arguments. `onCreateView` parses it into
 * a map, and `setUpdataUI` draws a title bar unless in platform mode. `setUpdataUI2` then finds
 * the "next" entry with mid 56 and inflates a tab strip and ViewPager from its "ncateList".
 * `showToolsView` fills `catalogs` with tab titles before `initPager` attaches the adapter, and
 * each page is a NewsTypeFragment keyed by that category's "ncid". `onResume` colours the status
 * bar, selects the tab named by a stored jump id and then clears that id, so each jump is applied
 * once.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.view.ColumnViewNoData;
import com.belrerel.store.ui.view.ColumnViewTitleBar;
import com.belrerel.store.ui.view.tablayout.CategoryTabStrip;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FragmentNews extends BaseFragment {
    
    private Context context;
    
    private ViewPager viewpager;
    
    private LinearLayout news_title_layout;
    
    private CategoryTabStrip news_strip;
    
    private NewsPagerAdapter shopAdapter;
    
    private View view_home_page, view_style_lay;
    
    // 定义标题
    private final List<String> catalogs = new ArrayList<String>();
    
    private LinearLayout home_page_title;
    
    private RelativeLayout view_style_layout;
    
    private LayoutInflater inflater;
    
    private String resultString = "";
    
    private LinkedHashTreeMap<String, Object> dataLIST = null;
    
    private ArrayList<LinkedHashTreeMap<String, Object>> nextLIST = null;
    
    private ArrayList<LinkedHashTreeMap<String, Object>> newsDataLIST = null;
    
    /**
     * Defaults to 57 and is overwritten by the nested entry's mid in `setUpdataUI2`.
     */
    private int stylePosition = 57;
    
    /**
     * Read from preferences in `onCreateView`; it picks white or the main tone for the title
     * background and the status bar.
     */
    private boolean homeShop = false;
    
    /**
     * In platform mode the title bar is hidden and `onResume` leaves the status bar colour alone.
     */
    private boolean platform = false;
    
    /**
     * Must run after `catalogs` is filled, because the adapter's page count is `catalogs.size()`.
     */
    private void initPager(){
        // The pager adapter uses this fragment's child fragment manager.
        shopAdapter = new NewsPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(shopAdapter);
        news_strip.setViewPager(viewpager);
        news_strip.setLineColors(3, 4);
        
    }
    
    /**
     * Set only from a non-empty "groupid" argument; the code shown never reads it afterwards.
     */
    private String groupid = "";
    
    /**
     * The JSON section description travels under "index" and is parsed in `onCreateView`.
     */
    public static FragmentNews newInstance(String resultString){
        FragmentNews newFragment = new FragmentNews();
        Bundle bundle = new Bundle();
        bundle.putString("index", resultString);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    /**
     * Same as `newInstance`, plus the group id and the platform flag that `onCreate` reads back.
     */
    public static FragmentNews newInstancePlatform(String resultString,boolean platform,String groupid){
        FragmentNews newFragment = new FragmentNews();
        Bundle bundle = new Bundle();
        bundle.putString("index", resultString);
        bundle.putString("groupid", groupid);
        bundle.putBoolean("platform", platform);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    /*
     * 设置dataLIST对应的UI
     */
    @SuppressWarnings("unchecked")
    private void setUpdataUI(LinkedHashTreeMap<String, Object> dataLIST1){
        
        // A null or empty map renders nothing, leaving both containers as they were inflated.
        if (dataLIST1 != null && !dataLIST1.equals("") && dataLIST1.size() != 0) {
            home_page_title.removeAllViews();
            
            LinkedHashTreeMap<String, Object> titleMap = null;
            // The "title" value is cast to a map; a value of another type would throw
            // ClassCastException.
            if (dataLIST1.get("title") != null && !dataLIST1.get("title").equals("")) {
                titleMap = (LinkedHashTreeMap<String, Object>) dataLIST1.get("title");
            }
            
            String msg = "";
            if (dataLIST1.get("mname") != null && !dataLIST1.get("mname").equals("")) {
                msg = dataLIST1.get("mname").toString();
            }
            
            String mid = "";
            if (dataLIST1.get("mid") != null && !dataLIST1.get("mid").equals("")) {
                mid = dataLIST1.get("mid").toString();
            }
            if (platform) {
                home_page_title.setVisibility(View.GONE);
                
            } else {
                // 添加标题栏
                int mids = (int) Float.parseFloat(mid);
                ColumnViewTitleBar titleBar = new ColumnViewTitleBar(context, null);
                titleBar.setPosition(titleMap, msg, mids, homeShop, false);
                home_page_title.addView(titleBar);
            }
            
            // Cleared first so that repeated calls replace the style content instead of stacking
            // it.
            view_style_layout.removeAllViews();
            if (dataLIST1.get("next") != null && !dataLIST1.get("next").equals("")) {
                nextLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) dataLIST1.get("next");
                
                setUpdataUI2(nextLIST);
                
            } else {
                
                // With no "next" data, a centred no-data view fills the style area.
                ColumnViewNoData columnViewNoData = new ColumnViewNoData(context, null);
                columnViewNoData.setPosition(null);
                view_style_layout.addView(columnViewNoData);
                view_style_layout.setGravity(Gravity.CENTER);
            }
        }
        
    }
    
    /*
     * 设置nextLIST对应的UI
     */
    
    @SuppressWarnings("unchecked")
    private void setUpdataUI2(ArrayList<LinkedHashTreeMap<String, Object>> nextLIST1){
        // Scans for the first entry whose mid is 56. The break at the end of that match stops the
        // scan even when its nested map is missing or empty.
        if (nextLIST1 != null && !nextLIST1.equals("") && nextLIST1.size() != 0) {
            
            for (int i = 0; i < nextLIST1.size(); i++) {
                if (nextLIST1.get(i) != null
                        && nextLIST1.get(i).get("mid") != null
                        && !nextLIST1.get(i).get("mid").equals("")
                        && ((int) Float.parseFloat(nextLIST1.get(i).get("mid").toString())) == 56) {
                    if (nextLIST1.get(i).get("next") != null && !nextLIST1.get(i).get("next").equals("")) {
                        // Here "next" is a single map, unlike the list under the top-level "next".
                        LinkedHashTreeMap<String, Object> linkedHashTreeMap = (LinkedHashTreeMap<String, Object>) nextLIST1.get(i).get("next");
                        if (linkedHashTreeMap != null && !linkedHashTreeMap.equals("") && linkedHashTreeMap.size() != 0) {
                            
                            inflater = ((Activity) context).getLayoutInflater();
                            
                            if (linkedHashTreeMap.get("mid") != null && !linkedHashTreeMap.get("mid").equals("")) {
                                stylePosition = (int) Float.parseFloat(linkedHashTreeMap.get("mid").toString());
                                
                            }
                            if (stylePosition == 57) {
                            }
                            // The tab strip, title row and pager all come from this inflated
                            // layout; `showToolsView` and `onResume` use them afterwards.
                            view_style_lay = inflater.inflate(R.layout.home_page_news_style_lay, null);
                            
                            news_title_layout = (LinearLayout) view_style_lay.findViewById(R.id.news_title_layout);
                            news_strip = (CategoryTabStrip) view_style_lay.findViewById(R.id.news_strip);
                            viewpager = (ViewPager) view_style_lay.findViewById(R.id.news_pager);
                            
                            view_style_layout.addView(view_style_lay);
                            // If "ncateList" is absent, `newsDataLIST` keeps any earlier value.
                            if (linkedHashTreeMap.get("ncateList") != null && !linkedHashTreeMap.get("ncateList").equals("")) {
                                newsDataLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) linkedHashTreeMap.get("ncateList");
                            }
                            
                            // Runs after the views above are found, because it toggles
                            // `news_title_layout` and builds the pager.
                            showToolsView();
                            
                            break;
                        }
                    }
                    break;
                }
            }
        } else {
            
            // An empty or null list also shows the centred no-data view.
            ColumnViewNoData columnViewNoData = new ColumnViewNoData(context, null);
            columnViewNoData.setPosition(null);
            view_style_layout.addView(columnViewNoData);
            view_style_layout.setGravity(Gravity.CENTER);
            
        }
    }
    
    /**
     * With three categories this makes three tabs with the strip row visible; with one category
     * the page shows without the strip row; with none, nothing is built.
     */
    private void showToolsView(){
        
        if (newsDataLIST != null && newsDataLIST.size() != 0) {
            
            if (newsDataLIST.size() > 1) {
                news_title_layout.setVisibility(View.VISIBLE);
            } else {
                news_title_layout.setVisibility(View.GONE);
            }
            
            // Cleared so that a rebuild does not duplicate titles; a missing "classify" gives an
            // empty tab title, keeping `catalogs` index-aligned with `newsDataLIST`.
            catalogs.clear();
            for (int i = 0; i < newsDataLIST.size(); i++) {
                String classify = "";
                if (newsDataLIST.get(i).get("classify") != null && !newsDataLIST.get(i).get("classify").equals("")) {
                    classify = newsDataLIST.get(i).get("classify").toString();
                }
                catalogs.add(classify);
            }
            
            initPager();
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            resultString = bundle.getString("index");
            // An empty or missing group id leaves the field at its empty default.
            if (bundle.getString("groupid") != null && !bundle.getString("groupid").equals("")) {
                groupid = bundle.getString("groupid");
            }
            // Defaults to false when the argument was never set, as with `newInstance`.
            platform = bundle.getBoolean("platform", false);
        }
        
    }
    
    @Override
    protected void lazyLoad(){
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        
        // The string is null when the bundle lacked "index", and the check skips parsing then; an
        // empty parse result keeps the previous map.
        if (resultString != null && !resultString.equals("")) {
            LinkedHashTreeMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<LinkedHashTreeMap<String, Object>>() {
                    });
            if (map != null && !map.equals("") && map.size() != 0) {
                // The previous map object is emptied before the field is pointed at the new one.
                if (dataLIST != null) {
                    dataLIST.clear();
                }
                dataLIST = map;
            }
        }
        
        homeShop = PreferenceHelper.getMyPreference().getSetting().getBoolean("HomeShopActivity", false);
        
        view_home_page = inflater.inflate(R.layout.home_page_category_lay, null);
        
        home_page_title = (LinearLayout) view_home_page.findViewById(R.id.home_page_title);
        view_style_layout = (RelativeLayout) view_home_page.findViewById(R.id.view_style_layout);
        
        if (homeShop) {
            home_page_title.setBackgroundColor(Database.colorvalue_white);
        } else {
            home_page_title.setBackgroundColor(Database.colorvalue_default_maintone);
        }
        
        // Runs after the two containers are found, since it adds views to both.
        setUpdataUI(dataLIST);
        
        return view_home_page;
    }
    
    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
        this.context = getActivity();
    }
    
    @Override
    public void onStart(){
        super.onStart();
        
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        /*——————设置导航栏颜色——————*/
        if (!platform) {
            if (homeShop) {
                ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
            } else {
                ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_default_maintone);
            }
        }
        
        // The stored id is compared with each category's "ncid" as a string; `news_strip` is null
        // unless the mid 56 section was built.
        String Jump_Ncid = PreferenceHelper.getMyPreference().getSetting().getString("Jump_News_Ncid", "");
        if (newsDataLIST != null && newsDataLIST.size() != 0 && Jump_Ncid != null && !Jump_Ncid.equals("")) {
            for (int i = 0; i < newsDataLIST.size(); i++) {
                if (newsDataLIST.get(i).get("ncid") != null && !newsDataLIST.get(i).get("ncid").equals("")
                        && Jump_Ncid.equals(newsDataLIST.get(i).get("ncid").toString()) && news_strip != null) {
                    news_strip.setSelectedViewPager(i);
                    break;
                }
            }
        }
        // Cleared even when nothing matched, so a stale id is not applied on the next resume.
        PreferenceHelper.getMyPreference().getEditor().putString("Jump_News_Ncid", "").commit();
        
    }
    
    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }
    
    @Override
    public void onPause(){
        super.onPause();
    }
    
    private class NewsPagerAdapter extends FragmentPagerAdapter {
        
        public NewsPagerAdapter(FragmentManager fm){
            super(fm);
        }
        
        @Override
        public int getCount(){
            // Matches `newsDataLIST` in length, since `showToolsView` adds one title per category.
            return catalogs.size();
        }
        
        @Override
        public Fragment getItem(int posotion){
            
            String mid = "";
            // The page fragment is keyed by the category's "ncid", or by an empty string when it
            // is missing.
            if (newsDataLIST != null && newsDataLIST.size() != 0 && newsDataLIST.get(posotion).get("ncid") != null
                    && !newsDataLIST.get(posotion).get("ncid").equals("")) {
                mid = newsDataLIST.get(posotion).get("ncid").toString();
            }
            
            return NewsTypeFragment.newInstance(mid);
        }
        
        @Override
        public int getItemPosition(Object object){
            // Makes the ViewPager treat every page as changed when the data changes, so pages are
            // rebuilt rather than kept.
            return POSITION_NONE;
        }
        
        @Override
        public CharSequence getPageTitle(int posotion){
            return catalogs.get(posotion);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container,int position){
            
            String mid = "";
            if (newsDataLIST != null && newsDataLIST.size() != 0 && newsDataLIST.get(position).get("ncid") != null
                    && !newsDataLIST.get(position).get("ncid").equals("")) {
                mid = newsDataLIST.get(position).get("ncid").toString();
            }
            
            // FragmentPagerAdapter can return a fragment it created earlier instead of calling
            // `getItem`, so the current ncid is pushed into it through `updateArguments`.
            NewsTypeFragment fragment = (NewsTypeFragment) super.instantiateItem(container, position);
            
            fragment.updateArguments(mid);
            return fragment;
        }
        
    }
    
}
