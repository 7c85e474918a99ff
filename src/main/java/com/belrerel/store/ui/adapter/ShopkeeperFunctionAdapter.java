/*
 * Lists shop-owner function entries, each a string-keyed map, with a name plus a type suffix, a
 * logo, a description, a time and a payment split into integer and decimal parts. An action button
 * on each row changes its text, visibility and click target according to the status string given
 * to the constructor. For status "1", the button sends the user to LoginActivity when no login
 * token is in Database.USER_MAP. Otherwise, the row's bindstatus and bindshenhe choose between
 * ShopkeeperPerfectInformationActivity, ShopkeeperAuditStatusActivity and
 * ShopkeeperBindingProductActivity. For statuses "3" and "4", both the button and the row's child
 * layout open goods details by gid. The click listeners capture the row position and read the list
 * at click time, so the list must still hold that position when the user taps.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperAuditStatusActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperBindingProductActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperPerfectInformationActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 
* Description：店主功能列表适配器
 */
public class ShopkeeperFunctionAdapter extends BaseAdapter {

	
	/**
	 * context
	 */
	private Context context;
	
	/**
	 * 集合
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	
	/**
	 * Created in the constructor from the context's inflater service.
	 */
	private LayoutInflater mInflater = null;
	
	
	/**
	 * 跳转状态
	 */
	private String status = "";
	
	/**
	 * Caches one row's child views; getView stores it as the row's tag so recycled rows reuse it.
	 */
	public static class ViewHolder {
		/**
		 * Its click listener only reports the click to VdsAgent and starts no navigation.
		 */
		public LinearLayout layout;
		public TextView the_name;         //名称
	    /**
	     * Clickable only in status "3" or "4", where it opens goods details.
	     */
	    public RelativeLayout child_lay;   //子布局
		public ImageView goods_image;     //图片
		public TextView describe; //描述
	    /**
	     * price gets the whole part of the payment and price_decimal_part gets "." plus the
	     * fraction.
	     */
	    public TextView price;
		public TextView price_decimal_part;
		public TextView order_time;//时间
		/**
		 * The per-row action button; getView hides it first and then shows it as the status
		 * allows.
		 */
		public TextView perfect_information;//操作按钮
		
	}
	
