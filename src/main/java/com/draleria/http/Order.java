/*
 * Wraps the order, payment, coupon, review and after-sales endpoints, plus a pair of card-order
 * calls under user-card. Each static method gets a proxy of the private IOrder interface from
 * RetrofitApi and forwards the caller's map unchanged; the Observable performs the call when
 * subscribed. Most calls are form POSTs whose values Retrofit escapes, while the GET ones use
 * encoded = true and expect values already escaped by the caller. Cookie handling, logging and
 * timeouts come from the client RetrofitApi builds.
 */
package com.draleria.http;

import com.draleria.model.BaseModel;
import com.draleria.model.GoodsInfo;
import com.draleria.model.OrderInfo;
import com.draleria.model.RPCardOrder;
import com.draleria.model.RPOrderCount;
import com.draleria.model.RPRefund;
import com.draleria.model.RPRefundDetail;
import com.draleria.model.ResComfirmCart;
import com.draleria.model.RespCoupon;
import com.draleria.model.RespCustmService;
import com.draleria.model.RespList;
import com.draleria.model.RespReason;
import com.draleria.model.WechatPayInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public class Order {
    /**
     * With validateEagerly set in RetrofitApi, Retrofit checks every method here when a proxy is
     * created, so one malformed annotation makes every wrapper in this class throw.
     */
    private interface IOrder {
        /**
         * 订单信息确认
         */
        @FormUrlEncoded
        @POST("user-order/confirm")
        Observable<Response<ResComfirmCart>> OrderConfirm(@FieldMap Map<String, Object> params);
        /**
         * 创建订单
         */
        @FormUrlEncoded
        @POST("user-order/create")
        Observable<Response<OrderInfo>> OrderCreate(@FieldMap Map<String, Object> params);

        /**
         * 订单列表
         */
        @FormUrlEncoded
        @POST("user-order/list")
        Observable<Response<List<OrderInfo>>> OrderList(@FieldMap Map<String, Object> params);

        /**
         * 订单详情
         */
        @FormUrlEncoded
        @POST("user-order/detail")
        Observable<Response<OrderInfo>> OrderDetail(@FieldMap Map<String, Object> params);

        /**
         * 订单支付
         */
        @FormUrlEncoded
        @POST("payment-pay/paySubmit")
        Observable<Response<WechatPayInfo>> OrderPaysubmit(@FieldMap Map<String, Object> params);

        /**
         * 优惠券列表
         */
        @FormUrlEncoded
        @POST("user-order/couponList")
        Observable<Response<RespCoupon>> OrderCouponlist(@FieldMap Map<String, Object> params);

        /**
         * 商品评价
         */
        @FormUrlEncoded
        @POST("user-order/goodsComment")
        Observable<Response<BaseModel>> OrderGoodscomment(@FieldMap Map<String, Object> params);

        /**
         * 取消订单
         */
        @FormUrlEncoded
        @POST("user-order/cancel")
        Observable<Response<BaseModel>> OrderGoodsCancel(@FieldMap Map<String, Object> params);

        /**
         * 确认收货
         */
        @FormUrlEncoded
        @POST("user-order/doget")
        Observable<Response<BaseModel>> OrderIncomegoods(@FieldMap Map<String, Object> params);

        /**
         * 申请售后页面信息获取
         */
        @GET("user-order/getservice")
        Observable<Response<RespReason>> OrderGetservice(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 申请售后
         */
        @FormUrlEncoded
        @POST("user-order/service")
        Observable<Response<BaseModel>> OrderService(@FieldMap Map<String, Object> params);

        /**
         * 售后页面信息
         */
        @FormUrlEncoded
        @POST("user-order/serviceDetail")
        Observable<Response<RespCustmService>> OrderServiceDetail(@FieldMap Map<String, Object> params);

        /**
         * 全部订单  一般订单不同类型订单的数量
         */
        @GET("user-order/getAllTypeCount")
        Observable<Response<RPOrderCount>> OrderGetalltypecount(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 微卡订单 确认页面
         */
        @FormUrlEncoded
        @POST("user-card/confirmOrder")
        Observable<Response<RPCardOrder>> OrderCardConfirmorder(@FieldMap Map<String, Object> params);

        /**
         * 微卡订单  创建订单
         */
        @FormUrlEncoded
        @POST("user-card/createOrder")
        Observable<Response<OrderInfo>> OrderCardCreateorder(@FieldMap Map<String, Object> params);

        /**
         * 订单列表中获取商品信息
         */
        @GET("user-order/getOrderGoods")
        Observable<Response<RespList<GoodsInfo>>> OrderGetordergoods(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 退款退货详情
         */
        @GET("user-order/refundDetail")
        Observable<Response<RPRefund>> OrderRefunddetail(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 申请退款
         */
        @FormUrlEncoded
        @POST("user-order/refund")
        Observable<Response<BaseModel>> OrderRefund(@FieldMap Map<String, Object> params);

        /**
         * 填写退货物流
         */
        @GET("user-order/refundAfter")
        Observable<Response<RPRefundDetail>> OrderRefundAfter(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 退款协商
         */
        @GET("user-order/refundConsult")
        Observable<Response<RPRefundDetail>> OrderRefundConsult(@QueryMap(encoded = true) Map<String, Object> params);

    }

    /**
     * Confirmation and creation post to separate paths with separate result types: ResComfirmCart
     * for the confirmation data, OrderInfo for the created order.
     */
    public static Observable<Response<ResComfirmCart>> OrderConfirm(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderConfirm(params);
    }

    public static Observable<Response<OrderInfo>> OrderCreate(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderCreate(params);
    }

    /**
     * The list arrives as a bare List of OrderInfo, while OrderGetordergoods wraps its goods in
     * RespList, so the two are unpacked differently.
     */
    public static Observable<Response<List<OrderInfo>>> OrderList(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderList(params);
    }

    public static Observable<Response<OrderInfo>> OrderDetail(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderDetail(params);
    }

    /**
     * Form POST whose result Gson maps into the WechatPayInfo model.
     */
    public static Observable<Response<WechatPayInfo>> OrderPaysubmit(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderPaysubmit(params);
    }

    public static Observable<Response<RespCoupon>> OrderCouponlist(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderCouponlist(params);
    }

    /**
     * Form POST; Retrofit escapes the values, so review text can be passed as typed.
     */
    public static Observable<Response<BaseModel>> OrderGoodscomment(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderGoodscomment(params);
    }

    /**
     * Cancel and confirm-receipt both return the BaseModel type rather than OrderInfo, so no
     * updated order comes back from either call.
     */
    public static Observable<Response<BaseModel>> OrderGoodsCancel(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderGoodsCancel(params);
    }

    public static Observable<Response<BaseModel>> OrderIncomegoods(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderIncomegoods(params);
    }

    /**
     * GET with encoded = true; a value with reserved characters such as '&' or '=' must be escaped
     * by the caller before it goes into the map.
     */
    public static Observable<Response<RespReason>> OrderGetservice(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderGetservice(params);
    }

    /**
     * Form POST to the after-sales path; its page data comes from OrderGetservice, a GET with a
     * different result type.
     */
    public static Observable<Response<BaseModel>> OrderService(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderService(params);
    }

    public static Observable<Response<RespCustmService>> OrderServiceDetail(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderServiceDetail(params);
    }

    /**
     * A GET whose map entries, including the Request client fields, all go into the query string
     * as given.
     */
    public static Observable<Response<RPOrderCount>> OrderGetalltypecount(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderGetalltypecount(params);
    }

    /**
     * The card-order pair posts to user-card paths, but OrderCardCreateorder returns the same
     * OrderInfo type as OrderCreate, so the created order can go through the same handling.
     */
    public static Observable<Response<RPCardOrder>> OrderCardConfirmorder(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderCardConfirmorder(params);
    }

    public static Observable<Response<OrderInfo>> OrderCardCreateorder(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderCardCreateorder(params);
    }

    /**
     * Goods for an order arrive in a RespList wrapper, unlike the bare list from OrderList.
     */
    public static Observable<Response<RespList<GoodsInfo>>> OrderGetordergoods(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderGetordergoods(params);
    }

    /**
     * Refund detail comes back as RPRefund, while OrderRefundAfter and OrderRefundConsult both
     * return RPRefundDetail.
     */
    public static Observable<Response<RPRefund>> OrderRefunddetail(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderRefunddetail(params);
    }

    /**
     * Form POST; Retrofit escapes the values, so free text can go into the map unescaped.
     */
    public static Observable<Response<BaseModel>> OrderRefund(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderRefund(params);
    }

    /**
     * GET with encoded = true, so any text placed in the map must be URL-escaped first or it is
     * copied into the query as is.
     */
    public static Observable<Response<RPRefundDetail>> OrderRefundAfter(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderRefundAfter(params);
    }

    /**
     * Shares RPRefundDetail with OrderRefundAfter and the same rule: values must be escaped before
     * they are put in the map.
     */
    public static Observable<Response<RPRefundDetail>> OrderRefundConsult(Map<String, Object> params) {
        return RetrofitApi.create(IOrder.class).OrderRefundConsult(params);
    }


}
