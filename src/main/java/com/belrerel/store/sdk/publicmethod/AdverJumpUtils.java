/*
 * Routes a tapped advertisement or link to the matching screen. ADJump switches on the ad type
 * code and either starts an activity directly or hands off to a helper that first asks the server
 * how to resolve the id, then picks a screen in the asynchronous callback. Each server-backed
 * helper builds a parameter map, merges the shared parameters from HttpRequest, serializes it to
 * JSON and runs a PublicGetMapTask, reading its code and mapLIST in onSucceed, where a code of
 * 1000 is the success case. Screens that need a signed-in user check for a non-empty token in
 * Database.USER_MAP and open LoginActivity instead.
 */
package com.belrerel.store.sdk.publicmethod;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.live.mediastreaming.LiveStreamingActivity;
import com.belrerel.store.ui.activity.ClassifyGoodsListActivity;
import com.belrerel.store.ui.activity.GoodsSupplierListActivity;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.HomeShopActivity;
import com.belrerel.store.ui.activity.HomeToHomeActivity;
import com.belrerel.store.ui.activity.HtmlGraphicDetailsActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MallEventActivity;
import com.belrerel.store.ui.activity.MoneyRechargeActivity;
import com.belrerel.store.ui.activity.NewsDetailsActivity;
import com.belrerel.store.ui.activity.distribution.DistriAuthoActivity;
import com.belrerel.store.ui.activity.distribution.DistributionActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.activity.retailstore.RetailShopHomepageActivity;
import com.belrerel.store.ui.activity.sugoo.SugooHomeActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherHomeActivity;
import com.belrerel.store.ui.activity.sugoo.SupVouchersActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告跳转 ADType:
 * 
 * 不需要跳转： 0
 * 
 * 图文推广 1
 * 
 * 商品推广 3
 * 
 * 直播推广 7
 * 
 * 视频推广 4
 * 
 * 文章 9
 * 
 * 其他连接 2
 * 
 */

public class AdverJumpUtils {
	
