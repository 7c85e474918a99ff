/*
 * Binds cart product rows held in a SparseArray, reading each row by index with valueAt and keyAt,
 * so a position is an index and not a key. Each row shows a name, an image, attribute text, a
 * price split into integer and decimal parts, and a quantity with add and remove buttons. A button
 * click passes 1 (add) or 0 (remove), the row's key and its item to handlerCarNum2 on whichever of
 * the fragment and activity is non-null. It then refreshes the two sibling adapters, so both must
 * be supplied.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.sugoo.SugooHomeActivity;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store.ui.fragment.FragmentSugoo;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Desc：商品列表的适配器
 */

public class SugooProductAdapter extends BaseAdapter{
    private Context context;
    /**
     * Shared with the caller. getCount, getView and the click handlers all read it live, so
     * changes made by the handlers show on the next bind.
     */
    private SparseArray<CarGoodsData> dataList;
    /**
     * Either this or the activity may be null; each non-null one receives the quantity change, so
     * both are called when both are set.
     */
    private FragmentSugoo fragment ;
    private SugooHomeActivity activity;
    /**
     * Refreshed after every add or remove click with no null check, so this and goodsAdapter must
     * not be null.
     */
    private SugooCatograyAdapter menuAdapter;
    private SugooGoodsAdapter goodsAdapter;

    public SugooProductAdapter(Context context, SparseArray<CarGoodsData> dataList , FragmentSugoo fragment,
                               SugooCatograyAdapter menuAdapter,SugooGoodsAdapter goodsAdapter,SugooHomeActivity activity) {
        this.context = context;
        this.dataList = dataList;
        this.fragment = fragment;
        this.activity = activity;
        this.menuAdapter = menuAdapter;
        this.goodsAdapter = goodsAdapter;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // SparseArray keeps its keys in ascending order, so valueAt walks the items in key order,
        // not insertion order.
        return dataList.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ProductViewHolder finalHolder;
        // A new row caches its child views in a holder stored as the view's tag; recycled rows
        // take the holder back from the tag.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.sugoo_bottom_product_item, null);

            finalHolder = new ProductViewHolder();
            finalHolder.image = (ImageView) convertView.findViewById(R.id.goods_image);
            finalHolder.name = (TextView) convertView.findViewById(R.id.item_home_name);
            finalHolder.attribute = (TextView) convertView.findViewById(R.id.the_attribute);
            finalHolder.price = (TextView) convertView.findViewById(R.id.price);
            finalHolder.priceDecimal = (TextView) convertView.findViewById(R.id.price_decimal_part);
            finalHolder.count = (TextView) convertView.findViewById(R.id.tv_acount);
            finalHolder.lineTitle = (TextView) convertView.findViewById(R.id.line_title);
            finalHolder.addButton = (ImageView) convertView.findViewById(R.id.iv_add);
            finalHolder.removeButton = (ImageView) convertView.findViewById(R.id.iv_remove);
            convertView.setTag(finalHolder);

        }else {
            finalHolder = (ProductViewHolder) convertView.getTag();

        }

        if (null == dataList || dataList.size()==0){
            return convertView;
        }
        //分类listView管线
        if (position >= dataList.size()-1){
            finalHolder.lineTitle.setVisibility(View.GONE);
        }else {
            finalHolder.lineTitle.setVisibility(View.VISIBLE);
        }

        if (dataList.valueAt(position).getGoodsbean()!=null){
            ServiceUtils.filtNull(finalHolder.name, dataList.valueAt(position).getGoodsbean().getName());
            // The image view's tag holds the URL it last loaded, so a recycled row already showing
            // the same URL skips a reload.
            if (!dataList.valueAt(position).getGoodsbean().getGimg().equals(finalHolder.image.getTag())) {
                finalHolder.image.setTag(dataList.valueAt(position).getGoodsbean().getGimg());
                ImageLoader.setPicture(dataList.valueAt(position).getGoodsbean().getGimg(),
                        finalHolder.image, ImageView.ScaleType.CENTER_CROP);
            }
        }

        if (dataList.valueAt(position).getVal() != null && !dataList.valueAt(position).getVal().equals("")) {
            finalHolder.attribute.setVisibility(View.VISIBLE);
            String attribute = dataList.valueAt(position).getVal();
            // Attribute values joined by "|" are shown joined by a full-width comma, e.g. "red|XL"
            // becomes "red，XL".
            attribute = attribute.replace("|", "，");
            finalHolder.attribute.setText(attribute);
        } else {
            finalHolder.attribute.setVisibility(View.GONE);
        }

