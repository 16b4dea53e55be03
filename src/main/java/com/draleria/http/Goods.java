/*
 * Wraps the shopping-cart and favorites endpoints: listing, updating and bulk-deleting cart items,
 * and listing, adding and removing favorites. Each static method fetches a proxy of the private
 * IGoods interface from RetrofitApi and forwards the caller's map unchanged. The returned
 * Observable performs the request when it is subscribed.
 */
package com.draleria.http;

import com.draleria.model.BaseModel;
import com.draleria.model.GoodsCart;
import com.draleria.model.GoodsInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public class Goods {
    /**
     * Cart calls and adding a favorite are form POSTs whose values Retrofit escapes; listing and
     * removing favorites are GETs with encoded = true, so their map entries go into the URL
     * exactly as given.
     */
    private interface IGoods {
        /**
         * 购物车列表
         */
        @FormUrlEncoded
        @POST("user-cart/listnew")
        Observable<Response<GoodsCart>> goodsCartList(@FieldMap Map<String, Object> params);

        /**
         * 更新购物车
         */
        @FormUrlEncoded
        @POST("user-cart/update")
        Observable<Response<BaseModel>> goodsCartUpdate(@FieldMap Map<String, Object> params);

        /**
         * 批量删除购物车商品
         */
        @FormUrlEncoded
        @POST("user-cart/del")
        Observable<Response<BaseModel>> goodsCartBatchdel(@FieldMap Map<String, Object> params);

        /**
         * 商品收藏列表
         */
        @GET("goods-favorite/list")
        Observable<Response<List<GoodsInfo>>> goodsCollectList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 添加商品收藏
         */
        @FormUrlEncoded
        @POST("goods-favorite/add")
        Observable<Response<BaseModel>> goodsCollectAdd(@FieldMap Map<String, Object> params);

        /**
         * 取消商品收藏
         */
        @GET("goods-favorite/del")
        Observable<Response<BaseModel>> goodsCollectDel(@QueryMap(encoded = true) Map<String, Object> params);
    }

    /**
     * Every wrapper calls RetrofitApi.create, so the shared client is built on the first call from
     * any endpoint class.
     */
    public static Observable<Response<GoodsCart>> goodsCartList(Map<String, Object> params) {
        return RetrofitApi.create(IGoods.class).goodsCartList(params);
    }

    public static Observable<Response<BaseModel>> goodsCartUpdate(Map<String, Object> params) {
        return RetrofitApi.create(IGoods.class).goodsCartUpdate(params);
    }

    public static Observable<Response<BaseModel>> goodsCartBatchdel(Map<String, Object> params) {
        return RetrofitApi.create(IGoods.class).goodsCartBatchdel(params);
    }

    /**
     * GET with encoded = true; paging or filter values are copied into the query string untouched.
     */
    public static Observable<Response<List<GoodsInfo>>> goodsCollectList(Map<String, Object> params) {
        return RetrofitApi.create(IGoods.class).goodsCollectList(params);
    }

    public static Observable<Response<BaseModel>> goodsCollectAdd(Map<String, Object> params) {
        return RetrofitApi.create(IGoods.class).goodsCollectAdd(params);
    }

    /**
     * A value holding '&', '=' or a space must be URL-escaped before it goes into the map, or it
     * will split or break the query.
     */
    public static Observable<Response<BaseModel>> goodsCollectDel(Map<String, Object> params) {
        return RetrofitApi.create(IGoods.class).goodsCollectDel(params);
    }
}
