/*
 * Holds the server addresses and the route names that requests use, as public static String
 * fields. A few full URLs come first, and nearly all the rest are Controller/action strings such
 * as Shop/appUpdate. In HttpRequest, each call posts to HTTP_LOGIN and picks the action by putting
 * one of these strings in the JSON interface field. The fields are not final, so any code can
 * reassign one, and every later read in the app sees the new value.
 */
package com.belrerel.store.network.http;

/**
 * Holds only static fields, so nothing here needs an instance.
 */
public class HttpURL {
    /**
     * Despite its name, this is the single address that getHomepageAds, getShopInput and
     * getVersionInfo all post to; those calls differ only in the interface value they send.
     */
    public static String HTTP_LOGIN = "http://www.shop-api.example/index.php/index/index/index/";
    /**
     * Ends with gid and a slash, so any value concatenated onto it lands straight after that
     * segment with no extra separator.
     */
    public static String HTTP_Distri_Goods = "http://d.share-api.example/index.php/shop/share/getwx/gid/";  //分享商品网址
    /**
     * Lives on the same share host as HTTP_Distri_Goods, which is a different host from
     * HTTP_LOGIN, and it ends with a slash so appended text forms a further path segment.
     */
    public static String HTTP_Lsdshare = "http://d.share-api.example/index.php/Shop/Share/index/";  //我要赚钱分享
    /**
     * Ends with token and a slash, so a value appended to it fills the segment after token.
     */
    public static String HTTP_Lsdshare2 = "http://d.share-api.example/index.php/shop/share/getopenid/token/";  //我要赚钱分享
    /**
     * A base path ending in sns and a slash; the rest of each request path has to be joined onto
     * it.
     */
    public static String HTTP_WEIXIN = "http://api.weixin.example/sns/";  // 微信登录：授权码换 access_token 与 openid、取用户资料

