/*
 * Shows a store's product categories as an expandable list and opens the goods list for whichever
 * category is tapped. onCreate binds the views first and then calls getCategory, whose success
 * callback builds an ExpandableListAdapter from the returned list of parent-category maps. Each
 * map carries "name", "id", "fid" and an optional "son" list of subcategory maps. Each parent gets
 * at most one child row, a grid driven by CategoryChildAdapter. Tapping a parent or a subcategory
 * starts CommonGoodsListActivity with cid, fid, cname and from = 5, while the all-goods row
 * returns result code 11 to the caller instead.
 */
package com.belrerel.store.ui.activity.retailstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.CommonGoodsListActivity;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.MyExpandExpandableListView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 门店分类页面
 */

public class RetailStoreCategoryActivity extends BaseActivity implements
        View.OnClickListener {
    private RelativeLayout left_return_btn, all_goods_rl;
    private MyExpandExpandableListView categoryExpandableListView;
    private TextView the_title;
    /**
     * Set only by a successful category request with at least one entry; it stays null otherwise.
     */
    protected ArrayList<LinkedHashTreeMap<String, Object>> category_map_lists = null;
    protected ExpandableListAdapter expandableListAdapter;


    /**
     * Result code handed back to the calling activity when the user picks all goods rather than a
     * specific category.
     */
    private final int GET_CATEGORY_GOODS = 11;

    private void initview() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        // The shared title bar hides the back button and title by default, so both are made
        // visible here.
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(R.id.titleTextView);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.string.goods_category));

        all_goods_rl = (RelativeLayout) findViewById(R.id.all_goods_rl);

        categoryExpandableListView = (MyExpandExpandableListView) findViewById(R.id.homeStoreCategoryExpandableListView);

        left_return_btn.setOnClickListener(this);
        all_goods_rl.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 获取分类
     */
    public void getCategory() {
        // The SHOPCATEGORY request sends an empty parameter map. If the list comes back null or
        // empty, no adapter is ever attached and the category list simply stays blank.
        HashMap<String, Object> param = new HashMap<String, Object>();
        // 向服务器提交的数据
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("request", "SHOPCATEGORY");
        request.put("param", param);
        String request_json_shop_order = JsonHelper.toJson(request);
        final PublicGetListTask listTask = new PublicGetListTask(Constant.SHOW_PROGRESSBAR, this, request_json_shop_order);
        listTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                if (listTask.PUBLIC_LIST != null
                        && listTask.PUBLIC_LIST.size() != 0) {
                    category_map_lists = listTask.PUBLIC_LIST;
                    // The adapter holds the same list reference as category_map_lists, so both see
                    // the same category data.
                    expandableListAdapter = new ExpandableListAdapter(
                            RetailStoreCategoryActivity.this,
                            category_map_lists);
                    categoryExpandableListView.setAdapter(expandableListAdapter);

                }

            }

            @Override
            public void onFailed() {
            }
        });
    }

    //Activity点击事件函数
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Back finishes without calling setResult, so the caller receives the default
            // cancelled result rather than GET_CATEGORY_GOODS.
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.9F);
                finish();
                break;
            case R.id.all_goods_rl:
                ServiceUtils.ButtonClickZoomInAnimation(all_goods_rl, 0.9F);
                // The result must be set before finish() so that the caller's onActivityResult
                // sees 11.
                setResult(GET_CATEGORY_GOODS);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter for one parent's subcategories. getView shows only each entry's "name" and
     * reuses recycled cells through a ViewHolder stored in the view tag.
     */
    protected class CategoryChildAdapter extends BaseAdapter {

        /**
         * 二级分类数据
         */
        private ArrayList<LinkedHashTreeMap<String, Object>> categoryChildMapList;

        public CategoryChildAdapter(ArrayList<LinkedHashTreeMap<String, Object>> categoryChildMapList) {
            super();
            this.categoryChildMapList = categoryChildMapList;
        }

        @Override
        public int getCount() {
            // A null list gives zero cells, so a parent whose "son" is absent renders an empty
            // grid.
            return (categoryChildMapList == null || categoryChildMapList.equals("")) ? 0 : categoryChildMapList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LayoutInflater layoutInflater = LayoutInflater.from(RetailStoreCategoryActivity.this);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.home_store_category_child_grid_item, null);

                viewHolder.child_category_name_tv = (TextView) convertView.findViewById(R.id.child_category_name_tv);

                // The holder is stored on the new cell so a later recycled convertView skips the
                // findViewById lookup.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Concatenating with "" turns a missing "name" into the literal text "null" rather
            // than throwing.
            viewHolder.child_category_name_tv.setText("" + categoryChildMapList.get(position).get("name"));
            return convertView;
        }

        public class ViewHolder {
            public TextView child_category_name_tv;
        }

    }

    /**
     * @ClassName: ExpandableListAdapter
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Context used to inflate both the group and the child layouts.
         */
        private Context context;
        private ArrayList<LinkedHashTreeMap<String, Object>> categoryParentList;
        /**
         * Overwritten by each getChildrenCount call, so it holds the son list of whichever group
         * was counted last.
         */
        private ArrayList<LinkedHashTreeMap<String, Object>> categoryChildList;//二级数据

        public ExpandableListAdapter(Context context,
                                     ArrayList<LinkedHashTreeMap<String, Object>> categoryParentList) {
            super();
            this.context = context;
            this.categoryParentList = categoryParentList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Reads the son list of groupPosition itself.
            return ((ArrayList<LinkedHashTreeMap<String, Object>>) categoryParentList.get(groupPosition).get("son")).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // With one child row per group, childPosition is always 0, and hasStableIds relies on
            // these position-based ids.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is ignored, so each child row
            // gets a new grid and a new CategoryChildAdapter.
            LinearLayout  layout = (LinearLayout) LinearLayout.inflate(context,
                    R.layout.home_store_category_item_child, null);

            GridViewForScrollView categoryChildGridView = (GridViewForScrollView) layout.findViewById(R.id.category_child_gridview);
            //查找子类

            final ArrayList<LinkedHashTreeMap<String, Object>> sonList = (ArrayList<LinkedHashTreeMap<String, Object>>) categoryParentList.get(groupPosition).get("son");
            CategoryChildAdapter cateChildAdapter = new CategoryChildAdapter(sonList);
            categoryChildGridView.setAdapter(cateChildAdapter);
            // Subcategory taps use the same extras as parent taps, with the tapped entry's own id,
            // name and fid, so the goods list can tell which level was chosen only by the ids.
            categoryChildGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    String cid = (String) sonList.get(position).get("id");
                    String cname = (String) sonList.get(position).get("name");
                    String fid = (String) sonList.get(position).get("fid");
                    Intent intentList = new Intent(RetailStoreCategoryActivity.this, CommonGoodsListActivity.class);
                    intentList.putExtra("cid", cid);//子分类ID
                    intentList.putExtra("from", 5);
                    intentList.putExtra("fid", fid);
                    intentList.putExtra("cname", cname);
                    startActivity(intentList);
                }
            });
            return layout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Side effect: stores this group's son list in categoryChildList. Returns 1 rather than the
            // son count, because all subcategories share one grid row. A group without "son" has
            // no child row.
            categoryChildList = (ArrayList<LinkedHashTreeMap<String, Object>>) categoryParentList.get(groupPosition).get("son");

            if (categoryChildList == null) {
                return 0;
            }
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categoryParentList == null ? null : categoryParentList
                    .get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return categoryParentList == null ? 0 : categoryParentList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are just positions, which hasStableIds below declares stable.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Like the child rows, the group row is inflated anew on each call rather than reused.
            RelativeLayout layout = (RelativeLayout) LinearLayout.inflate(
                    context, R.layout.home_store_category_item_parent, null);

            RelativeLayout parentRL = (RelativeLayout) layout.findViewById(R.id.category_parent_layout);
            ImageView viewAllIv = (ImageView) layout.findViewById(R.id.category_view_all_iv);
            TextView categoryNameTv = (TextView) layout.findViewById(R.id.category_name_tv);
            TextView viewAllTv = (TextView) layout.findViewById(R.id.category_view_all_tv);

            final LinkedHashTreeMap<String, Object> parentMap = categoryParentList.get(groupPosition);

            if (parentMap != null && !parentMap.equals("")) {//父分类
                categoryNameTv.setText("" + parentMap.get("name"));
            }

            //默认展开全部
            ArrayList<LinkedHashTreeMap<String, Object>> sonList = (ArrayList<LinkedHashTreeMap<String, Object>>) parentMap.get("son");
            if (sonList !=  null && !sonList.equals("") && sonList.size() > 0) {//子分类
                // Calling expandGroup inside getGroupView re-expands every parent that has at
                // least one subcategory whenever its row is drawn, so those groups open by default
                // and stay open after being collapsed.
                categoryExpandableListView.expandGroup(groupPosition);//自动展开
            }

            // When expanded, the text label is shown and the icon hidden; when collapsed, it is
            // the other way round.
            if (isExpanded) {//展开
                viewAllIv.setVisibility(View.GONE);
                viewAllTv.setVisibility(View.VISIBLE);
            } else {//取消展开
                viewAllTv.setVisibility(View.GONE);
                viewAllIv.setVisibility(View.VISIBLE);
            }
            // The click is bound to the inner parent layout, so tapping the name opens the goods
            // list for the parent category itself.
            parentRL.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    //父分类点击事件跳转
                        String cid = (String) parentMap.get("id");
                        String cname = (String) parentMap.get("name");
                        String fid = (String) parentMap.get("fid");

                        //跳到商品列表
                        Intent intentList = new Intent(RetailStoreCategoryActivity.this, CommonGoodsListActivity.class);
                        intentList.putExtra("cid", cid);//父分类ID
                        intentList.putExtra("from", 5);//标志码
                        intentList.putExtra("fid", fid);
                        intentList.putExtra("cname", cname);
                        startActivity(intentList);
                }
            });
            return layout;
        }

        @Override
        public boolean hasStableIds() {
            // True is consistent here because getGroupId and getChildId derive ids from positions
            // and the list is not reordered after the adapter is built.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_store_category);

        // initview must run before getCategory, because the request's success callback sets the
        // adapter on categoryExpandableListView.
        initview();
        getCategory();
    }
}
