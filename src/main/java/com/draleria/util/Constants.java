/*
 * Holds the app's shared constants: keys for extras and stored values, event names, request,
 * result and action codes, relative API paths and absolute mobile page URLs. Everything is a
 * compile-time literal except cacheDirPath, which is built from appDirName and the platform file
 * separator. Several groups only work as sets of distinct values, so edit an entry with its
 * neighbours in view.
 */
package com.draleria.util;

import java.io.File;

public class Constants {
    /**
     * WeChat app id kept as a separate literal from the one WxPayHelper passes to WXAPIFactory, so
     * changing one does not change the other.
     */
    public static final String wxAppId = "YOUR_WX_APP_ID";
    /**
     * Reused by cacheDirPath at the end of the class, so renaming it moves that path too.
     */
    public static final String appDirName = "shopapp";

    /**
     * Key names for stored or passed values; each must stay distinct, since two constants with the
     * same string would read and write the same slot.
     */
    public static final String tagKey = "TAG";
    public static final String messageKey = "MESSAGE";
    public static final String tokenKey = "TOKEN";
    public static final String userKey = "USER";
    public static final String guideKey = "GUIDE";
    public static final String mobileKey = "MOBILE";
    /**
     * ORDER_SN here and ORDERSN in orderSnLegacyKey are different strings, so a value stored under
     * one is not found under the other.
     */
    public static final String orderSnKey = "ORDER_SN";
    public static final String spMobileKey = "SP_MOBILE";
    public static final String orderInfoKey = "ORDERINFO";
    public static final String goodsKey = "GOODS";
    public static final String cartKey = "CART";
    public static final String addressKey = "ADDRESS";
    public static final String cityKey = "C_CITY";
    public static final String titleKey = "TITLE";
    public static final String booleanKey = "BOOLEAN";
    public static final String urlKey = "URL";
    public static final String orderInIdKey = "ORDERINID";
    public static final String needBackKey = "NEEDBACK";
    public static final String userCardKey = "USERCARD";
    public static final String cardIdKey = "CARDID";
    public static final String numKey = "NUM";
    public static final String typeKey = "TYPE";
    /**
     * Unlike the neighbouring keys these two are lower case, and string keys match
     * case-sensitively, so the spelling must stay exact.
     */
    public static final String latKey = "lat";
    public static final String lngKey = "lng";
    public static final String registrationIdKey = "REGISTRATIONID";
    /**
     * A relative path rather than a key; it is the same path that goodsDetailUrl spells out in
     * full on the mobile host.
     */
    public static final String goodsDetailPath = "app-goods/detail";
    public static final String countdownKey = "COUNTDOWN";
    public static final String joinIdKey = "JOINID";
    public static final String orderListKey = "ORDERLIST";
    public static final String orderSnLegacyKey = "ORDERSN";

    /**
     * Named after its own value; it must not collide with the other request and result codes in
     * this class.
     */
    public static final int resultCode152 = 152;
    /**
     * 0x0200 is 512, directly below the action codes 513 to 518 declared further down, so that
     * block continues the same 0x02xx range.
     */
    public static final int cartChangedAction = 0x0200;

    /**
     * Event names run from EVENT_7 to EVENT_18 without gaps; a new event needs a string not
     * already taken here.
     */
    public static final String identSelectedEvent = "EVENT_7";
    public static final String followStatusEvent = "EVENT_8";
    public static final String joinStatusEvent = "EVENT_9";
    public static final String addressSelectedEvent = "EVENT_10";
    public static final String citySelectedEvent = "EVENT_11";
    public static final String orderCancelledEvent = "EVENT_12";
    public static final String selectHomeTabEvent = "EVENT_13";
    public static final String wxPayResultEvent = "EVENT_14";
    public static final String cardPaidEvent = "EVENT_15";
    public static final String eventKey16 = "EVENT_16";
    public static final String orderPaidEvent = "EVENT_17";
    public static final String refundSubmittedEvent = "EVENT_18";


