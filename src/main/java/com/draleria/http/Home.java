/*
 * Fetches home and browsing data: expert lists, the discovery feed, special topics, the category
 * tree, goods and brand lists, goods categories and frequent addresses. Every request is a GET;
 * the ones with parameters take a query map with encoded = true, so values go into the URL
 * unescaped and callers must escape them. Each static method gets an IHome proxy from RetrofitApi
 * and returns the Observable, which runs the request on subscribe.
 */
package com.draleria.http;

import com.draleria.model.Address;
import com.draleria.model.Cate;
import com.draleria.model.RespArtSpecial;
import com.draleria.model.RespBrand;
import com.draleria.model.RespCategory;
import com.draleria.model.RespDiscovery;
import com.draleria.model.RespDoyen;
import com.draleria.model.RespGoods;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public class Home {
    /**
     * Paths are relative and resolved against RetrofitApi's base URL, so "main" becomes the base
     * plus "main" and "find-main/" keeps its trailing slash; a leading '/' would instead replace
     * the base URL's path.
     */
    private interface IHome {
        /**
         * 获取达人列表数据
         */
        @GET("butler-doyen/list")
        Observable<Response<RespDoyen>> hmDoyenList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 获取首页发现数据
         */
        @GET("find-main/")
        Observable<Response<RespDiscovery>> hmFind(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 专题
         */
        @GET("butler-article/special")
        Observable<Response<RespArtSpecial>> hmSpecial(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 获取分类树
         */
        @GET("category-main/")
        Observable<Response<RespCategory>> hmCategory(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 获取商品列表
         *
         */
        @GET("goods-main/list")
        Observable<Response<RespGoods>> hmGoodsList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 获取品牌列表数据
         *
         */
        @GET("goods-brand/list")
        Observable<Response<RespBrand>> hmBrandList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 获取商品分类
         *
         */
        @GET("main")
        Observable<Response<Cate>> hmGoodsCate();
        /**
         * 获取常用地址
         */
        @GET("user-address/usuallist")
        Observable<Response<List<Address>>> addressUsuallist();
    }


    /**
     * The map usually comes from Request, so the client fields it carries are sent along with the
     * caller's own keys.
     */
    public static Observable<Response<RespDoyen>> hmDoyenList(Map<String, Object> params) {
        return RetrofitApi.create(IHome.class).hmDoyenList(params);
    }

    public static Observable<Response<RespDiscovery>> hmFind(Map<String, Object> params) {
        return RetrofitApi.create(IHome.class).hmFind(params);
    }

    public static Observable<Response<RespArtSpecial>> hmSpecial(Map<String, Object> params) {
        return RetrofitApi.create(IHome.class).hmSpecial(params);
    }

    public static Observable<Response<RespCategory>> hmCategory(Map<String, Object> params) {
        return RetrofitApi.create(IHome.class).hmCategory(params);
    }

    public static Observable<Response<RespGoods>> hmGoodsList(Map<String, Object> params) {
        return RetrofitApi.create(IHome.class).hmGoodsList(params);
    }

    public static Observable<Response<RespBrand>> hmBrandList(Map<String, Object> params) {
        return RetrofitApi.create(IHome.class).hmBrandList(params);
    }

    /**
     * Takes no parameters, so none of the device fields a Request map carries are sent; the Cookie
     * header from AddCookiesInterceptor is the only added data.
     */
    public static Observable<Response<Cate>> hmGoodsCate() {
        return RetrofitApi.create(IHome.class).hmGoodsCate();
    }

    /**
     * Also sends no query; the stored token cookie is the only per-user data on this request.
     */
    public static Observable<Response<List<Address>>> addressUsuallist() {
        return RetrofitApi.create(IHome.class).addressUsuallist();
    }
}
