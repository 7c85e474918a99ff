/*
 * Builds a platform home screen from a JSON string passed in the arguments Bundle. onCreateView
 * parses the JSON into a map, then setUpdataUI builds a title bar and scans the "next" entries for
 * the first one with mid 96. From that entry's "shopList", showToolsView fills the tab titles and
 * initPager attaches a ViewPager with one PlatformTypeFragment per shop. Tapping the category
 * button opens a popup that posts the chosen index to handler_window, which selects that tab. The
 * order matters: setUpdataUI2 finds the views, showToolsView fills catalogs, and only then does
 * initPager create the adapter and handler.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.HomePlatformPopupWindow;
import com.belrerel.store.ui.view.ColumnViewNoData;
import com.belrerel.store.ui.view.ColumnViewTitleBar;
import com.belrerel.store.ui.view.tablayout.CategoryTabStrip;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：首页--平台<br/>
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class FragmentHomePlatform extends BaseFragment {
    /**
     * 当前Activity渲染的视图View
     */
    private View view_home_page;
    // Set from the host Activity in setUpdataUI2, not from the inflater passed to onCreateView; it
    // only inflates the pager layout.
    private LayoutInflater inflater;

    /**
     * 获取当前上下文
     */
    private Context context;

    /**
     * 当前要跳转到哪个页卡
     */
    private int position_item = 0;
    // A new popup is created on every tap of the category button, so this holds only the latest
    // one.
    private HomePlatformPopupWindow myPicPopupWindow;
    // Built in initPager, which runs only when the shop list is non-empty; until then it is null.
    private Handler handler_window;
    // These views come from the inflated pager layout and are assigned in setUpdataUI2, so
    // initPager can use them only after that.
    private ViewPager viewpager;
    private FragmentHomePlatform.PlatformPagerAdapter shopAdapter;
    private CategoryTabStrip category_strip;
    private RelativeLayout category_layout;

    /**
     * 首页--第一次默认返回的数据
     */
    private String resultString = "";
    // Top-level map parsed from resultString; it keeps its previous value when the string is empty
    // or parses to an empty map.
    private LinkedHashTreeMap<String, Object> dataLIST = null;
    // Entries under the top-level "next" key, which setUpdataUI2 scans for the first one with mid
    // 96.
    private ArrayList<LinkedHashTreeMap<String, Object>> nextLIST = null;
    // The "shopList" entries: entry i gives tab title i in catalogs and the uid and groupid of
    // page i, so both lists have the same length.
    private ArrayList<LinkedHashTreeMap<String, Object>> newsDataLIST = null;

    /**
     * 导航导装布局
     */
    private LinearLayout home_page_title;
    private View view_style_lay;
    // Body below the title bar; it is cleared before each rebuild and then holds either the pager
    // layout or a no-data view.
    private RelativeLayout view_style_layout;
    /**
     * MID:分类的栏目布局：96   MID:狭长分类的栏目布局：97
     */
    private int stylePosition = 97;

    /*
     * 分类标题
     */
    private final List<String> catalogs = new ArrayList<>();

    /**
     * 分类弹窗按钮
     */
    private LinearLayout icon_category;

    /**
     * 初始化页卡
     */
    private void initPager() {
        // The adapter takes its page count and titles from catalogs, so this must run after
        // showToolsView has filled it.
        shopAdapter = new FragmentHomePlatform.PlatformPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(shopAdapter);
        category_strip.setViewPager(viewpager);

        category_strip.setLineColors(1, 4);


        // A message with what 1 carries the chosen index under key "position" and passes it to the
        // tab strip; other codes are ignored, and any exception is only printed.
        handler_window = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    Bundle bundle = msg.getData();
                    int position2 = bundle.getInt("position");
                    switch (msg.what) {
                        //点击选择分类
                        case 1:
                            category_strip.setSelectedViewPager(position2);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // The raw JSON is stored under key "index" and read back in onCreate, so it survives fragment
    // re-creation through the arguments Bundle.
    public static FragmentHomePlatform newInstance(String resultString) {
        FragmentHomePlatform fragmentHomePlatform = new FragmentHomePlatform();
        Bundle bundle = new Bundle();
        bundle.putString("index", resultString);
        fragmentHomePlatform.setArguments(bundle);
        return fragmentHomePlatform;
    }

    /**
     * 分类--刷新视图
     */
    private void setUpdataUI(LinkedHashTreeMap<String, Object> categoryLIST) {
        // Does nothing for a null or empty map. Otherwise it rebuilds the title bar from "title",
        // "mname" and "mid", then fills the body from "next", or shows a no-data view when "next"
        // is missing or empty.
        if (categoryLIST != null && !categoryLIST.equals("") && categoryLIST.size() != 0) {
            home_page_title.removeAllViews();

            LinkedHashTreeMap<String, Object> datalists = null;
            String title = "";
            int mid = 0;
            if (categoryLIST.get("title") != null && !categoryLIST.get("title").equals("")) {
                datalists = (LinkedHashTreeMap<String, Object>) categoryLIST.get("title");
            }
            if (categoryLIST.get("mname") != null && !categoryLIST.get("mname").equals("")) {
                title = categoryLIST.get("mname").toString();
            }

            if (categoryLIST.get("mid") != null && !categoryLIST.get("mid").equals("")) {
                // Numbers may print with a decimal part, so the text is parsed as a float and
                // truncated: "97.0" gives 97 and "96.9" gives 96.
                mid = (int) Float.parseFloat(categoryLIST.get("mid").toString());
            }


            //导航导装栏目--分类的标题布局的视图
            ColumnViewTitleBar columnViewTitleBar = new ColumnViewTitleBar(context, null);
            columnViewTitleBar.setPosition(datalists, title, mid, false, true);
            home_page_title.addView(columnViewTitleBar);

            // Cleared before the body is rebuilt so repeated calls do not stack views.
            view_style_layout.removeAllViews();
            if (categoryLIST.get("next") != null && !categoryLIST.get("next").equals("")) {
                nextLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) categoryLIST.get("next");
                setUpdataUI2(nextLIST);
            } else {
                ColumnViewNoData columnViewNoData = new ColumnViewNoData(context, null);
                columnViewNoData.setPosition(null);
                view_style_layout.addView(columnViewNoData);
            }

        }
    }

    /**
     * 分类--刷新视图
     */
    private void setUpdataUI2(ArrayList<LinkedHashTreeMap<String, Object>> nextLIST) {
        // Stops with return at the first entry whose mid is 96 and skips entries with other mids.
        // If no entry has mid 96, the body stays empty. A null or empty list shows the no-data
        // view instead.
        if (nextLIST != null && !nextLIST.equals("") && nextLIST.size() != 0) {
            for (int i = 0; i < nextLIST.size(); i++) {

                if (nextLIST.get(i) != null) {
                    int mid = 0;
                    if (nextLIST.get(i).get("mid") != null && !nextLIST.get(i).get("mid").equals("")) {
                        mid = (int) Float.parseFloat(nextLIST.get(i).get("mid").toString());
                    }

                    if (mid == 96) {
                        LinkedHashTreeMap<String, Object> datalist = null;
                        if (nextLIST.get(i).get("next") != null && !nextLIST.get(i).get("next").equals("")) {
                            // At this level "next" holds a single map rather than a list; it
                            // carries the style mid and the "shopList".
                            datalist = (LinkedHashTreeMap<String, Object>) nextLIST.get(i).get("next");
                            if (datalist != null && !datalist.equals("") && datalist.size() != 0) {
                                // Relies on context being the host Activity, as set in onAttach.
                                inflater = ((Activity) context).getLayoutInflater();

                                if (datalist.get("mid") != null && !datalist.get("mid").equals("")) {
                                    // When the nested map has no mid, stylePosition keeps its
                                    // previous value, which starts at 97.
                                    stylePosition = (int) Float.parseFloat(datalist.get("mid").toString());
                                }

                                if (stylePosition == 97) {
                                    //狭长分类的栏目布局
                                }
                                view_style_lay = inflater.inflate(R.layout.home_page_platform_lay, null);

                                category_layout = (RelativeLayout) view_style_lay.findViewById(R.id.category_layout);

                                //分类弹窗按钮
                                icon_category = (LinearLayout) view_style_lay.findViewById(R.id.icon_category);

                                // 滑动视图上者的滚动条
                                category_strip = (CategoryTabStrip) view_style_lay.findViewById(R.id.category_strip);

                                //页卡的滑动
                                viewpager = (ViewPager) view_style_lay.findViewById(R.id.view_pager_platform);
                                // Keeps up to three pages on each side of the current one alive
                                // instead of recreating them.
                                viewpager.setOffscreenPageLimit(3);

                                //弹出分类栏目
                                icon_category.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    @Instrumented
                                    public void onClick(View v) {
                                        VdsAgent.onClick(this, v);
                                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.80f);

                                        // Marks the current page in the popup; if the pager has no
                                        // adapter yet, position_item keeps its last value.
                                        if (viewpager != null && viewpager.getAdapter() != null) {
                                            position_item = viewpager.getCurrentItem();
                                        }
                                        //分类类型弹窗
                                        myPicPopupWindow = new HomePlatformPopupWindow(context, handler_window, catalogs, position_item);
                                        HomePlatformPopupWindow popupWindow = myPicPopupWindow;
                                        View view = category_layout;
                                        int x = 0;
                                        // The popup opens under category_layout and is shifted up
                                        // by 35dp converted to pixels, so it overlaps the bottom
                                        // of the anchor; at density 3 that is about -105px.
                                        int y = -ServiceUtils.dip2px(context, 35.0f);
                                        // Both branches show the same drop-down; the PopupWindow
                                        // branch goes through VdsAgent.showAsDropDown instead of
                                        // calling the method directly.
                                        if (!(popupWindow instanceof PopupWindow)) {
                                            popupWindow.showAsDropDown(view, x, y);
                                        } else {
                                            VdsAgent.showAsDropDown(popupWindow, view, x, y);
                                        }
                                    }
                                });

                                view_style_layout.addView(view_style_lay);

                                // When "shopList" is missing, newsDataLIST is left unchanged
                                // before showToolsView reads it.
                                if (datalist.get("shopList") != null && !datalist.get("shopList").equals("")) {
                                    newsDataLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) datalist.get("shopList");
                                }
                                showToolsView();
                            }
                        }
                        return;
                    }
                }
            }
        } else {
            ColumnViewNoData columnViewNoData = new ColumnViewNoData(context, null);
            columnViewNoData.setPosition(null);
            view_style_layout.addView(columnViewNoData);
        }
    }

    private void showToolsView() {
        // With no shops nothing is built and the pager gets no adapter. The category button row is
        // visible only for two or more shops: 3 shops give 3 tabs and a visible button, and 1 shop
        // hides it.
        if (newsDataLIST != null && newsDataLIST.size() != 0) {
            if (newsDataLIST.size() > 1) {
                category_layout.setVisibility(View.VISIBLE);
            } else {
                category_layout.setVisibility(View.GONE);
            }
            // Cleared first so a rebuild does not append duplicate titles; an entry without
            // appname gets the default "首页".
            catalogs.clear();
            for (int i = 0; i < newsDataLIST.size(); i++) {
                String appname = "首页";
                if (newsDataLIST.get(i).get("appname") != null && !newsDataLIST.get(i).get("appname").equals("")) {
                    appname = newsDataLIST.get(i).get("appname").toString();
                }
                catalogs.add(appname);
            }
            // Called last because the adapter counts and names its pages from catalogs.
            initPager();
        }
    }

    /**
     * 导航页卡的内嵌类
     */
    private class PlatformPagerAdapter extends FragmentPagerAdapter {

        public PlatformPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when FragmentPagerAdapter has no fragment yet for this position. A
            // missing or empty uid or groupid becomes an empty string, and position stays within
            // newsDataLIST because catalogs was built from it.
            String uid = "";
            String groupid = "";
            if (newsDataLIST != null && newsDataLIST.size() != 0) {
                if (newsDataLIST.get(position).get("uid") != null && !newsDataLIST.get(position).get("uid").equals("")) {
                    uid = newsDataLIST.get(position).get("uid").toString();
                }
                if (newsDataLIST.get(position).get("groupid") != null && !newsDataLIST.get(position).get("groupid").equals("")) {
                    groupid = newsDataLIST.get(position).get("groupid").toString();
                }
            }

            return PlatformTypeFragment.newInstance(uid, groupid);
        }

        //当调用Fragment的notifyDataSetChanges时，要在adapter中复写该方法
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed and rebuild it
            // on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String uid = "";
            String groupid = "";
            if (newsDataLIST != null && newsDataLIST.size() != 0) {
                if (newsDataLIST.get(position).get("uid") != null && !newsDataLIST.get(position).get("uid").equals("")) {
                    uid = newsDataLIST.get(position).get("uid").toString();
                }
                if (newsDataLIST.get(position).get("groupid") != null && !newsDataLIST.get(position).get("groupid").equals("")) {
                    groupid = newsDataLIST.get(position).get("groupid").toString();
                }
            }

            // The superclass returns the fragment the FragmentManager already holds when one
            // exists, so updateArguments also pushes the current uid and groupid into reused
            // pages. The cast holds because getItem only creates PlatformTypeFragment.
            PlatformTypeFragment fragment = (PlatformTypeFragment) super.instantiateItem(container, position);
            fragment.updateArguments(uid, groupid);

            return fragment;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host Activity; later code casts context to Activity to reach the window
        // manager and the layout inflater.
        this.context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获得fragment创建时传入的数据。
        Bundle bundle = getArguments();
        if (bundle != null) {
            resultString = bundle.getString("index");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 解析传入的数据
        if (resultString != null && !resultString.equals("")) {
            // The JSON is parsed on every view creation; when the result is null or empty,
            // dataLIST is left as it was and setUpdataUI skips a null map.
            LinkedHashTreeMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<LinkedHashTreeMap<String, Object>>() {
                    });
            if (map != null && !map.equals("") && map.size() != 0) {
                if (dataLIST != null) {
                    dataLIST.clear(); // 清空原有的数据
                }
                dataLIST = map;
            }
        }

        view_home_page = inflater.inflate(R.layout.home_page_category_lay, null);

        //导航导装栏目--分类的标题布局
        home_page_title = (LinearLayout) view_home_page.findViewById(R.id.home_page_title);

        //分类的多种布局风格
        view_style_layout = (RelativeLayout) view_home_page.findViewById(R.id.view_style_layout);

        // Builds the whole screen synchronously from dataLIST before the view is returned.
        setUpdataUI(dataLIST);
        return view_home_page;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, the status bar background is set to white through
        // ActivityUtils.
        super.onResume();
        //设置状态栏背景色
        ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Left empty because all content is built in onCreateView.
    @Override
    protected void lazyLoad() {

    }
}