    /**
     * 513 to 518 are 0x0201 to 0x0206, following on from cartChangedAction.
     */
    public static final int loginAction = 513;
    public static final int orderListRefreshAction = 514;
    public static final int orderCreatedAction = 515;
    public static final int logoutAction = 516;
    public static final int likedArticlesAction = 517;
    public static final int collectChangedAction = 518;
    /**
     * 0x0500 is 1280; registerSucRequestCode at 1281 and bindMobileRequestCode at 1285 sit just
     * above it in the same 0x05xx block.
     */
    public static final int registerRequestCode = 0x0500;



    /**
     * Three consecutive result codes, 257 to 259, which are 0x0101 to 0x0103.
     */
    public static final int resultCode257 = 257;
    public static final int resultCode258 = 258;
    public static final int resultCode259 = 259;
    public static final int butlerRequestCode = 1536; // 0x0600
    public static final int forgetPasswordRequestCode = 1792; // 0x0700

    public static final int registerSucRequestCode = 1281;
    public static final int bindMobileRequestCode = 1285;
    // Auth api address
    public static final String apiBaseUrl = "https://api.shop.example/";

    /**
     * Written like the paths below, with a trailing slash and no leading one.
     */
    public static final String testPathPrefix = "test/"; // 测试接口

    // MAIN - userMain
    public static final String userMainLoginPath = "user-main/login"; // 用户 登录
    /**
     * Paths in this and the following groups have no leading slash, and apiBaseUrl ends in one, so
     * joining base and path by plain concatenation gives a single separator.
     */
    public static final String userMainThirdPath = "user-main/third"; // 用户 第三方登录
    public static final String userMainBindThirdPath = "user-main/bindThird"; // 用户 第三方绑定
    public static final String userMainBindMobilePath = "user-main/bindMobile"; // 用户 绑定手机
    public static final String userMainCheckCodePath = "user-main/checkCode"; // 用户 验证码校验
    /**
     * rePasswd and changepass are two distinct endpoints even though both are described as
     * password changes.
     */
    public static final String userMainRePasswdPath = "user-main/rePasswd"; // 用户 修改密码
    public static final String userMainChangePassPath = "user-main/changepass"; // 用户 修改密码
    public static final String userMainProfilePath = "user-main/profile"; // 修改用户主页
    public static final String userMainUploadPath = "user-main/upload"; // 头像上传
    public static final String userMainRegisterPath = "user-main/register"; // 用户 注册
    public static final String userMainSendSmsPath = "user-main/sendSms"; // 用户 发送验证码
    public static final String userMainFeedbackPath = "user-main/feedback"; // 意见反馈
    public static final String userMessageIndexPath = "user-message/index"; //系统消息
    public static final String userMessageDetailPath = "user-message/detail";//系统消息详情

    // MAIN
    public static final String mainPath = "main";
    public static final String mainVersionPath = "main/version"; // 版本更新
    /**
     * Unlike the relative paths around it, this is a full URL on the mobile host, and selectTagKey
     * below is a key rather than a path.
     */
    public static final String mainTagUrl = "http://m.shop.example/app-main/tag";
    public static final String selectTagKey = "SELECTTAG"; // 选择标签

    // ADDRESS - userAddress
    public static final String userAddressGetAreaPath = "user-address/getarea"; // get area
    /**
     * Address writes use the addFreshAddress and updateFreshAddress endpoint names, not plain add
     * and update.
     */
    public static final String userAddressAddPath = "user-address/addFreshAddress"; // add address
    public static final String userAddressUpdatePath = "user-address/updateFreshAddress"; // update address
    public static final String userAddressDelPath = "user-address/del"; // del address
    public static final String userAddressUsualListPath = "user-address/usuallist"; //常用地址
    public static final String userAddressListPath = "user-address/list"; // address list

    // Cart - userCart
    public static final String userCartUpdatePath = "user-cart/update"; // 购买，加入购物车
    public static final String userCartListPath = "user-cart/listnew"; // 购物车 列表
    public static final String userCartDelPath = "user-cart/del"; // 购物车 删除