        if (dataList.valueAt(position) != null) {
            // INVISIBLE keeps the layout space of the count and remove button, so the row does not
            // shift when the quantity reaches one.
            if (dataList.valueAt(position).getNum() < 1) {
                finalHolder.count.setVisibility(View.INVISIBLE);
                finalHolder.removeButton.setVisibility(View.INVISIBLE);
            } else {
                finalHolder.count.setVisibility(View.VISIBLE);
                finalHolder.removeButton.setVisibility(View.VISIBLE);
                finalHolder.count.setText(String.valueOf(dataList.valueAt(position).getNum()));
            }
        } else {
            finalHolder.count.setVisibility(View.INVISIBLE);
            finalHolder.removeButton.setVisibility(View.INVISIBLE);
        }

        // Both prices start at 0. A null, empty or zero string leaves its value at 0, and a
        // non-numeric string makes Float.parseFloat throw.
        float  discountPrice = 0;
        float  sPrice = 0.0f;
        if(dataList.valueAt(position).getDprice() != null && !dataList.valueAt(position).getDprice().equals("") &&
                Float.parseFloat(dataList.valueAt(position).getDprice()) != 0){
            discountPrice = Float.parseFloat(dataList.valueAt(position).getDprice());
        }


        if(dataList.valueAt(position).getPrice()!= null && !dataList.valueAt(position).getPrice().equals("") &&
                Float.parseFloat(dataList.valueAt(position).getPrice()) != 0){
            sPrice = Float.parseFloat(dataList.valueAt(position).getPrice());
        }

        // A positive discount price replaces the regular one; for price "12.50" and dprice "9.90",
        // 9.9 is shown, and for dprice "0", 12.5 is shown.
        if(discountPrice > 0){
            sPrice = discountPrice;
        }
        // For 9.9 the integer text is "9"; the part after the dot comes from
        // ServiceUtils.floatTakeDecimal given the price and this integer.
        int integerPart = (int) Math.floor(sPrice);
        finalHolder.price.setText("" + integerPart);
        finalHolder.priceDecimal.setText("." + ServiceUtils.floatTakeDecimal(sPrice, integerPart));

        //加数量
        finalHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ServiceUtils.ButtonClickZoomInAnimation(v,0.7f);
                // When the count is still below 1, the count and remove button are shown before
                // the handler updates the cart data.
                if (dataList.valueAt(position).getNum() < 1){
                    finalHolder.removeButton.setVisibility(View.VISIBLE);
                    finalHolder.count.setVisibility(View.VISIBLE);
                }
                if(fragment!=null){
                    //修改购物车的数据
                    fragment.handlerCarNum2(1,dataList.keyAt(position),dataList.valueAt(position),false);
                }
                if(activity != null){
                    activity.handlerCarNum2(1,dataList.keyAt(position),dataList.valueAt(position),false);
                }

                // Only the two sibling adapters are refreshed here; this adapter's own rows change
                // only on its next bind.
                menuAdapter.notifyDataSetChanged();
                goodsAdapter.notifyDataSetChanged();
            }
        });

        //减数量
        finalHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ServiceUtils.ButtonClickZoomInAnimation(v,0.7f);
                // At a count of 1 or less the views are hidden with GONE, which frees their space,
                // unlike the INVISIBLE used when binding.
                if (dataList.valueAt(position).getNum() < 2){
                    finalHolder.removeButton.setVisibility(View.GONE);
                    finalHolder.count.setVisibility(View.GONE);
                }
                if(fragment != null){
                    fragment.handlerCarNum2(0, dataList.keyAt(position), dataList.valueAt(position), false);
                }
                if(activity != null){
                    activity.handlerCarNum2(0,dataList.keyAt(position),dataList.valueAt(position),false);
                }

                menuAdapter.notifyDataSetChanged();
                goodsAdapter.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated row.
     */
    class ProductViewHolder{

        private ImageView image;
        //商品名称
        private TextView name;
        //商品属性
        private TextView attribute;
        //促销: 销售价
        private TextView price;
        //小数部分
        private TextView priceDecimal;
        //数量
        private TextView count;
        //管线
        private TextView lineTitle;
        //添加按钮
        private ImageView addButton;
        //删除按钮
        private ImageView removeButton;
    }
}