    /**
     * Carries no number; getVersionInfo sends exactly this value in the interface field.
     */
    public static String Interface = "Shop/appUpdate";  // app升级接口
    /**
     * Shop actions appear here and again further down, at getFendianMap, mallShop, refresh and
     * getFirstContent, so the controller prefix, not the field number, is what groups related
     * routes.
     */
    public static String Interface2 = "Shop/index";     // 首页接口
    /**
     * User/login is a User action; Gmanager/login further down is a separate route that happens to
     * share the action name.
     */
    public static String Interface3 = "User/login";     // 登录接口
    public static String Interface4 = "User/register";  // 注册接口
    /**
     * User/sendMessage differs from Card/sendMessage and Logistics/sendMessage only in the
     * controller prefix, so the whole string must be sent unchanged.
     */
    public static String Interface5 = "User/sendMessage"; //发送短信接口
    /**
     * From here the numbered routes switch between the Goods and Order controllers, because the
     * numbers follow declaration order rather than controller.
     */
    public static String Interface6 = "Goods/getGoodsDetail";    //商品详情接口
    public static String Interface7 = "Goods/addShoppingCart";   //加入购物车接口
    /**
     * The Order actions, checkOrder here and addOrder, payOrder, getOrderList and others below,
     * are scattered among other controllers' numbers.
     */
    public static String Interface8 = "Order/checkOrder";    //确认订单接口
    public static String Interface9 = "Goods/getShoppingCart"; //购物车接口
    public static String Interface10 = "Goods/delShoppingCart"; //  删除购物车商品接口
    public static String Interface11 = "Goods/changeCartNum";   // 更改购物车商品数量接口
    public static String Interface12 = "Order/addOrder";        // 生成订单接口
    /**
     * The four address routes, Interface13 to Interface16, are all User actions declared one after
     * another.
     */
    public static String Interface13 = "User/addressList";      // 地址列表接口
    public static String Interface14 = "User/deleteAddress";    // 删除地址接口
    public static String Interface15 = "User/modifyAddress";    // 修改地址接口
    public static String Interface16 = "User/addAddress";       // 添加地址接口
    /**
     * Shares the Pay controller with later named fields such as Pay/addMoneyOrder and
     * Pay/WxpayMoney.
     */
    public static String Interface17 = "Pay/getKeyInfo";        // 微信支付秘钥接口
    public static String Interface18 = "Order/payOrder";        // 支付订单接口
    public static String Interface19 = "Order/getOrderList";    // 订单列表接口
    public static String Interface20 = "Order/confirmReceipt";  // 确定收货接口
    public static String Interface21 = "Order/userDelOrder";    // 会员删除订单接口
    public static String Interface22 = "Order/remindFahuo";    // 会员提醒发货接口
    public static String Interface23 = "Order/getOrderInfo";    // 订单详情接口
    public static String Interface24 = "Goods/getCateGoods";    // 首页分类商品列表接口
    public static String Interface25 = "Goods/searchGoods";     // 搜索接口
    /**
     * Interface26 is the value getHomepageAds sends in the interface field.
     */
    public static String Interface26 = "Ad/getIndexAdvert";     // 得到首页广告接口
    public static String Interface27 = "User/modifyPassword";   // 修改密码接口
    public static String Interface28 = "User/forgetPassword";   // 忘记密码接口
    /**
     * Interface29 to Interface39 are all Upgrade actions in one unbroken run.
     */
    public static String Interface29 = "Upgrade/fenxiaoGoodList";   //升级所需的商品信息（分销）
    public static String Interface30 = "Upgrade/fenxiaoProfit";     //分销商详情
    public static String Interface31 = "Upgrade/fenxiaoRecord";     //推广记录
    public static String Interface32 = "Upgrade/getFendianInfo";    //分店盈利情况
    public static String Interface33 = "Upgrade/fendianOrder";      //分店订单信息
    public static String Interface34 = "Upgrade/fendianBalance";    //分店下单信息
    public static String Interface35 = "Upgrade/fenxiaoRanking";    //分销排行榜
    public static String Interface36 = "Upgrade/deleteStaff";       //删除员工
    public static String Interface37 = "Upgrade/fendianGoodList";   // 购买升级分店所需要的商品信息
    public static String Interface38 = "Upgrade/getProtocol";       // 分销商开店协议
    public static String Interface39 = "Upgrade/getCustomerAstatus"; // 获得会员是否有审核通过的申请（分店）
    public static String Interface40 = "Goods/getFendianGoods";      // 获取分店所需商品信息
    /**
     * Interface41 and Interface42 are User actions following the Goods route at Interface40, and
     * Interface43 switches back to Upgrade.
     */
    public static String Interface41 = "User/getOSS";               //  获取阿里云图片上传接口密钥
    public static String Interface42 = "User/updUserInfo";          // 用户信息修改接口
    public static String Interface43 = "Upgrade/upgradeFendian";    //  会员升级为分销商
    public static String Interface44 = "Sinfo/getShopInfo";         // 微官网首页信息接口
    /**
     * The action name myPrivate appears again under the Elife and Pay controllers, so only the
     * prefix separates these three routes.
     */
    public static String Interface45 = "Live/myPrivate";            //秘钥给我不发微信支付所需要的信息
    public static String Interface46 = "Live/rechargealipay";       // 支付宝充值接口
    public static String Interface47 = "Live/getlivepaytype";       // 获取充值方式  1钻石 2金额
    public static String Interface48 = "Live/Wxpay";               //  金额充值的时候发起微信支付的接口
    public static String Interface49 = "Live/getOneRec";            // 获取单个充值方式接口
    /**
     * Interface50 sits among the Live routes but names a Shop action.
     */
    public static String Interface50 = "Shop/getFendianMap";        // 根据坐标取得4个最近的分店信息
    public static String Interface51 = "Live/chargeUserIsAnchor";   // 判断用户是否能进入直播间
    public static String Interface52 = "Live/getlivelists";         //  获取直播列表
    public static String Interface53 = "Live/getvideolist";         // 获取回看列表
    public static String Interface54 = "Live/getTidandStream";      //  获取房间id直播推流
    public static String Interface55 = "Live/getrongyuntoken";      //  获取融云token接口
    public static String Interface56 = "Live/getaudiencelogo";      //  获取进入直播观众的信息接口
    public static String Interface57 = "Live/getgiftlist";          // 获取送礼物列表接口
    public static String Interface58 = "Live/getglist";             //  获取礼物列表接口
    public static String Interface59 = "Live/getusergiftlist";      // 获取用户包里礼物接口
    public static String Interface60 = "Live/givegift";             // 送礼物接口
    public static String Interface61 = "Live/addaudience";          // 添加直播观众到数据库接口
    public static String Interface62 = "Live/getlivevideo";         // 获得直播回看信息接口
    public static String Interface63 = "Live/getuserbeans";         // 得到用户拥有的金豆数接口
    /**
     * A full URL on HTTP_LOGIN's host rather than a Controller/action route; it ends with cid and
     * a slash, so an appended value fills that segment.
     */
    public static String Interface64 = "http://www.shop-api.example/index.php/index/share/sharelive/cid/"; // h5分享直播间
    public static String Interface65 = "Live/getlivebeans";         // 获取直播间充值方式
    public static String Interface66 = "Live/addrechargeorder";     // 生成充值订单
    public static String Interface67 = "Live/paybychange";          //余额支付接口
    public static String Interface68 = "Live/getliveaudienceinfo";  //直播间热度接口
    public static String Interface69 = "Live/getlivegoods";         //直播间商品信息
    /**
     * Interface70 to Interface72 form the News group.
     */
    public static String Interface70 = "News/getNewsList";          // 新闻资讯列表接口
    public static String Interface71 = "News/getNewsInfo";          // 新闻资讯详情接口
    public static String Interface72 = "News/addZan";               // 新闻资讯点赞接口
    /**
     * Interface73 is the value getShopInput sends in the interface field.
     */
    public static String Interface73 = "Sinfo/getShopInput";        //  店铺录入信息接口
    public static String Interface74 = "Function/getFunction";      // 微官网首页功能排序接口
    /**
     * Interface75 to Interface82 are all Elife actions.
     */
    public static String Interface75 = "Elife/chargeMobileDetail";  //话费明细
    public static String Interface76 = "Elife/rechargeMobileGetItemInfo";  // 得到话费充值的信息
    public static String Interface77 = "Elife/myPrivate";           // 获取秘钥给我发送
    public static String Interface78 = "Elife/getMobileFlowItems";  // 获取有所有充值的信息
    public static String Interface79 = "Elife/watercoal";           // 水费接口
    public static String Interface80 = "Elife/addwaterorder";       // 提交生成订单
    public static String Interface81 = "Elife/gameOrder";           // 购买道具游戏
    public static String Interface82 = "Elife/getOrdersList";       // 订单列表
    /**
     * Interface83 to Interface91 are Manager actions, and the Manager prefix returns at
     * Interface99 through Interface105.
     */
    public static String Interface83 = "Manager/bindShop";          //  绑定店铺
    public static String Interface84 = "Manager/getBind";           // 获取绑定店铺
    public static String Interface85 = "Manager/getOrder";          // 获取订单列表
    public static String Interface86 = "Manager/saveOrder";         // 查看订单
    public static String Interface87 = "Manager/getOrderInfo";      // 获取订单详情
    public static String Interface88 = "Manager/getGood";           // 获取商品列表
    public static String Interface89 = "Manager/saveGood";          // 更新商品信息
    public static String Interface90 = "Manager/getGoodInfo";       // 点击修改商品
    public static String Interface91 = "Manager/getFuncList";       // 得到功能列表
    /**
     * Interface92 to Interface98 are Card routes, except Interface95, which holds a full URL.
     */
    public static String Interface92 = "Card/getcardlist";          // 获取绑卡列表
    public static String Interface93 = "Card/getbanknamebycard";    // 判断银行卡信息
    public static String Interface94 = "Card/checkCard";            // 验证银行卡4要素接口
    /**
     * Uses HTTP_LOGIN's host but a different path, index/Getdir instead of index/index/index, so
     * it is a standalone address rather than an extension of HTTP_LOGIN.
     */
    public static String Interface95 = "http://www.shop-api.example/index.php/index/Getdir/bankcardagreement";  // 银行卡绑卡协议
    public static String Interface96 = "Card/sendMessage";          // 发送短信接口
    public static String Interface97 = "Card/checkcode";            //绑卡验证码验证
    public static String Interface98 = "Card/removecard";           // 删除绑卡接口
    public static String Interface99 = "Manager/getCommission";     // 获取佣金
    public static String Interface100 = "Manager/saveCommission";   // 保存佣金
    public static String Interface101 = "Manager/getCommissionDetailed";  // 获取佣金提现明细
    public static String Interface102 = "Manager/getMessageList";   // 获取消息列表
    public static String Interface103 = "Manager/getMessageListBycid";// 获取消息详情
    public static String Interface104 = "Manager/answerMessage";    //  回复消息
    public static String Interface105 = "Manager/addBindData";      //  提交绑定数据
    /**
     * Interface106 to Interface108 are the Video routes.
     */
    public static String Interface106 = "Video/getVideoInfo";       // 短视频详情接口
    public static String Interface107 = "Video/getVideoComment";    // 短视频评论接口
    public static String Interface108 = "Video/addVideoComment";    // 短视频添加评论
    /**
     * Interface109 and Interface110 return to the Shop controller.
     */
    public static String Interface109 = "Shop/mallShop";            // 物流商城列表
    public static String Interface110 = "Shop/refresh";             // 刷新云豆数
    public static String Interface111 = "Shop/getFirstContent";     // 访问首页数据
    /**
     * A Goods action declared between Shop and Order routes.
     */
    public static String Interface112 = "Goods/changeCartChoice";   // 购物车勾选接口
    public static String Interface113 = "Order/getGoodEvaluate";    // 评价页信息
    /**
     * From here the fields are named by purpose instead of by number, but they still hold
     * Controller/action strings.
     */
    public static String Interface_comment = "Order/getDetailEvaluate"; // 点击评价接口
    public static String Interface_add_comment = "Order/addDetailEvaluate"; // 添加评价接口
    public static String Interface_comment_detail = "Order/clickEvaluate"; // 点击评价详情接口
    /**
     * Only the value reaches a request, never the field name, so this naming style has no effect
     * on what is sent.
     */
    public static String Interface_order_num = "Order/getOrderByCid"; // 我的订单数量
    public static String Interface_get_activity_info = "Activity/getActivityInfo"; //活动中心列表
    public static String Interface_get_quick_list = "Quick/getQuickList"; // 获取快捷方式列表
    public static String Interface_get_integral_record = "User/getUserBalanceAndMoneyLogs"; // 获取余额和云豆币明细
    /**
     * This route, along with the later Interface_getAllCouponList and Interface_receive_Coupon, is
     * a User action dealing with coupons.
     */
    public static String Interface_get_mycoupon = "User/getuserscoupon"; //获取我的挚优券列表
    public static String Interface_get_BalanceAndMoney = "User/getUserBalanceAndMoney";  // 获取会员余额和云豆币
    public static String Interface_signaddbalance = "User/signaddbalance"; // 签到
    /**
     * Marketing is a controller that no other field here uses.
     */
    public static String Interface_register_balance = "Marketing/register_balance"; // 进入平台活动签到领取云豆币


