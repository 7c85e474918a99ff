/*
 * Lists a shop owner's goods, each a string-keyed map, with image, name, price, stock and a
 * shelf-action button. Shelf actions are not performed here; they are reported to the owning
 * screen through the Handler it supplies. getView shows dprice when it is positive and price
 * otherwise, and it maps the status field to the button text with a table that depends on
 * platform. On platform "3", statuses "1" and "2" are actionable; on other platforms, "1" and "0"
 * are. Tapping a row opens ShopkeeperGoodsDetailActivity with gid and platform, and tapping an
 * actionable button sends message what=1 carrying gid, status and position.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperGoodsDetailActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 
* Description：店主商品上架列表适配器
 */
public class ShopkeeperGoodsListAdapter extends BaseAdapter {

	
	/**
	 * context
	 */
	private Context context;
	
	/**
	 * 集合
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	
	/**
	 * Created in the constructor and used to inflate rows that have no recycled view.
	 */
	private LayoutInflater mInflater = null;
	
	/**
	 * Receives the what=1 shelf messages; it must be non-null by the time a shelf button is
	 * tapped.
	 */
	private Handler handler;
	/**
	 * 平台
	 */
	private String platform;
	
	
	/**
	 * Caches one row's child views; it is stored as the row's tag and reused for recycled rows.
	 */
	public static class ViewHolder {
		public LinearLayout layout;
		public ImageView goods_image; //图片
		public TextView goods_content; //内容
		public TextView price;
		public TextView price_decimal_part;
		public TextView the_stock;
		public TextView the_shelf;
		
	}
	
	/**
	 * 
	* 描述：获取数据
	* 
	* @param context
	* @param list
	* @param handler
	* @param platform
	 */
	public ShopkeeperGoodsListAdapter(Context context , ArrayList<LinkedHashTreeMap<String, Object>> list, Handler handler, String platform){
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.platform = platform;
		// platform must be non-null, because getView calls platform.equals on it.
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * 
	* 描述：获取条数</br>
	* @return
	 */
	@Override
	public int getCount() {
		if(list != null){
		    return list.size();
		}else{
		    // A null list yields zero rows.
		    return 0;
		}
	}

	/**
	 * 
	* 描述：获取数据</br>
	* @param position
	* @return
	 */
	@Override
	public Object getItem(int position) {
		// Returns the row's map itself; position must be below getCount.
		return list.get(position);
	}

	/**
	 * 
	* 描述：获取Id</br>
	* @param position
	* @return
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reordering.
		return position;
	}

	/**
	 * 
	* 描述：获取View</br>
	* @param position
	* @param convertView
	* @param parent
	* @return
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Starts false on every call and turns true only for a recognised shelf status.
	    boolean shelf_true = false;
		ViewHolder holder = null;
		// Inflates a row and caches its views only when the ListView has none to recycle.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopkeeper_goods_list_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.earlystart_column_item_lay2);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_content = (TextView) convertView.findViewById(R.id.goods_content);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.price_decimal_part = (TextView) convertView.findViewById(R.id.price_decimal_part);
			holder.the_stock = (TextView) convertView.findViewById(R.id.the_stock);
			holder.the_shelf = (TextView) convertView.findViewById(R.id.the_shelf);

			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
			}
		// Every field below is set again, because a recycled row still shows its previous goods.
		if(list != null && list.size() != 0){
			//商品名称
			if(list.get(position).get("name") != null && !list.get(position).get("name").equals("")){
				holder.goods_content.setText(list.get(position).get("name").toString());
			}else{
				holder.goods_content.setText("");
			}
			
			//价格，优先使用dprice
			float price = 0.00f;
			// The local price holds the dprice field and the local dprice holds the price field;
			// the local dprice is what gets displayed.
			if(list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals("")){
			    if(Float.parseFloat(list.get(position).get("dprice").toString()) != 0.00f){
			        price = Float.parseFloat(list.get(position).get("dprice").toString());
			    }
			}
			/**金额*/			
			float dprice = 0.00f;
			// A zero or missing value leaves 0, and a non-numeric string makes parseFloat throw.
			if(list.get(position).get("price") != null && !list.get(position).get("price").equals("")){
			    if(Float.parseFloat(list.get(position).get("price").toString()) != 0.00f){
			    	dprice = Float.parseFloat(list.get(position).get("price").toString());
			    }
			}
			// With the dprice field "8.5" and the price field "10", 8.5 is shown; if dprice is "0"
			// or absent, 10 is shown. A negative dprice never overrides.
			if(price > 0){
				dprice = price;
			}
			// The whole part is floored and the fraction comes from ServiceUtils.floatTakeDecimal,
			// so 8.5 shows "8" and "." plus floatTakeDecimal(8.5, 8).
			int discount_decimal_integer = (int)Math.floor(dprice);
			holder.price.setText(""+discount_decimal_integer);
			holder.price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(dprice, discount_decimal_integer));