    // order - userOrder
    public static final String userOrderConfirmPath = "user-order/confirm"; // 确认订单
    public static final String userOrderCreatePath = "user-order/create"; // 提交订单
    public static final String paymentPaySubmitPath = "payment-pay/paySubmit"; // 订单支付
    public static final String userOrderListPath = "user-order/list"; // 用户订单列表
    public static final String userOrderRefundAfterPath = "user-order/refundAfter"; //退款后订单详情
    public static final String userOrderDetailPath = "user-order/detail"; // 用户 订单详情
    public static final String userOrderGoodsCommentPath = "user-order/goodsComment"; // order goods comment
    public static final String userOrderCancelPath = "user-order/cancel"; // order-cancel
    public static final String userOrderRefundDetailPath = "user-order/refundDetail"; //退款详情
    public static final String userOrderRefundPath = "user-order/refund"; //退款
    // CONSULT
    public static final String userOrderRefundConsultPath = "user-order/refundConsult";
    public static final String userOrderDogetPath = "user-order/doget";
    public static final String userOrderDelPath = "user-order/del";//删除订单
    public static final String userOrderCouponListPath = "user-order/couponList";// 优惠券列表

    // userIdcard
    public static final String userIdcardAddPath = "user-idcard/add"; // 身份信息登记
    public static final String userIdcardListPath = "user-idcard/list"; // 身份证列表
    public static final String userIdcardSetDefaultPath = "user-idcard/setdefault"; // 设置默认身份证
    public static final String userIdcardDelPath = "user-idcard/del"; // 身份证删除
    public static final String userIdcardCheckPath = "user-idcard/check"; // 身份证审核

    //userGroupbuy
    public static final String userGroupbuyListPath = "user-groupbuy/list"; // 拼团列表
    /**
     * Three separate group-buy detail pages that differ only in their last path segment.
     */
    public static final String groupbuyDetailIngUrl = "http://m.shop.example/mobile-user-groupbuy/detailIng";
    public static final String groupbuyDetailSuccessUrl = "http://m.shop.example/mobile-user-groupbuy/detailSuccess";
    public static final String groupbuyDetailFailUrl = "http://m.shop.example/mobile-user-groupbuy/detailFail";

    // userCard
    public static final String userCardListPath = "user-card/list"; // 卡列表
    public static final String userCardDetailPath = "user-card/detail"; // 卡详情
    public static final String userCardConfirmOrderPath= "user-card/confirmOrder";// 购卡确认订单
    public static final String userCardCreateOrderPath = "user-card/createOrder";// 购卡创建订单
    public static final String userCardAddressUrl = "http://m.shop.example/mobile-user-card/address"; //填写地址页面
    public static final String crowdfundingUrl = "http://m.shop.example/app-crowdfunding"; //众筹页面
    // FOLLOWLIST
    public static final String userFollowListPath = "user-follow/followList"; // 关注列表
    public static final String userFollowCancelPath = "user-follow/cancelFollow"; // 取消关注
    public static final String userFollowAddPath = "user-follow/addFollow"; // 关注

    public static final String butlerArticleSpecialPath = "butler-article/special";//专栏界面
    public static final String butlerDoyenListPath = "butler-doyen/list";//达人列表
    public static final String butlerMainShowPath = "butler-main/show";//管家列表
    public static final String butlerMainJoinUserPath = "butler-main/joinUser";
    public static final String butlerMainChooseListPath = "butler-main/butlerChooseList";//达人列表和管家列表
    public static final String butlerMainBindButlerPath = "butler-main/bindButler";//绑定管家
    /**
     * Contains a %s format specifier for the id, so it has to go through String.format, unlike
     * doyenDetailUrl below, where the id is appended after the trailing equals sign.
     */
    public static final String butlerDetailUrl = "http://m.shop.example/app-butler/detail?doyen_id=%s";//达人详情
    public static final String butlerArticleCommentListPath = "butler-article/commentList";
    public static final String butlerArticleSaveCommentPath = "butler-article/saveComment";
    public static final String topicCommentPath = "topic-main/comment";