    // 获取全部商品列表
    public static String Interface_getAllGoodsList = "Goods/getAllGoodsList";

    // 淘宝等级 接口
    public static String Interface_getLevel = "Sinfo/getLevel";
    //得到用户全部挚优券
    public static String Interface_getAllCouponList = "User/getallcouponlist";

    //领取挚优券
    public static String Interface_receive_Coupon = "User/receivecoupon";

    // 获取钱包页信息
    public static String Interface_getUserWalletDis = "Pay/getUserWalletDis";

    //获取用户充值等级列表
    public static String Interface_getrechargelist = "User/getrechargelist";

    //提交用户充值金额订单
    public static String Interface_addMoneyOrder = "Pay/addMoneyOrder";

    // 钱包充值余额支付接口
    public static String Interface_myPrivate = "Pay/myPrivate";
    //钱包充值微信支付接口
    public static String Interface_WxpayMoney = "Pay/WxpayMoney";

    // 获取供应商信息
    public static String Interface_getSuGouData = "Plat/getSuGouData";

    // 供应商列表接口
    public static String Interface_getShopList = "Plat/getShopList";

    // 分享商品
    public static String Interface_orderShare = "Order/orderShare";

    // 淘宝跳转淘口令
    public static String Interface_jumpByGid = "Goods/jumpByGid";