			//图片
			String picture = "";
			if(list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")){
				picture= list.get(position).get("picture").toString();
			}
			// CENTER_CROP fills the image view and crops any overflow.
			ImageLoader.setPicture(picture, holder.goods_image, ImageView.ScaleType.CENTER_CROP);
			
			//库存
			int amount = 0;
			if(list.get(position).get("amount") != null && !list.get(position).get("amount").equals("")){
				// The amount is parsed as a float and truncated, so "3.0" shows 3; a non-numeric
				// value throws.
				amount = (int) Float.parseFloat(list.get(position).get("amount").toString());
			}
			holder.the_stock.setText(context.getResources().getString(R.string.the_stock)+amount);
			
			String shelf = "";
			if(list.get(position).get("status") != null && !list.get(position).get("status").equals("")){
				shelf = list.get(position).get("status").toString();
			}
			/**平台*/
			if(platform.equals("3")){
				// On platform "3", "1" shows off_the_shelf and "2" shows the_shelves; anything
				// else, including empty, shows the_deleted and makes the button inert.
				if(shelf.equals("1")){
					holder.the_shelf.setText(context.getResources().getString(R.string.off_the_shelf));
					shelf_true = true;
				}else if(shelf.equals("2")){
					holder.the_shelf.setText(context.getResources().getString(R.string.the_shelves));
					shelf_true = true;
				}else{
					holder.the_shelf.setText(context.getResources().getString(R.string.the_deleted));
					shelf_true = false;
				}
			}else{
				// Other platforms use the same table, except that "0" replaces "2" as the code for
				// the_shelves.
				if(shelf.equals("1")){
					holder.the_shelf.setText(context.getResources().getString(R.string.off_the_shelf));
					shelf_true = true;
				}else if(shelf.equals("0")){
					holder.the_shelf.setText(context.getResources().getString(R.string.the_shelves));
					shelf_true = true;
				}else{
					holder.the_shelf.setText(context.getResources().getString(R.string.the_deleted));
					shelf_true = false;
				}
			}

			// shelf and shelf_true are reassigned above, so final copies are needed for the
			// anonymous listeners to capture.
			final String statusTemp = shelf;
			final boolean flag = shelf_true;
			
			// The zoom animation runs on every tap, but the detail screen opens only when the row
			// has a gid.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
					if(list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")){
						Intent intent = new Intent();
						intent.setClass(context, ShopkeeperGoodsDetailActivity.class);
						intent.putExtra("gid", list.get(position).get("gid").toString());
						intent.putExtra("platform", platform);
						context.startActivity(intent);
					}
				}
			});
			
			// When flag is false (the_deleted), a tap does nothing.
			holder.the_shelf.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(flag){
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
						if(list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")){
							String gid = list.get(position).get("gid").toString();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("gid", gid);
							bundle.putString("status", statusTemp);
							// The position travels as a string, so the receiver must parse it
							// back.
							bundle.putString("position", String.valueOf(position));
							msg.setData(bundle);
							// what = 1 is the only message code this adapter sends to the handler.
							msg.what = 1;
							// The list is redrawn from its current contents before the message is
							// posted, so any list change happens in the handler after this redraw.
							notifyDataSetChanged();
							handler.sendMessage(msg);															
						}
					}	
				}
			});

		}
	
		// The row is returned even when the list is empty, with its views left as inflated or as
		// recycled.
		return convertView;
	}
}