	/**
	 * 
	* 描述：获取数据
	* 
	* @param context
	* @param list
	* @param status
	 */
	public ShopkeeperFunctionAdapter(Context context , ArrayList<LinkedHashTreeMap<String, Object>> list , String status){
		this.context = context;
		this.list = list;
		// status must be non-null, because getView and both click listeners call status.equals on
		// it.
		this.status = status;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position serves as the id, so ids are not stable if the list changes order.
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
		ViewHolder holder = null;
		// With no recycled row, one is inflated and its views are cached in a new ViewHolder.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopkeeper_function_listview_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.order_listview);
			holder.the_name = (TextView) convertView.findViewById(R.id.the_name);
			holder.child_lay = (RelativeLayout) convertView.findViewById(R.id.child_lay);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.describe = (TextView) convertView.findViewById(R.id.describe);
			holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.price_decimal_part = (TextView) convertView.findViewById(R.id.price_decimal_part);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.perfect_information = (TextView) convertView.findViewById(R.id.perfect_information);
			convertView.setTag(holder);
		} else{
			// A reused row keeps listeners and text from earlier positions, so everything below is
			// reassigned.
			holder = (ViewHolder) convertView.getTag();
			}
		/**设为默认*/
		holder.perfect_information.setVisibility(View.GONE);
		// The button was reset to hidden just above, so with an empty list or an unmatched status
		// no stale button from a recycled row stays visible.
		if(list != null && list.size() != 0){
			String type = "";
			// The four fields below default to an empty string, so none of them is ever null
			// further on.
			if(list.get(position).get("type")!= null && !list.get(position).get("type").equals("")){
				type= list.get(position).get("type").toString();
			}
			String bindstatus = "";
			if(list.get(position).get("bindstatus")!= null && !list.get(position).get("bindstatus").equals("")){
				bindstatus= list.get(position).get("bindstatus").toString();
			}
			
			String gid = "";
			if(list.get(position).get("gid")!= null && !list.get(position).get("gid").equals("")){
				gid= list.get(position).get("gid").toString();
			}
			
			String bindshenhe = "";
			if(list.get(position).get("bindshenhe")!= null && !list.get(position).get("bindshenhe").equals("")){
				bindshenhe= list.get(position).get("bindshenhe").toString();
			}
			
			/**跳转状态（1是完善资料 3产品续费 4:产品购买）*/
			if(status.equals("1")){
				/**完善资料*/
				if(type == null || type.equals("") ||  bindstatus == null || bindstatus.equals("")){
					// type and bindstatus start as empty strings, so only emptiness matters; if
					// either is empty, the button stays hidden.
					holder.perfect_information.setVisibility(View.GONE);
				}else{
					holder.perfect_information.setVisibility(View.VISIBLE);
					// bindstatus "1" with bindshenhe "2" shows the_see, bindstatus "1" with any
					// other bindshenhe shows audit_progress, and any other non-empty bindstatus
					// shows perfect_information.
					if(bindstatus.equals("1")){
						if(bindshenhe != null && bindshenhe.equals("2")){
							holder.perfect_information.setText(context.getResources().getString(R.string.the_see));
						}else{
							holder.perfect_information.setText(context.getResources().getString(R.string.audit_progress));
						}
					}else{
						holder.perfect_information.setText(context.getResources().getString(R.string.perfect_information));
					}
				}
			}else if(status.equals("3")){
				/**产品续费*/
				holder.perfect_information.setText(context.getResources().getString(R.string.the_renew));
				// The renew text is set in every case, but it is shown only when the row has a
				// gid.
				if(!gid.equals("")){
					holder.perfect_information.setVisibility(View.VISIBLE);
				}else{
					holder.perfect_information.setVisibility(View.GONE);
				}
			}else if(status.equals("4")){
				/**产品购买*/
				holder.perfect_information.setText(context.getResources().getString(R.string.buy_again));
				if(!gid.equals("")){
					holder.perfect_information.setVisibility(View.VISIBLE);
				}else{
					holder.perfect_information.setVisibility(View.GONE);
				}
			}else{
				// Any other status, such as "2", leaves the button hidden.
				holder.perfect_information.setVisibility(View.GONE);
			}

			String return_text = "";
			// Types "1", "2" and "3" add a suffix in full-width parentheses; any other type adds
			// no suffix.
			if(type.equals("1")){
				return_text = "（"+context.getResources().getString(R.string.the_shops)+"）";
			}else if(type.equals("2")){
				return_text = "（"+context.getResources().getString(R.string.the_market)+"）";
			}else if(type.equals("3")){
				return_text = "（"+context.getResources().getString(R.string.the_chain_store)+"）";
			}

			//产品名称
			if(list.get(position).get("fname") != null && !list.get(position).get("fname").equals("")){
				holder.the_name.setVisibility(View.VISIBLE);
				// A name with type "1" is shown as the name followed by the_shops in parentheses.
				holder.the_name.setText(list.get(position).get("fname").toString()+return_text);
			}else{
				holder.the_name.setVisibility(View.GONE);
			}
			
			//图片
			String picture = "";
			if(list.get(position).get("flogo") != null && !list.get(position).get("flogo").equals("")){
				picture= list.get(position).get("flogo").toString();
			}
			// FIT_CENTER scales the logo to fit inside the view without cropping.
			ImageLoader.setPicture(picture, holder.goods_image, ImageView.ScaleType.FIT_CENTER);

			//产品描述
			if(list.get(position).get("fdescription") != null && !list.get(position).get("fdescription").equals("")){
				holder.describe.setText(list.get(position).get("fdescription").toString());
			}else{
				// Cleared explicitly, so a recycled row does not keep another row's description.
				holder.describe.setText("");
			}

			//续费时间
			if(list.get(position).get("stime") != null && !list.get(position).get("stime").equals("")){
				holder.order_time.setText(list.get(position).get("stime").toString());
			}else{
				holder.order_time.setText("");
			}

			/**金额*/			
			float payment = 0.00f;
			if(list.get(position).get("payment") != null && !list.get(position).get("payment").equals("")){
			    // A missing or non-positive payment stays 0, and a non-numeric string makes
			    // parseFloat throw.
			    if(Float.parseFloat(list.get(position).get("payment").toString()) > 0){
			        payment = Float.parseFloat(list.get(position).get("payment").toString());
			    }			    
			}
			// The payment is split into a floored whole part and a decimal part built by
			// ServiceUtils.floatTakeDecimal. For 12.5, price shows "12" and the decimal view shows
			// "." plus floatTakeDecimal(12.5, 12).
			int discount_decimal_integer = (int)Math.floor(payment);
		    holder.price.setText(""+discount_decimal_integer);
		    holder.price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(payment, discount_decimal_integer));					
			