    //商家评论接口

    public static String Interface_getGysComment = "Plat/getGysComment";
    //商家详情接口

    public static String Interface_PlatGetShopInfo = "Plat/getShopInfo";
    /**
     * Like the fields just above it, this is a Goods action.
     */
    public static String Interface_getsharegoodslist = "Goods/getsharegoodslist";
    /**
     * Interface_JUDGEWX through Interface_TXLIST hold bare uppercase words with no controller or
     * slash, unlike every other route in this class.
     */
    public static String Interface_JUDGEWX = "JUDGEWX";
    public static String Interface_ALLMONEY = "ALLMONEY";
    public static String Interface_GETWXMONEY = "GETWXMONEY";
    public static String Interface_TXLIST = "TXLIST";

    //物流接口

    public static String Interface_getLogistics = "Order/getLogistics";
    //抢单接口

    public static String Interface_gmanagerlogin = "Gmanager/login";

    //接单
    public static String Interface_accept_order = "Gmanager/accept_order";
    //0接单 1订单详情
    public static String Interface_ordertype = "Gmanager/ordertype";


    //易宝支付信息
    public static String Interface_getyipaymsg = "Pay/getyipaymsg";
    //添加提现账号信息
    public static String Interface_addcusmoneyaddr = "User/addcusmoneyaddr";
    //取消订单
    public static String Interface_cancelOrder = "Order/cancelOrder";
    // 卡券信息
    public static String Interface_getVoucherInfo = "Voucher/getVoucherInfo";
    // 提交卡券订单
    public static String Interface_payVoucherOrder = "Voucher/payVoucherOrder";
    // 卡券首页
    public static String Interface_Voucher_getVoucherList = "Voucher/getVoucherList";
    // 核销卡券
    public static String Interface_Voucher_checkVoucherOrder = "Voucher/checkVoucherOrder";
    // 卡券创建订单
    public static String Interface_Voucher_addVoucherOrder = "Voucher/addVoucherOrder";
    // 卡券微信购买
    public static String Interface_VoucherWxpay = "Voucher/VoucherWxpay";
    // 支付宝购买
    public static String Interface_alipay = "Voucher/alipay";
    // 余额购买
    public static String Interface_moneyPay = "Voucher/moneyPay";
    // 获取新版本跳转
    public static String Interface_shopJumptype = "Voucher/shopJumptype";
    // 根据id获取管理员uid
    public static String Interface_getGmanagerUidById = "Voucher/getGmanagerUidById";

