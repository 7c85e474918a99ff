/*
 * Builds the home screen's ListView from module maps, choosing each row's layout from the numeric
 * "mid" field. getItemViewType maps a mid to one of 26 type codes, and getView uses that code
 * twice. First it builds the matching column view when no recycled view exists and caches it in a
 * ColumnViewHolder tag. Then it binds the row's map through that view's setPosition overload. Some
 * views are also added, at creation only, to static lists on FragmentHome. The user group read
 * once in the constructor decides whether mid 42 gets a real view or a 1×1 placeholder.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.ui.fragment.FragmentHome;
import com.belrerel.store.ui.view.ColumnViewConvenienceService;
import com.belrerel.store.ui.view.ColumnViewEarlyStart;
import com.belrerel.store.ui.view.ColumnViewEarlyStartNewStyle;
import com.belrerel.store.ui.view.ColumnViewEvent;
import com.belrerel.store.ui.view.ColumnViewEveryoneBuys;
import com.belrerel.store.ui.view.ColumnViewFocus;
import com.belrerel.store.ui.view.ColumnViewGoodToday;
import com.belrerel.store.ui.view.ColumnViewHScrollGoods;
import com.belrerel.store.ui.view.ColumnViewHomeHead;
import com.belrerel.store.ui.view.ColumnViewNewestDynamic;
import com.belrerel.store.ui.view.ColumnViewOrderRelated;
import com.belrerel.store.ui.view.ColumnViewPersonalCenter;
import com.belrerel.store.ui.view.ColumnViewPersonalCenterList;
import com.belrerel.store.ui.view.ColumnViewPersonalCenterSupplier;
import com.belrerel.store.ui.view.ColumnViewPictureAdsTwo;
import com.belrerel.store.ui.view.ColumnViewPictures;
import com.belrerel.store.ui.view.ColumnViewPicturesEnterShop;
import com.belrerel.store.ui.view.ColumnViewRecommended;
import com.belrerel.store.ui.view.ColumnViewShopkeeperFunction;
import com.belrerel.store.ui.view.ColumnViewShoppingCartList;
import com.belrerel.store.ui.view.ColumnViewSuperBenefits;
import com.belrerel.store.ui.view.ColumnViewSupplierOrder;
import com.belrerel.store.ui.view.ColumnViewVideoPlay;
import com.belrerel.store.ui.view.ColumnViewWallet;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

public class HomeFragmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Passed to the column views that take a width argument in setPosition.
	 */
	private int screenWidth;
	/**
	 * Handed only to the shopping cart list view when it binds.
	 */
	private Handler shopCar_handler = null;
	/**
	 * Handed only to the new-style early start view when it binds.
	 */
	private ListView homeListview = null;

	/**
	 * ListView needs every getItemViewType result to lie in [0, getViewTypeCount()); the largest
	 * code below is 25, so the total is 26.
	 */
	private final int TYPE_TOTAL = 26; // type种类总数
	/**
	 * Fallback code for rows with a missing, blank or unrecognised mid; getView renders it as a
	 * 1×1 placeholder.
	 */
	private final int TYPE_COUNT = 0; // 第零种类型的item
	private final int TYPE_COUNT1 = 1; // 第1种类型的item
	private final int TYPE_COUNT2 = 2; // 第2种类型的item
	private final int TYPE_COUNT3 = 3; // 第3种类型的item
	private final int TYPE_COUNT4 = 4; // 第4种类型的item
	private final int TYPE_COUNT5 = 5; // 第5种类型的item
	private final int TYPE_COUNT6 = 6; // 第6种类型的item
	private final int TYPE_COUNT7 = 7; // 第7种类型的item
	private final int TYPE_COUNT8 = 8; // 第8种类型的item
	private final int TYPE_COUNT9 = 9; // 第9种类型的item
	private final int TYPE_COUNT10 = 10; // 第10种类型的item
	private final int TYPE_COUNT11 = 11; // 第11种类型的item
	private final int TYPE_COUNT12 = 12; // 第12种类型的item
	private final int TYPE_COUNT13 = 13; // 第13种类型的item
	private final int TYPE_COUNT14 = 14; // 第14种类型的item
	private final int TYPE_COUNT15 = 15; // 第15种类型的item
	private final int TYPE_COUNT16 = 16; // 第16种类型的item
	private final int TYPE_COUNT17 = 17; // 第17种类型的item
	private final int TYPE_COUNT18 = 18; // 第18种类型的item
	private final int TYPE_COUNT19 = 19; // 第19种类型的item
	private final int TYPE_COUNT20 = 20; // 第20种类型的item
	private final int TYPE_COUNT21 = 21; // 第21种类型的item
	private final int TYPE_COUNT22 = 22; // 第22种类型的item
	private final int TYPE_COUNT23 = 23; // 第23种类型的item
	private final int TYPE_COUNT24 = 24; // 第24种类型的item
	private final int TYPE_COUNT25 = 25; // 第25种类型的item

	/**
	 * Read once in the constructor, so a group change is seen only by a new adapter instance.
	 */
	private String userGroup = "";

	public HomeFragmentAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list,
			int screenWidth, Handler shopCar_handler, ListView homeListview) {
		this.context = context;
		this.list = list;
		this.screenWidth = screenWidth;
		this.shopCar_handler = shopCar_handler;
		this.homeListview = homeListview;
		// 从本地获得用户认证信息
		SharedPreferences setting = PreferenceHelper.getMyPreference()
				.getSetting();
		// With no saved value this is "", which never equals "2", so mid 42 rows get the
		// placeholder.
		userGroup = setting.getString("userGroup", "");
	}

	public int getCount() {
		// A null list yields zero rows.
		return list != null ? list.size() : 0;

	}

	public Object getItem(int position) {
		return list.get(position);

	}

	public long getItemId(int position) {
		// Ids are positions and so are not stable across list changes.
		return position;

	}

	@Override
	public int getItemViewType(int position) {
		// The guard uses list.get(position) before reading "mid"; an out-of-range position would
		// throw here.
		if (list != null && list.size() != 0
				&& list.get(position).get("mid") != null
				&& !list.get(position).get("mid").equals("")) {
			// 获取模块ID
			float the_mid = Float.parseFloat(list.get(position).get("mid")
					.toString());
			// 获取模块ID
			switch ((int) the_mid) {
			// 推荐好店
			case 5:
				return TYPE_COUNT1;
				// 今日好店
			case 6:
				return TYPE_COUNT2;
			case 7:
				return TYPE_COUNT3;
			case 8:
				return TYPE_COUNT4;
			case 9:
				// Type codes are not in mid order: mid 9 maps to 21 rather than to a code near 4.
				return TYPE_COUNT21;
			case 10:
				return TYPE_COUNT5;
			case 18:
				return TYPE_COUNT6;
			case 19:
				return TYPE_COUNT7;
			case 20:
				return TYPE_COUNT8;
			case 21:
				return TYPE_COUNT9;
			case 40:
				return TYPE_COUNT10;
			case 42:
				return TYPE_COUNT11;
			case 45:
				return TYPE_COUNT12;
				// 达人关注
			case 51:
				return TYPE_COUNT13;
				// 动态
			case 60:
				// Mids 60 and 62 share type 14 and one view class; getView re-reads the mid to
				// choose the display mode.
				return TYPE_COUNT14;
				// 图片动态
			case 62:
				return TYPE_COUNT14;
				// 视频播放
			case 76:
				return TYPE_COUNT15;
				// 【银行】
			case 80:
				return TYPE_COUNT16;
				// 便民服务（三横向滚动）
			case 82:
				return TYPE_COUNT17;
				// 店长常用功能
			case 91:
				return TYPE_COUNT18;
				// 便民服务：服务头部
			case 93:
				// Mids 82 and 93 share type 17, so recycled convenience views are reused across
				// both; binding passes the mid along.
				return TYPE_COUNT17;
				// 四个图片（130*100）
			case 98:
				return TYPE_COUNT19;
				// 横向商品滚动
			case 100:
				return TYPE_COUNT20;
			case 106:
				return TYPE_COUNT22;
				// 个人中心模块
			case 111:
				return TYPE_COUNT23;
				// 服务商订单
			case 112:
				// Mids 112 and 113 use the same view class but separate codes, so a recycled view
				// is only reused for the same mid.
				return TYPE_COUNT24;
				// 自取订单
			case 113:
				return TYPE_COUNT25;
			default:
				break;
			}
		}
		// Reached for a null or empty list, a blank mid, or any mid not listed above.
		return TYPE_COUNT;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct codes getItemViewType can return, or recycling breaks.
		return TYPE_TOTAL; // 一共有多少种ViewType
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ColumnViewHolder holder;
		// 获得type
		int type = getItemViewType(position);
		// 判断是否为空
		if (convertView == null) {
			// Only the field matching this type is filled; every other holder field stays null.
			holder = new ColumnViewHolder();
			TextView textView = null;
			switch (type) {
			// 推荐好店
			case TYPE_COUNT1:
				// Every column view is built in code with a null AttributeSet rather than inflated
				// from XML.
				convertView = new ColumnViewRecommended(context, null);
				holder.recommended = (ColumnViewRecommended) convertView;
				break;
			// 今日好店
			case TYPE_COUNT2:
				convertView = new ColumnViewGoodToday(context, null);
				holder.goodToday = (ColumnViewGoodToday) convertView;
				break;
			case TYPE_COUNT3:
				convertView = new ColumnViewSuperBenefits(context, null);
				holder.superBenefits = (ColumnViewSuperBenefits) convertView;
				break;
			case TYPE_COUNT4:
				convertView = new ColumnViewEarlyStart(context, null);
				holder.earlyStart = (ColumnViewEarlyStart) convertView;
				break;
			case TYPE_COUNT5:
				convertView = new ColumnViewEveryoneBuys(context, null);
				holder.everyoneBuys = (ColumnViewEveryoneBuys) convertView;
				break;
			case TYPE_COUNT6:
				convertView = new ColumnViewHomeHead(context, null);
				holder.homeHead = (ColumnViewHomeHead) convertView;
				break;
			case TYPE_COUNT7:
				convertView = new ColumnViewPictures(context, null);
				holder.pictures = (ColumnViewPictures) convertView;
				break;
			case TYPE_COUNT8:
				convertView = new ColumnViewPersonalCenter(context, null);
				holder.personalCenter = (ColumnViewPersonalCenter) convertView;
				// 把每个模块装到List中
				FragmentHome.pCenterColumnViewList.add(holder.personalCenter);
				break;
			case TYPE_COUNT9:
				convertView = new ColumnViewOrderRelated(context, null);
				holder.orderRelated = (ColumnViewOrderRelated) convertView;
				// 把每个模块装到List中
				FragmentHome.pCenterOrderColumnViewList.add(holder.orderRelated);
				break;
			case TYPE_COUNT10:
				convertView = new ColumnViewShoppingCartList(context, null);
				holder.shoppingCartList = (ColumnViewShoppingCartList) convertView;
				// 把每个模块装到List中
				FragmentHome.ShoppingCartViewList.add(holder.shoppingCartList);
				break;
			case TYPE_COUNT11:
				// The same userGroup test guards the binding below, and userGroup never changes
				// inside one adapter, so a placeholder is never bound as a real view.
				if (userGroup != null && userGroup.equals("2")) {
					convertView = new ColumnViewPersonalCenterList(context,
							null);
					holder.personalCenterList = (ColumnViewPersonalCenterList) convertView;
					// 把每个模块装到List中
					FragmentHome.pCenterColumnViewList2.add(holder.personalCenterList);
				} else {
					textView = new TextView(context);
					convertView = textView;
					// A 1×1 pixel TextView stands in so the row takes almost no space while still
					// giving the ListView a non-null view.
					textView.setWidth(1);
					textView.setHeight(1);
				}
				break;
			case TYPE_COUNT12:
				convertView = new ColumnViewPicturesEnterShop(context, null);
				holder.picturesEnterShop = (ColumnViewPicturesEnterShop) convertView;
				break;
			// 达人关注
			case TYPE_COUNT13:
				convertView = new ColumnViewFocus(context, null);
				holder.focus = (ColumnViewFocus) convertView;
				break;
			// 动态
			case TYPE_COUNT14:
				convertView = new ColumnViewNewestDynamic(context, null);
				holder.newestDynamic = (ColumnViewNewestDynamic) convertView;
				break;
			// 视频
			case TYPE_COUNT15:
				convertView = new ColumnViewVideoPlay(context, null);
				holder.videoPlay = (ColumnViewVideoPlay) convertView;
				break;
			// 【银行】
			case TYPE_COUNT16:
				convertView = new ColumnViewWallet(context, null);
				holder.wallet = (ColumnViewWallet) convertView;
				// 把“银行”模块装到list中
				FragmentHome.pCWalletList.add(holder.wallet);
				break;
			// 便民服务
			case TYPE_COUNT17:
				convertView = new ColumnViewConvenienceService(context, null);
				holder.convenienceService = (ColumnViewConvenienceService) convertView;
				break;
			// 店长常用功能
			case TYPE_COUNT18:
				convertView = new ColumnViewShopkeeperFunction(context, null);
				holder.shopkeeperFunction = (ColumnViewShopkeeperFunction) convertView;
				break;
			// 四个图片（130*100）
			case TYPE_COUNT19:
				convertView = new ColumnViewPictureAdsTwo(context, null);
				holder.pictureAdsTwo = (ColumnViewPictureAdsTwo) convertView;
				break;
			// 横向商品滚动
			case TYPE_COUNT20:
				convertView = new ColumnViewHScrollGoods(context, null);
				holder.hScrollGoods = (ColumnViewHScrollGoods) convertView;
				break;
			// 优惠
			case TYPE_COUNT21:
				convertView = new ColumnViewEvent(context, null);
				holder.event = (ColumnViewEvent) convertView;
				break;
			// 明日好店(新样式)
			case TYPE_COUNT22:
				convertView = new ColumnViewEarlyStartNewStyle(context, null);
				holder.earlyStartNewStyle = (ColumnViewEarlyStartNewStyle) convertView;
				break;
			// 个人中心模块
			case TYPE_COUNT23:
				convertView = new ColumnViewPersonalCenterSupplier(context, null);
				holder.personalCenterSupplier = (ColumnViewPersonalCenterSupplier) convertView;
				break;
			// 服务商订单
			case TYPE_COUNT24:
				convertView = new ColumnViewSupplierOrder(context, null);
				holder.supplierOrder = (ColumnViewSupplierOrder) convertView;
				break;
			// 自取订单
			case TYPE_COUNT25:
				// Self-pickup orders reuse ColumnViewSupplierOrder; the mid passed at binding
				// tells the two apart.
				convertView = new ColumnViewSupplierOrder(context, null);
				holder.supplierOrder = (ColumnViewSupplierOrder) convertView;
				break;
			default:
				// Placeholder for TYPE_COUNT; its holder is empty and binding skips it.
				textView = new TextView(context);
				convertView = textView;
				textView.setWidth(1);
				textView.setHeight(1);
				break;
			}
			// The holder is tagged even for placeholders, so the getTag cast in the else branch
			// always succeeds.
			convertView.setTag(holder);
		} else {
			holder = (ColumnViewHolder) convertView.getTag();
		}
		if (list != null && list.size() != 0) {
			// The bind is skipped for an empty or null list, though getCount already returns 0 in
			// both cases.
			LinkedHashTreeMap<String, Object> itemData = list.get(position);
			// 获取模块ID
			int the_mid = 0;
			// 此条数据所属item位置
			int index = position;
			switch (type) {
			case TYPE_COUNT1:
				// Each view class has its own setPosition signature, so the extra arguments differ
				// per case.
				holder.recommended.setPosition(itemData);
				break;
			case TYPE_COUNT2:
				holder.goodToday.setPosition(itemData);
				break;
			case TYPE_COUNT3:
				holder.superBenefits.setPosition(itemData);
				break;
			case TYPE_COUNT4:
				holder.earlyStart.setPosition(itemData);
				break;
			case TYPE_COUNT5:
				holder.everyoneBuys.setPosition(itemData);
				break;
			case TYPE_COUNT6:
				// The small int literals in these calls (2, 3, 4, 0) differ per view class and are
				// interpreted by that view.
				holder.homeHead.setPosition(itemData, screenWidth, 2, index);
				break;
			case TYPE_COUNT7:
				holder.pictures.setPosition(itemData, screenWidth, 3, index);
				break;
			case TYPE_COUNT8:
				holder.personalCenter.setPosition(itemData);
				break;
			case TYPE_COUNT9:
				holder.orderRelated.setPosition(itemData, index);
				break;
			case TYPE_COUNT10:
				holder.shoppingCartList.setPosition(itemData, shopCar_handler);
				break;
			case TYPE_COUNT11:
				// When the user group is not "2", the row is the placeholder and nothing is bound.
				if (userGroup != null && userGroup.equals("2")) {
					holder.personalCenterList.setPosition(itemData, index);
				}
				break;
			case TYPE_COUNT12:
				holder.picturesEnterShop.setPosition(itemData, screenWidth, 4,
						index);
				break;
			case TYPE_COUNT13:
				holder.focus.setPosition(itemData, index);
				break;
			case TYPE_COUNT14:
				// The mid is re-parsed with the same float truncation as getItemViewType; if it
				// were blank, the_mid stays 0 and neither branch binds.
				if (list.get(position).get("mid") != null
						&& !list.get(position).get("mid").equals("")) {
					// 获取模块ID
					float mid_float = Float.parseFloat(list.get(position)
							.get("mid").toString());
					the_mid = (int) mid_float;
				}
				// 动态
				if (the_mid == 60) {
					// mid 60 binds mode 1 and mid 62 binds mode 2 on the same view class.
					holder.newestDynamic.setPosition(itemData, screenWidth, 1);
				} else if (the_mid == 62) {
					holder.newestDynamic.setPosition(itemData, screenWidth, 2);
				}
				break;
			case TYPE_COUNT15:
				holder.videoPlay.setPosition(itemData, screenWidth, 0, index);
				break;
			case TYPE_COUNT16:
				holder.wallet.setPosition(itemData, index);
				break;
			case TYPE_COUNT17:
				// Same re-parse as for type 14, so mid 82 and mid 93 are passed to one shared view
				// along with their own mid.
				if (list.get(position).get("mid") != null
						&& !list.get(position).get("mid").equals("")) {
					// 获取模块ID
					float mid_float = Float.parseFloat(list.get(position)
							.get("mid").toString());
					the_mid = (int) mid_float;
				}
				// 便民服务（三横向滚动）
				if (the_mid == 82) {
					// 数据传递：listDataMap, position, mid
					holder.convenienceService.setPosition(itemData, index, 82);
				}
				// 便民服务：服务头部
				else if (the_mid == 93) {
					// 数据传递：listDataMap, position, mid
					holder.convenienceService.setPosition(itemData, index, 93);
				}
				break;
			case TYPE_COUNT18:
				holder.shopkeeperFunction.setPosition(itemData, index);
				break;
			case TYPE_COUNT19:
				holder.pictureAdsTwo.setPosition(itemData, index);
				break;
			case TYPE_COUNT20:
				holder.hScrollGoods.setPosition(itemData, screenWidth, index);
				break;
			case TYPE_COUNT21:
				holder.event.setPosition(itemData, index);
				break;
			case TYPE_COUNT22:
				// Only this view receives the ListView itself.
				holder.earlyStartNewStyle.setPosition(itemData, index, homeListview);
				break;
			case TYPE_COUNT23:
				holder.personalCenterSupplier.setPosition(itemData);
				break;
			case TYPE_COUNT24:
				// 服务商订单
				holder.supplierOrder.setPosition(itemData, index, 112);
				break;
			case TYPE_COUNT25:
				// 自取订单
				holder.supplierOrder.setPosition(itemData, index, 113);
				break;
			default:
				// The placeholder type has nothing to bind.
				break;
			}
		}
		return convertView;
	}

	/**
	 * One slot per column view class; a given holder has at most one slot set, and supplierOrder
	 * is shared by types 24 and 25.
	 */
	class ColumnViewHolder {
		public ColumnViewRecommended recommended;
		public ColumnViewGoodToday goodToday;
		public ColumnViewSuperBenefits superBenefits;
		public ColumnViewEarlyStart earlyStart;
		public ColumnViewEveryoneBuys everyoneBuys;
		public ColumnViewHomeHead homeHead;
		public ColumnViewPictures pictures;
		public ColumnViewPersonalCenter personalCenter;
		public ColumnViewOrderRelated orderRelated;
		public ColumnViewShoppingCartList shoppingCartList;
		public ColumnViewPersonalCenterList personalCenterList;
		public ColumnViewPicturesEnterShop picturesEnterShop;
		public ColumnViewFocus focus;
		public ColumnViewNewestDynamic newestDynamic;
		public ColumnViewVideoPlay videoPlay;
		public ColumnViewWallet wallet;
		public ColumnViewConvenienceService convenienceService;
		public ColumnViewShopkeeperFunction shopkeeperFunction;
		public ColumnViewPictureAdsTwo pictureAdsTwo;
		public ColumnViewHScrollGoods hScrollGoods;
		public ColumnViewEvent event;
		public ColumnViewEarlyStartNewStyle earlyStartNewStyle;
		public ColumnViewPersonalCenterSupplier personalCenterSupplier;
		public ColumnViewSupplierOrder supplierOrder;
	}

}