			// bindstatus and bindshenhe are reassigned above, so they cannot be captured by the
			// anonymous listener; these final copies are captured instead.
			final String bindstatusTemp = bindstatus;
			final String bindshenheTemp = bindshenhe;
			
			// Each bind installs a new listener, replacing the one a recycled row carried for its
			// earlier position.
			holder.perfect_information.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The stored type is cleared on every click, so only the logged-in status "1"
					// path below leaves a value in ShopkeeperCTYPE.
					PreferenceHelper.getMyPreference().getEditor().putString("ShopkeeperCTYPE", "").commit();
					
						String ctype = "";
						// The type is read again from the list at click time rather than captured,
						// so it reflects the list contents at the moment of the tap.
						if(list.get(position).get("type") != null && !list.get(position).get("type").equals("")){
							ctype = list.get(position).get("type").toString();
						}
					
					/**跳转状态（1是完善资料 3产品续费 4:产品购买）*/
					if(status.equals("1")){
						/**完善资料*/
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
						// Counts as logged in only when USER_MAP exists and holds a non-empty
						// token; otherwise the user is sent to LoginActivity.
						if(Database.USER_MAP != null && !Database.USER_MAP.equals("")
								&& Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")){
							// The row type is saved before any screen is started, so whichever
							// activity opens next can read it.
							PreferenceHelper.getMyPreference().getEditor().putString("ShopkeeperCTYPE", ctype).commit();

							// Clicks follow the same bindstatus and bindshenhe split as the button
							// text, so the_see leads to binding, audit_progress to the audit
							// screen and perfect_information to the form.
							if(bindstatusTemp.equals("1")){
								if(bindshenheTemp.equals("2")){
									//跳转相应界面 绑定产品界面
									Intent intent = new Intent(context, ShopkeeperBindingProductActivity.class);
									// The binding screen gets the type as an extra; the audit
									// screen gets bindshenhe instead.
									intent.putExtra("type", ctype);
									context.startActivity(intent);
								}else{
									Intent intent = new Intent(context, ShopkeeperAuditStatusActivity.class);
									intent.putExtra("bindshenhe", bindshenheTemp);
									context.startActivity(intent);
								}
							}else{
								//跳转相应界面 完善资料界面
								Intent intent = new Intent(context, ShopkeeperPerfectInformationActivity.class);
								context.startActivity(intent);
							}
						}else{
							//未登录
							//跳转相应界面 登录界面
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}

					}else if(status.equals("3") || status.equals("4")){
						// Without a gid, the click does nothing, not even the zoom animation.
						if(list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")){
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
							String gid = list.get(position).get("gid").toString();
							/**产品续费Or产品购买*/
							AdverJumpUtils.getGoodsDetalsJumpUtils(context, gid, "", "");
						}
					}
					
				}
			});
			
			// In statuses "3" and "4", tapping the row body does the same as the button, but with
			// a subtler 0.98 zoom.
			holder.child_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(status.equals("3") || status.equals("4")){
						if(list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")){
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
							String gid = list.get(position).get("gid").toString();
							/**产品续费Or产品购买*/
							AdverJumpUtils.getGoodsDetalsJumpUtils(context, gid, "", "");
						}
					}
				}
			});

			// A listener is still set, so taps on the outer layout are consumed and reported.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
				}
			});


		}
	
		// The row is returned even when the list is empty, with only the button state reset.
		return convertView;
	}

}