    // 卡券详情
    public static String Interface_getVoucherDetail = "Voucher/getVoucherDetail";
    // 获取核销首页
    public static String Interface_getRetailIndex = "Voucher/getRetailIndex";

    // 评论
    public static String Interface_getCommentList = "Voucher/getCommentList";

    // 核销成功后返回
    public static String Interface_getVoucherSuccess = "Voucher/getVoucherSuccess";
    //物流配送接口
    // 获取用户信息
    public static String Interface_Logistics_userinfo = "Logistics/userInfo";
    /**
     * The Logistics routes run from Interface_Logistics_userinfo to
     * Interface_Logistics_sureAcceptOrder, and this sendMessage is told apart from the User and
     * Card ones only by its prefix.
     */
    public static String Interface_Logistics_sendMessage = "Logistics/sendMessage";
    public static String Interface_Logistics_addUserData = "Logistics/addUserData";
    public static String Interface_Logistics_updateLocation = "Logistics/updateLocation";
    public static String Interface_Logistics_getOrderList = "Logistics/getOrderList";
    public static String Interface_Logistics_getShopList = "Logistics/getShopList";
    /**
     * Later Logistics fields reuse action names found elsewhere, such as getOrderInfo and
     * cancelOrder, so only the controller prefix separates them.
     */
    public static String Interface_Logistics_getLoginData = "Logistics/getLoginData";

    // 评论物流
    public static String Interface_Logistics_addShopReview = "Logistics/addShopReview";

    // 下单
    public static String Interface_Logistics_addOrder = "Logistics/addOrder";

    // 钱包
    public static String Interface_Logistics_getUsersBalance = "Logistics/getUsersBalance";

    // 钱包
    public static String Interface_Logistics_getBalance = "Logistics/getBalance";

    // 订单详情
    public static String Interface_Logistics_getOrderInfo = "Logistics/getOrderInfo";

    // 取消订单
    public static String Interface_Logistics_cancelOrder = "Logistics/cancelOrder";

    // 支付订单
    public static String Interface_Logistics_twocodeOrder = "Logistics/twocodeOrder";

    // 商家接单
    public static String Interface_Logistics_sureAcceptOrder = "Logistics/sureAcceptOrder";

    // 零售首页
    public static String Interface_Retail_retailIndex = "Retail/retailIndex";

    // 零售分类
    public static String Interface_Retail_retailGetGoodCategory = "Retail/retailGetGoodCategory";
    // 零售店铺信息
    public static String Interface_Retail_getRetailInfo = "Retail/getRetailInfo";
    // 卡券信息
    public static String Interface_Voucher_getVoucherInfo = "Voucher/getVoucherInfo";

    // 订单列表
    public static String Interface_Voucher_getVoucherOrderList = "Voucher/getVoucherOrderList";
    // 申请退款
    public static String Interface_Voucher_vouRefund = "Voucher/vouRefund";
    // 申请退款详情
    public static String Interface_Voucher_vouRefundDetail = "Voucher/vouRefundDetail";
}