    /**
     * Private message endpoints for sending, index, detail and message centre, all under the
     * user-pm prefix.
     */
    public static final String userPmSendPath = "user-pm/send";	        //     P2P消息-发送消息
    public static final String userPmIndexPath = "user-pm/index";
    public static final String userPmDetailPath = "user-pm/detail";
    public static final String userPmMsgCenterPath = "user-pm/msgCenter";

    public static final String shareGetPath = "share/get"; // 获取分享链接

    public static final String goodsFavoriteListPath = "goods-favorite/list";// 获取收藏列表
    public static final String goodsFavoriteAddPath = "goods-favorite/add"; // 添加收藏
    public static final String goodsFavoriteDelPath = "goods-favorite/del"; // 取消收藏

    public static final String userOrderGoodsPath = "user-order/getOrderGoods";//订单商品
    public static final String userOrderServicePath = "user-order/service"; // 服务订单
    public static final String userOrderGetServicePath = "user-order/getservice";
    public static final String userOrderAllTypeCountPath = "user-order/getAllTypeCount";
    public static final String userOrderServiceDetailPath = "user-order/serviceDetail";//服务订单详情

    public static final String goodsBrandListPath = "goods-brand/list"; // 品牌列表

    /**
     * Listing goods and searching goods are separate endpoints under goods-main.
     */
    public static final String goodsMainListPath = "goods-main/list"; // 宝贝列表
    public static final String searchMainHotPath = "search-main/hot"; // 热门搜索

    public static final String goodsMainSearchPath = "goods-main/search"; // 搜索

    /**
     * These two end in a slash so that a sub path can be appended directly.
     */
    public static final String findMainPath = "find-main/"; // 发现
    public static final String categoryMainPath = "category-main/"; // 分类

    //===========外链==================
    public static final String mobileBaseUrl = "http://m.shop.example/";
    /**
     * These URLs end with an equals sign so that the id is appended as the query value; for
     * example, goodsDetailUrl followed by 42 ends in id=42.
     */
    public static final String goodsDetailUrl = "http://m.shop.example/app-goods/detail?id="; //商品详情
    public static final String articleDetailUrl = "http://m.shop.example/app-article/detail?id="; // 文章详情
    public static final String articleListUrl = "http://m.shop.example/app-article/list?cate_id="; // 文章列表
    public static final String goodsBrandUrl = "http://m.shop.example/app-goods/brand?brand_id="; // 品牌
    public static final String butlerMainUrl = "http://m.shop.example/mobile-butler-main/";  //管家

    public static final String businessMainUrl = "http://m.shop.example/mobile-business-main/index";
    public static final String appMainUrl = "http://m.shop.example/app-main";
    public static final String freshMainUrl = "http://m.shop.example/mobile-fresh-main";

    public static final String doyenApplyUrl = "http://m.shop.example/app-doyen/apply"; // 达人申请
    public static final String doyenDetailUrl = "http://m.shop.example/app-doyen/detail?doyen_id=";


    public static final String groupIndexUrl = "http://m.shop.example/mobile-group/index";

    public static final String customerQsaUrl = "http://m.shop.example/mobile-main/customerQsa"; // 客服问题
    public static final String startupPageUrl = "http://m.shop.example/static/startup.htm"; // 启动加载页面
    public static final String guidePageUrl = "http://m.shop.example/static/shop_guide.htm"; // 用户指南
    public static final String feedbackUrl = "http://m.shop.example/mobile-main/feedback"; // 意见反馈
    public static final String aboutPageUrl = "http://m.shop.example/static/shop_about.htm"; // 关于我们


    /**
     * On Android this evaluates to shopapp/cache; it has no root, so it has to be resolved against
     * some base directory before use.
     */
    public static final String cacheDirPath = appDirName + File.separator + "cache";
}