    /**
     * Codes not listed, including 0, reach default and do nothing. adver_link holds a URL,
     * category id, goods id, news id, shop link or activity id depending on the type; view only
     * anchors the coupon popup, and ad_id and type only feed the supplier cases.
     */
    public static void ADJump(Context context,int ADType,String adver_link,View view,String ad_id,String type) {
    	
    	switch (ADType) {
		case 1:
			  Intent intent = new Intent(context, HtmlGraphicDetailsActivity.class);
			  // The title is sent empty; the detail screen receives only the link in strUrl.
			  intent.putExtra("title", "");
			  intent.putExtra("strUrl", adver_link);
			  context.startActivity(intent);
			break;
		case 2:
			Intent sameintent = new Intent(context, ClassifyGoodsListActivity.class);
			sameintent.putExtra("cid", adver_link);
			sameintent.putExtra("from", "1");
			context.startActivity(sameintent);
			break;
		case 3:
			// Goods ads go through a server lookup that may open a shop home instead of the goods
			// page; from and pid are passed empty.
			getGoodsDetalsJumpUtils(context, adver_link,"", "");
			break;
		case 7:
			// Live streaming needs a login; startIntent shows the login screen when no token is
			// stored.
			startIntent(context, LiveStreamingActivity.class);
			break;
		case 4:
			if(adver_link!=null&&!adver_link.equals("")){
				// The static flag on KSYunMediaPlayer is set before the full-screen player opens;
				// video articles in getNewsDetalsData set it the same way.
				KSYunMediaPlayer.isClickFullscreen = true;
				KSYVideoPlayerFullScreenActivity.toActivity(context, adver_link,"");
			}
			break;
		case 9:
			getNewsDetalsData(context, adver_link);
			break;
		case 10:
			// Both values are written and committed before any screen starts, so they are already
			// saved when the next screen opens.
			PreferenceHelper.getMyPreference().getEditor().putString("Jump_News_Ncid",adver_link).commit();
			PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "55").commit();
			// When the HomeShopActivity preference is true, the saved HomeShop_suid (default "")
			// chooses the shop; otherwise the plain home screen opens.
			if(PreferenceHelper.getMyPreference().getSetting().getBoolean("HomeShopActivity",false)){
				HomeShopActivity.toActivity(context, PreferenceHelper.getMyPreference().getSetting().getString("HomeShop_suid", ""));
			}else{
			Intent newsintent = new Intent(context, HomeActivity.class);
			context.startActivity(newsintent);}
			break;
		case 11:
			if(adver_link!=null&&!adver_link.equals("")){
			HomeToHomeActivity.toActivity(context, adver_link);
			}
			break;
		case 12:
			// The popup is anchored on the passed view and given "3" with the remaining arguments
			// empty or null.
			ReceiveCouponUtil.showReceiveCouponPopWindow(context, view, "3", "",null, null);
			break;
		case 13:
			Intent gintent = new Intent(context, GoodsSupplierListActivity.class);
			gintent.putExtra("ad_id", ad_id);
			context.startActivity(gintent);
			break;
		case 14:
			  if(adver_link!=null&&!adver_link.equals("")){
			getShopFrontPageJumpUtils(context,adver_link);}
			break;
		case 15:
			  
			    // Mode 2 means a rejected or failed authorization check still leads to the
			    // authorization screen.
			    DistriAuthoJump(context,2);
			  
			break;
		case 16:
			  if(adver_link!=null&&!adver_link.equals("")&&type!=null&&!type.equals("")){
			     // Both the link and the type string are required; type later decides which shop
			     // screen opens.
			     getSupplierServiceJumpUtils(context,adver_link,type);}
			break;
		case 17:
			// Recharge, like live streaming, is gated on a stored token.
			startIntent(context,MoneyRechargeActivity.class);
			break;
		case 18:
			  if(adver_link!=null&&!adver_link.equals("")){
				  Intent hintent = new Intent(context, MallEventActivity.class);
				  hintent.putExtra("aid", adver_link);
				  context.startActivity(hintent);  
			  }
			
			break;
		case 20:
           if(type!=null&&!type.equals("")){
			Intent hotelintent = new Intent(context, GoodsSupplierListActivity.class);
			hotelintent.putExtra("ad_id", ad_id);
			// The type argument is reused here as the sid extra, and the case does nothing when it
			// is null or empty.
			hotelintent.putExtra("sid", type);
			context.startActivity(hotelintent);}
			break;

		default:
			break;
		}
    	
    	
    	
    
}
    /**
     * 分销号授权 mode【1：授权成功进入分销中心，授权失败不跳转；2：授权成功进入分销中心，授权失败进入授权中心】
     * 
     * @param context
     */
    public static void DistriAuthoJump(final Context context,final int mode) {
    	// Only a signed-in user with a non-empty token triggers the server check; otherwise the
    	// login screen opens and mode plays no part.
    	if (Database.USER_MAP != null && Database.USER_MAP.size() != 0&&!Database.USER_MAP.equals("")
				&&Database.USER_MAP.get("token")!=null&&!Database.USER_MAP.get("token").equals("")) {
    
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("token", Database.USER_MAP.get("token"));
			// Unlike the other helpers, the interface name goes under "request" with the merged
			// parameters nested under "param", and the task is sent to HttpURL.HTTP_Lsdshare.
			param.putAll(HttpRequest.getRequestParameters());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("request", HttpURL.Interface_JUDGEWX);
			map.put("param", param);
			String jsonString = JsonHelper.toJson(map);
			final PublicGetMapTask task = new PublicGetMapTask("", context, null,
					jsonString,HttpURL.HTTP_Lsdshare);
			task.execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					// Code 1000 opens the distribution center whatever the mode.
					if (task.code == 1000) {
						
						Intent intent = new Intent(context, DistributionActivity.class);
						context.startActivity(intent);
					} else {
						// With mode 1 a rejected check ends without a screen; with any other mode
						// the authorization screen opens with the url from the response, or ""
						// when it is absent or empty.
						if(mode!=1){
							String url = "";
							if (task.mapLIST != null && task.mapLIST.size() != 0&&task.mapLIST.get("url") != null&&!task.mapLIST.get("url").equals("")) {
										
								url = task.mapLIST.get("url").toString();
					    	}
							Intent intent = new Intent(context, DistriAuthoActivity.class);
							intent.putExtra("url", url);
							context.startActivity(intent);}
						
						
					}
				}
				@Override
				public void onFailed() {
                  // A failed request in any mode but 1 also opens the authorization screen, with
                  // an empty url.
                  if(mode!=1){
					  Intent intent = new Intent(context, DistriAuthoActivity.class);
					  intent.putExtra("url", "");
					  context.startActivity(intent);}
					
				 }
			});
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
}
	/**
	 * 根据商品id获取跳转方式并跳转
	 * 
	 * @param context
	 *            上下文
	 */
	public static void getGoodsDetalsJumpUtils(final Context context,final  String gid,final String from,final String pid) {
		Map<String, Object> regMap = new HashMap<String, Object>();
		regMap.put("gid", gid);
		regMap.putAll(HttpRequest.getRequestParameters());
		regMap.put("interface", HttpURL.Interface_jumpByGid);
		String jsonString = JsonHelper.toJson(regMap);
		final PublicGetMapTask taskcode = new PublicGetMapTask("", context,
				null, jsonString);
		taskcode.execute(new TaskCallback() {
			
			@Override
			public void onFailed() {

				// A failed lookup falls back to the plain goods detail page, so the tap still
				// opens something.
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("from", from);
				intent.putExtra("pid", pid);
				context.startActivity(intent); 

			}
			
			
			
			@Override
			public void onSucceed() {
				
				// Only a 1000 code with a non-empty map is inspected further; any other response
				// also ends on the goods detail page.
				if (taskcode.code == 1000
						&& taskcode.mapLIST != null
						&& taskcode.mapLIST.size() != 0) {
					String groupid = "";
					// A missing or empty groupid or suid stays "", which fails every shop branch
					// below.
					if (taskcode.mapLIST.get("groupid") != null&&!taskcode.mapLIST.get("groupid").equals("")) {
										
						groupid = taskcode.mapLIST.get("groupid").toString();
					}	                         
					String suid = "";
					if (taskcode.mapLIST.get("suid") != null&&!taskcode.mapLIST.get("suid").equals("")) {
										
						suid = taskcode.mapLIST.get("suid").toString();
					}	                         
					// With a suid present, groupid "11" opens SugooHomeActivity with suid and gid,
					// "98" the voucher home and "99" the retail shop home; for example groupid
					// "99" with suid "s1" opens RetailShopHomepageActivity for "s1". Any other
					// groupid, or an empty suid, opens the goods page.
					if(groupid!=null&&groupid.equals("11")&&suid!=null&&!suid.equals("")){
						Intent hintent = new Intent(context, SugooHomeActivity.class);
						hintent.putExtra("suid", suid);
						hintent.putExtra("gid", gid);
						context.startActivity(hintent);
					}else if(groupid!=null&&groupid.equals("98")&&suid!=null&&!suid.equals("")){
						Intent iintent = new Intent(context, SugooVoucherHomeActivity.class);
						iintent.putExtra("suid", suid);
						context.startActivity(iintent);
						
					}else if(groupid!=null&&groupid.equals("99")&&suid!=null&&!suid.equals("")){
						Intent rintent = new Intent(context, RetailShopHomepageActivity.class);
						rintent.putExtra("suid", suid);
						context.startActivity(rintent);
					}else{
						Intent intent = new Intent(context, GoodsDetailsActivity.class);
						intent.putExtra("gid", gid);
						intent.putExtra("from", from);
						intent.putExtra("pid", pid);
						context.startActivity(intent);
					}
				}else{
					Intent intent = new Intent(context, GoodsDetailsActivity.class);
					intent.putExtra("gid", gid);
					intent.putExtra("from", from);
					intent.putExtra("pid", pid);
					context.startActivity(intent);	
				}
				
			}
		});
	}
	
	/**
	 * 根据id获取新闻文章资讯详情
	 */
	private static void getNewsDetalsData(final Context context,final String nid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nid", nid);
		// The token is sent as an empty string, so the lookup does not carry the signed-in user.
		map.put("token", "");
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface71);
		String json = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask("", context, null,
				json);
		task.execute(new TaskCallback() {

			// On failure no screen opens.
			@Override
			public void onFailed() {


			}

			@Override
			public void onSucceed() {
				// Only a 1000 response with a non-empty map leads anywhere; other responses open
				// no screen.
				if (1000 == task.code && task.mapLIST != null
						&& task.mapLIST.size() != 0) {
					if(task.mapLIST.get("ntype") != null&&!task.mapLIST.get("ntype").equals("")) {
						// ntype is parsed as a float and truncated, so "6.0" becomes 6 and so does
						// "6.9".
						int ntype = (int) Float.parseFloat(task.mapLIST.get("ntype").toString());
						// Type 6 is a video: content is handed to the full-screen player the way
						// case 4 hands over a link, with title as the second argument (default
						// ""); if content is missing or empty nothing opens.
						if(ntype==6){
							if(task.mapLIST.get("content") != null&&!task.mapLIST.get("content").equals("")) {
								String content = task.mapLIST.get("content").toString();
								String title = "";
								if(task.mapLIST.get("title") != null&&!task.mapLIST.get("title").equals("")) {
									title = task.mapLIST.get("title").toString();
								}
								KSYunMediaPlayer.isClickFullscreen = true;
								KSYVideoPlayerFullScreenActivity.toActivity(context, content,title);
							}
						}else{
				// Any other ntype opens the article detail screen by nid.
				Intent intent = new Intent(context, NewsDetailsActivity.class);
				intent.putExtra("nid", nid);
				context.startActivity(intent);}
				} else {
					// This branch belongs to the ntype check, so it runs when the response
					// succeeded but carries no ntype.
					Intent intent = new Intent(context, NewsDetailsActivity.class);
					intent.putExtra("nid", nid);
					context.startActivity(intent);
				}
				}
			}

		});

	}
	/**
	 * 根据链接获取店铺前台跳转方式
	 * 
	 * @param context
	 *            上下文
	 */
	public static void getShopFrontPageJumpUtils(final Context context,final String link) {

		// link is both the lookup key and the suid or id handed to whichever screen is chosen.
		Map<String, Object> regMap = new HashMap<String, Object>();
		regMap.put("link", link);
		regMap.putAll(HttpRequest.getRequestParameters());
		regMap.put("interface", HttpURL.Interface_shopJumptype);
		String jsonString = JsonHelper.toJson(regMap);
		final PublicGetMapTask taskcode = new PublicGetMapTask("", context,
				null, jsonString);
		taskcode.execute(new TaskCallback() {
			
			@Override
			public void onFailed() {


			}
			
			
			
			@Override
			public void onSucceed() {
				
				if (taskcode.code == 1000
						&& taskcode.mapLIST != null
						&& taskcode.mapLIST.size() != 0) {
					String type = "";
					if (taskcode.mapLIST.get("type") != null&&!taskcode.mapLIST.get("type").equals("")) {
										
						type = taskcode.mapLIST.get("type").toString();
					}	                         
					if(type!=null&&!type.equals("")){
						// type "1" opens the voucher home, "2" the retail shop home and "99"
						// HomeToHomeActivity; any other type, a non-1000 code or a failed request
						// opens nothing.
						if(type.equals("1")){
							Intent iintent = new Intent(context, SugooVoucherHomeActivity.class);
							iintent.putExtra("suid", link);
							context.startActivity(iintent);
						}else if(type.equals("2")){
							Intent rintent = new Intent(context, RetailShopHomepageActivity.class);
							rintent.putExtra("suid", link);
							context.startActivity(rintent);
						}else if(type.equals("99")){
							HomeToHomeActivity.toActivity(context,link);
						}
					}
					
				}
			}
		});
	}
	/**
	 * 获取供应商服务跳转
	 * 
	 * @param context
	 *            上下文
	 */
	public static void getSupplierServiceJumpUtils(final Context context,final String link,final String type) {
		// The server resolves link to a suid and a vid; the caller's type, not the response,
		// chooses the screen.
		Map<String, Object> regMap = new HashMap<String, Object>();
		regMap.put("link", link);
		regMap.putAll(HttpRequest.getRequestParameters());
		regMap.put("interface", HttpURL.Interface_getGmanagerUidById);
		String jsonString = JsonHelper.toJson(regMap);
		final PublicGetMapTask taskcode = new PublicGetMapTask("", context,
				null, jsonString);
		taskcode.execute(new TaskCallback() {
			
			@Override
			public void onFailed() {
				


			}
			
			
			
			@Override
			public void onSucceed() {
				
				if (taskcode.code == 1000
						&& taskcode.mapLIST != null
						&& taskcode.mapLIST.size() != 0) {
					String suid = "";
					if (taskcode.mapLIST.get("suid") != null&&!taskcode.mapLIST.get("suid").equals("")) {
										
						suid = taskcode.mapLIST.get("suid").toString();
					}	                         
					String vid = "";
					if (taskcode.mapLIST.get("vid") != null&&!taskcode.mapLIST.get("vid").equals("")) {
										
						vid = taskcode.mapLIST.get("vid").toString();
					}	                         
					// Nothing opens without a suid. type "3" opens SugooHomeActivity, "5" the
					// retail shop home and "7" SupVouchersActivity only when vid is present; for
					// example type "7" with a suid but vid "" opens nothing.
					if(suid!=null&&!suid.equals("")&&type!=null&&!type.equals("")){
						if(type.equals("3")){
							Intent iintent = new Intent(context, SugooHomeActivity.class);
							iintent.putExtra("suid", suid);
							context.startActivity(iintent);
						}else if(type.equals("5")){
							Intent rintent = new Intent(context, RetailShopHomepageActivity.class);
							rintent.putExtra("suid", suid);
							context.startActivity(rintent);
						}else if(type.equals("7")){
							if(vid!=null&&!vid.equals("")){
								Intent hintent = new Intent(context, SupVouchersActivity.class);
								hintent.putExtra("vid", vid);
								context.startActivity(hintent);
							}
						}
					}
				}
				
			}
		});
	
}
	/**
	 * Opens activityClass only when USER_MAP holds a non-empty token; otherwise LoginActivity
	 * opens in its place and the requested class is not passed along.
	 */
	public static void startIntent(Context context, Class activityClass) {
		if (Database.USER_MAP != null && Database.USER_MAP.size() != 0&&!Database.USER_MAP.equals("")
				&&Database.USER_MAP.get("token")!=null&&!Database.USER_MAP.get("token").equals("")) {
			context.startActivity(new Intent(context, activityClass));
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}
}
