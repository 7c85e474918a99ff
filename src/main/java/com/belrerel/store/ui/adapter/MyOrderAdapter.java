/*
 * Binds a list of order records, each a string-keyed map, to rows of a ListView. getView resets a
 * recycled row, fills in the shop name, the total split into whole and decimal parts and the item
 * count, then picks a status text and action buttons from the paytype, pstatus and ostatus values.
 * It also lays out goods thumbnails four to a row and sets up a comment button for completed
 * orders. Navigation buttons start activities through the context. Confirm receipt, delivery
 * reminder and delete are posted to the handler as what 1, 2 and 3, with oid and position in the
 * message data. The context must be an Activity, because getView casts it to one.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.ClassifyGoodsListActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyOrderDetailActivity;
import com.belrerel.store.ui.activity.PayWayActivity;
import com.belrerel.store.ui.activity.goods.CommentEditActivity;
import com.belrerel.store.ui.activity.goods.CommentWaitListActivity;
import com.belrerel.store.ui.activity.order.OrderTrackingActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * Rows and goods strips are inflated with a null parent, which this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Used for string resources and for startActivity, and cast to Activity when goods rows are
	 * inflated.
	 */
	private Context context;
	private LayoutInflater mInflater=null;
	/**
	 * One map per order; values are read with get and then toString, and the "goods" entry is cast
	 * to an ArrayList of maps.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Receives the row actions that this adapter does not handle itself: what 1 is confirm
	 * receipt, 2 is delivery reminder and 3 is delete.
	 */
	private Handler handler;
	/**
	 * When equal to "FM", lay3 is hidden in every row; the value is also passed on to the order
	 * detail screen.
	 */
	private String from;

	public MyOrderAdapter(Context context ,ArrayList<LinkedHashTreeMap<String, Object>> list ,Handler handler,String from){
		this.context=context;
		this.list=list;
		this.handler=handler;
		this.from=from;
		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return list!=null?list.size():0;
	}
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever orders are inserted or removed.
		return position;
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ViewHolder pattern: the view lookups run once per inflated row, and the holder is kept
		// in the tag for reuse.
		ViewHolder holder ;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_listview_item,null);
			holder.layout=(RelativeLayout)convertView.findViewById(R.id.order_listview);
			holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			holder.commodity_lay = (LinearLayout) convertView.findViewById(R.id.commodity_lay);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.price_decimal_part = (TextView) convertView.findViewById(R.id.price_decimal_part);
			holder.price_title_lay = (TextView) convertView.findViewById(R.id.price_title_lay);
			holder.total_commodity = (TextView) convertView.findViewById(R.id.total_commodity);
			holder.to_pay = (TextView) convertView.findViewById(R.id.to_pay);
			holder.buy_again = (TextView) convertView.findViewById(R.id.buy_again);
			holder.confirm_receipt = (TextView) convertView.findViewById(R.id.confirm_receipt);
			holder.reminder_delivery = (TextView) convertView.findViewById(R.id.reminder_delivery);
			holder.view_Logistics = (TextView) convertView.findViewById(R.id.view_Logistics);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			holder.lay3=(RelativeLayout)convertView.findViewById(R.id.lay3);
			holder.comment_now = (TextView) convertView.findViewById(R.id.comment_now);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The null check runs first, so a null from is treated like any value other than "FM" and
		// lay3 stays visible.
		if(from!=null && !from.equals("") && from.equals("FM")){
			holder.lay3.setVisibility(View.GONE);
		}else{
			holder.lay3.setVisibility(View.VISIBLE);
		}
		// Every button is reset here because a recycled row keeps the visibility left by the order
		// it showed before; the branches below only switch on the buttons that apply.
		holder.order_status.setTextColor(Database.colorvalue_default_maintone);
		holder.to_pay.setVisibility(View.INVISIBLE);
		holder.buy_again.setVisibility(View.INVISIBLE);
		holder.confirm_receipt.setVisibility(View.INVISIBLE);
		holder.reminder_delivery.setVisibility(View.INVISIBLE);
		holder.view_Logistics.setVisibility(View.GONE);
		holder.delete_btn.setVisibility(View.GONE);
		holder.comment_now.setVisibility(View.GONE);
		if(list!=null && list.size()!=0){
			if(list.get(position).get("appname")!=null && !list.get(position).get("appname").equals("")){
				holder.shop_name.setText(list.get(position).get("appname").toString());
			}
			// oamount stays 0 and sum stays "0.00" when the amount is missing, empty or parses to
			// zero; text that is not numeric makes parseFloat throw.
			float oamount=0;
			String sum="0.00";
			if(list.get(position).get("oamount")!=null && !list.get(position).get("oamount").equals("")){
				if(Float.parseFloat(list.get(position).get("oamount").toString())!=0){
					sum=list.get(position).get("oamount").toString();
					oamount=Float.parseFloat(sum);
				}
			}
			// The whole part goes in the price view; for 12.5 it shows "12", and the digits after
			// the dot come from ServiceUtils.floatTakeDecimal(12.5, 12).
			int oamount_int=(int) Math.floor(oamount);
			holder.price.setText(""+oamount_int);
			holder.price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(oamount, oamount_int));
			int allcount=0;
			if(list.get(position).get("allcount")!=null && !list.get(position).get("allcount").equals("")){
				// Parsed as a float and truncated, so "3.0" gives a count of 3.
				allcount=(int) Float.parseFloat(list.get(position).get("allcount").toString());
			}
			holder.total_commodity.setText(String.format(context.getResources().getString(R.string.total_commodity), allcount));
			// Default label, replaced by need_to_pay only for unpaid orders that are waiting for
			// payment.
			holder.price_title_lay.setText(context.getResources().getString(R.string.the_total_amount));
			// A missing paytype fails this test, so it takes the cash-on-delivery branch just like
			// "1". Values are compared with String.equals, so only String values can match.
			if(list.get(position).get("paytype")!=null && !list.get(position).get("paytype").equals("1")){  //线上支付
				// A null pstatus counts as paid. Example: paytype "2", pstatus "0", ostatus "1"
				// shows wait_for_payment, and shows to_pay only if the amount is above 0.
				if(list.get(position).get("pstatus")!=null && list.get(position).get("pstatus").equals("0")){  //未付款
					if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("1")){  //等待付款
						holder.order_status.setText(context.getResources().getString(R.string.wait_for_payment));
						holder.price_title_lay.setText(context.getResources().getString(R.string.need_to_pay));
						if(oamount>0){    //订单金额需要大于0元才出现  去付款按钮
							holder.to_pay.setVisibility(View.VISIBLE);
						}
					}else{  //订单已取消
						holder.order_status.setText(context.getResources().getString(R.string.the_canc));
						holder.buy_again.setVisibility(View.VISIBLE);
						holder.delete_btn.setVisibility(View.VISIBLE);
					}
				}else{   //已付款
					// Paid orders: "1" shows the reminder, "2" shows confirm receipt and
					// logistics, "3" shows buy again and delete, and any other value, including
					// null, is treated as cancelled.
					if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("1")){  //配送中
						holder.order_status.setText(context.getResources().getString(R.string.in_delivery));
						holder.reminder_delivery.setVisibility(View.VISIBLE);
					}else if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("2")){  //已发货
						holder.order_status.setText(context.getResources().getString(R.string.already_shipped));
						holder.confirm_receipt.setVisibility(View.VISIBLE);
						holder.view_Logistics.setVisibility(View.VISIBLE);
					}else if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("3")){  //订单完成
						holder.order_status.setText(context.getResources().getString(R.string.the_complete));
						holder.buy_again.setVisibility(View.VISIBLE);
						holder.delete_btn.setVisibility(View.VISIBLE);
					}else{  //订单已取消
						holder.order_status.setText(context.getResources().getString(R.string.the_canc));
						holder.buy_again.setVisibility(View.VISIBLE);
						holder.delete_btn.setVisibility(View.VISIBLE);
					}
				}
			}else{  //货到付款
				// Cash-on-delivery orders use the same ostatus mapping without looking at pstatus.
				if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("1")){  //配送中
					holder.order_status.setText(context.getResources().getString(R.string.in_delivery));
					holder.reminder_delivery.setVisibility(View.VISIBLE);
				}else if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("2")){  //已发货
					holder.order_status.setText(context.getResources().getString(R.string.already_shipped));
					holder.confirm_receipt.setVisibility(View.VISIBLE);
					holder.view_Logistics.setVisibility(View.VISIBLE);
				}else if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("3")){  //订单完成
					holder.order_status.setText(context.getResources().getString(R.string.the_complete));
					holder.buy_again.setVisibility(View.VISIBLE);
					holder.delete_btn.setVisibility(View.VISIBLE);
				}else {  //订单已取消
					holder.order_status.setText(context.getResources().getString(R.string.the_canc));
					holder.buy_again.setVisibility(View.VISIBLE);
					holder.delete_btn.setVisibility(View.VISIBLE);
				}
			}
			//店铺名称点击事件
			holder.shop_name.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					// Listeners are attached again on every bind, so each one captures this row's
					// position; the map is read only at click time.
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f); ///放大缩小动画
			        // The shop id is sent under the extra "cid", together with from "2".
			        if(list.get(position).get("sid")!=null && !list.get(position).get("sid").equals("")){
			        	String shop_id=list.get(position).get("sid").toString();
			        	Intent intent=new Intent(context,ClassifyGoodsListActivity.class);
						intent.putExtra("cid",shop_id);
						intent.putExtra("from", "2");
						context.startActivity(intent);
			        }
				}
			});
			//条目点击事件
			holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.98f); ///放大缩小动画
			        // Nothing happens on a row whose oid is missing or empty.
			        if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
			        	String oid=list.get(position).get("oid").toString();
			        	Intent intent=new Intent(context,MyOrderDetailActivity.class);
						intent.putExtra("oid",oid);
						intent.putExtra("from", from);
						context.startActivity(intent);
			        }
				}
			});
			// Snapshot of the amount text for the pay listener: either the raw oamount string or
			// "0.00".
			final String payAmount=sum;
			//去支付
			holder.to_pay.setOnClickListener(new OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f); ///放大缩小动画
			        if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
			        	// The amount is checked again because the listener is attached even when
			        	// to_pay is hidden.
			        	if(Float.parseFloat(payAmount)>0){   //支付金额大于0
				        	String oid=list.get(position).get("oid").toString();
				        	// kmoney defaults to "0" when it is missing or not positive;
				        	// money_price defaults to an empty string.
				        	String kmoney="0";
				        	if(list.get(position).get("kmoney")!=null && !list.get(position).get("kmoney").equals("")){
				        		if(Float.parseFloat(list.get(position).get("kmoney").toString())>0){
				        			kmoney=list.get(position).get("kmoney").toString();
				        		}
				        	}
				        	String money_price="";   //会员活动价格
				        	if(list.get(position).get("money_price")!=null && !list.get(position).get("money_price").equals("")){
				        		money_price=list.get(position).get("money_price").toString();
				        	}
				        	Intent intent=new Intent(context,PayWayActivity.class);
							intent.putExtra("oid",oid);
							intent.putExtra("sum", payAmount);
							intent.putExtra("kmoney",kmoney);
							intent.putExtra("money_price",money_price);
							context.startActivity(intent);
			        	}
			        }
				}
			});
			//确认收货
			holder.confirm_receipt.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f); ///放大缩小动画
					 if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
						String oid=list.get(position).get("oid").toString();
						// The position goes into the bundle as a string, so the handler has to
						// parse it back.
						Message message =new Message();
						Bundle bundle=new Bundle();
						bundle.putString("oid", oid);
						bundle.putString("position", String.valueOf(position));
						message.setData(bundle);
						message.what=1;
						// The list is refreshed before the message is sent.
						notifyDataSetChanged();
						handler.sendMessage(message);
					 }
				}
			});
			//提醒配送
			holder.reminder_delivery.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f); ///放大缩小动画
					if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
						String oid=list.get(position).get("oid").toString();
						Message message =new Message();
						Bundle bundle=new Bundle();
						bundle.putString("oid", oid);
						bundle.putString("position", String.valueOf(position));
						message.setData(bundle);
						// what 2 marks a delivery reminder, unlike the confirm-receipt message
						// above, which uses 1.
						message.what=2;
						notifyDataSetChanged();
						handler.sendMessage(message);
					}
				}
			});
			//查看物流
			holder.view_Logistics.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f); ///放大缩小动画
					if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
						String oid=list.get(position).get("oid").toString();
						// Logistics opens the tracking screen directly by oid and does not go
						// through the handler.
						Intent intent=new Intent(context,OrderTrackingActivity.class);
						intent.putExtra("oid", oid);
						context.startActivity(intent);
					}
				}
			});
			//删除操作
			holder.delete_btn.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.75f); ///放大缩小动画
					if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
						String oid=list.get(position).get("oid").toString();
						Message message =new Message();
						Bundle bundle=new Bundle();
						bundle.putString("oid", oid);
						bundle.putString("position", String.valueOf(position));
						message.setData(bundle);
						// what 3 asks the handler to delete the order at this position.
						message.what=3;
						notifyDataSetChanged();
						handler.sendMessage(message);
					}
				}
			});
			// Final so the buy-again listener can capture it. If the "goods" value is not an
			// ArrayList, the unchecked cast throws ClassCastException.
			final ArrayList<LinkedHashTreeMap<String, Object>> goods1;
			if(list.get(position).get("goods")!=null && !list.get(position).get("goods").equals("")){
				goods1=(ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("goods");
			}else{
				goods1=null;
			}
			int length =0;   //数组长度
			if(goods1!=null){
				// Ceiling division into rows of four: 5 goods give 5/4 = 1 plus 1 for the
				// remainder, so 2 rows; 8 goods give 2 rows; null goods give 0 rows.
				length=goods1.size()/4;
				if(goods1.size()%4!=0){   //余数不等于0,则另起一行
					length++;
				}
			}
			// Throws ClassCastException if the adapter was built with a context that is not an
			// Activity.
			LayoutInflater inflaters=((Activity)context).getLayoutInflater();
			/*移除图片框*/
			holder.commodity_lay.removeAllViews();
			/*每行添加最多四张图*/
			for (int i = 0; i < length; i ++) {
				// Old strips were removed above, and a new strip is inflated for each row on every
				// bind.
				View views=inflaters.inflate(R.layout.my_order_listview_item_child, null);
				ImageView goods_image  =(ImageView) views.findViewById(R.id.goods_image);  //单张商品图
				ImageView goods_image2 =(ImageView) views.findViewById(R.id.goods_image2); //2到4张商品图
				ImageView goods_image3 =(ImageView) views.findViewById(R.id.goods_image3); 
				ImageView goods_image4 =(ImageView) views.findViewById(R.id.goods_image4);
				TextView describe =(TextView) views.findViewById(R.id.describe);
				LinearLayout pic2 =(LinearLayout) views.findViewById(R.id.pic2);
				describe.setVisibility(View.GONE);
				pic2.setVisibility(View.GONE);
				// A single-item order shows the goods name next to the first image and hides pic2.
				// Every other order shows pic2 and no name in each row.
				if(goods1!=null && goods1.size()==1){  //数值为1
					describe.setVisibility(View.VISIBLE);
					pic2.setVisibility(View.GONE);
					if(goods1.get(0).get("gname")!=null && !goods1.get(0).get("gname").equals("") ){  //判断商品项目不为空
						describe.setText((CharSequence) goods1.get(0).get("gname"));
					}
				}else{
					describe.setVisibility(View.GONE);
					pic2.setVisibility(View.VISIBLE);
				}
				// Example with 6 goods: row 1 stops at j = 2 because position2 = 6 exceeds 5, so
				// images 3 and 4 of that row keep their default content. goods1 is non-null here,
				// since length > 0 only when goods1 is non-null.
				for (int j = 0; j < 4; j++) {
					int position2=i*4+j;  //原来的数据位置
					if(position2>goods1.size()-1) break; //超出商品数量时结束
					// A missing gimg passes an empty URL to ImageLoader.
					String url="";
					if(goods1!=null && goods1.size()!=0){
						if(goods1.get(position2).get("gimg")!=null && !goods1.get(position2).get("gimg").equals("")){
							url=(String) goods1.get(position2).get("gimg");
						}
					}
					if(j==0){//第一张 
						ImageLoader.setPicture(url, goods_image ,ImageView.ScaleType.FIT_CENTER);
					}
					if(j==1){//第2张
						ImageLoader.setPicture(url, goods_image2 ,ImageView.ScaleType.FIT_CENTER);
					}
					if(j==2){//第3张
						ImageLoader.setPicture(url, goods_image3 ,ImageView.ScaleType.FIT_CENTER);
					}
					if(j==3){//第4张
						ImageLoader.setPicture(url, goods_image4 ,ImageView.ScaleType.FIT_CENTER);
					}
				}
				holder.commodity_lay.addView(views);
			}
			
			// The comment button is considered only for completed orders. A missing evaluate
			// defaults to 2, which keeps the button hidden.
			if(list.get(position).get("ostatus")!=null && list.get(position).get("ostatus").equals("3")){  //订单完成  
				int evaluate=2;
				//接口:评论状态(0未评论，1已评论，2不能评论)
				if(list.get(position).get("evaluate")!=null && !list.get(position).get("evaluate").equals("")){   
					// The value is truncated through float parsing, so "1.0" counts as 1.
					evaluate=(int) Float.parseFloat(list.get(position).get("evaluate").toString());  
				}
				if(goods1!=null && goods1.size()!=0){
					// 0 labels the button comment_now and 1 labels it comment_again; any other
					// value hides it.
					if(evaluate==0){
						holder.comment_now.setVisibility(View.VISIBLE);
						holder.comment_now.setText(context.getResources().getString(R.string.comment_now));
					}else if(evaluate==1){
						holder.comment_now.setVisibility(View.VISIBLE);
						holder.comment_now.setText(context.getResources().getString(R.string.comment_again));
					}else{
						holder.comment_now.setVisibility(View.GONE);
					}
				}else{
					holder.comment_now.setVisibility(View.GONE);
				}
				// With an empty doid, a click opens the waiting-comment list for the whole order
				// instead of the edit screen.
				String doid="";
				if(list.get(position).get("doid")!=null && !list.get(position).get("doid").equals("")){
					doid=list.get(position).get("doid").toString();
				}
				if(goods1!=null && goods1.size()!=0){
					// The comment screen gets the first goods item's gid, image and name only.
					String gid="";
					if(goods1.get(0).get("gid")!=null && !goods1.get(0).get("gid").equals("") ){  //判断商品项目不为空
						gid=goods1.get(0).get("gid").toString();
					}
					String pic="";
					if(goods1.get(0).get("gimg")!=null && !goods1.get(0).get("gimg").equals("") ){  //判断商品项目不为空
						pic=goods1.get(0).get("gimg").toString();
					}
					String gname="";
					if(goods1.get(0).get("gname")!=null && !goods1.get(0).get("gname").equals("") ){  //判断商品项目不为空
						gname=goods1.get(0).get("gname").toString();
					}
					// Copied into finals for the listener. The button is visible only for "0" or
					// "1"; for other values the listener is still attached but the button is
					// hidden.
					final String comment_type=evaluate+"";
		        	final String orderDetailId=doid;
		        	final String goodsId=gid;
		        	final String goodsPic=pic;
		        	final String goodsName=gname;
					// Attached only for completed orders with goods. A recycled row may keep an
					// older listener, but the button was reset to GONE above and is shown again
					// only in this branch.
					holder.comment_now.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View view) {
							VdsAgent.onClick(this, view);
							ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f); ///放大缩小动画
							// A login token in Database.USER_MAP is required; without one the user
							// is sent to the login screen.
							if(Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("") ){
								if(orderDetailId!=null && !orderDetailId.equals("")){
									Intent intent=new Intent(context,CommentEditActivity.class);
									intent.putExtra("comment_type", comment_type);  //状态 0 为去评论，1为再评论
									intent.putExtra("id",orderDetailId);  //订单详情ID
									intent.putExtra("gid",goodsId);
									intent.putExtra("pic",goodsPic);
									intent.putExtra("gname",goodsName);
									intent.putExtra("from", "orderlist");
									context.startActivity(intent);
								}else if(list.get(position).get("oid")!=null && !list.get(position).get("oid").equals("")){
									String oid=list.get(position).get("oid").toString();
									Intent intent=new Intent(context,CommentWaitListActivity.class);
									intent.putExtra("from", "orderlist");
									intent.putExtra("oid", oid);
									context.startActivity(intent);
								}
							}else{ //未登录跳转到登录页
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}
					});
				}
			}
			//再次购买
			holder.buy_again.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View view) {
					// Buy again opens the detail page of the first goods item only, passing two
					// empty strings as the last arguments.
					VdsAgent.onClick(this, view);
					ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f); ///放大缩小动画
					if(goods1!=null && goods1.size()!=0){
						if(goods1.get(0).get("gid")!=null && !goods1.get(0).get("gid").equals("")){
							AdverJumpUtils.getGoodsDetalsJumpUtils(MyOrderAdapter.this.context, goods1.get(0).get("gid").toString(), "", "");
						}
					}
				}
			});
		}
		// With an empty list, the row comes back in its reset state, with no order data bound.
		return convertView;
	}
	/**
	 * Holds the row's views after the first lookup; it is stored as the row's tag and read back
	 * when the row is reused.
	 */
	public static class ViewHolder{
		public TextView shop_name,order_status,price,price_decimal_part,price_title_lay,total_commodity,to_pay,buy_again,
		confirm_receipt,reminder_delivery,view_Logistics,comment_now;
		public LinearLayout commodity_lay;
		public RelativeLayout layout,lay3;
		public ImageView delete_btn;
	}
}
