/*
 * Offers the shared endpoints (area lists, sharing, search, hot searches, feedback, version check,
 * image upload and comment posting) as static methods that return Observables. Each wrapper asks
 * RetrofitApi for a proxy of the private ICommon interface and forwards its argument unchanged, so
 * the annotations fix the HTTP method, path and encoding, while the client RetrofitApi builds adds
 * cookies and logging. With RxJava's call adapter, nothing is sent until the returned Observable
 * is subscribed.
 */
package com.draleria.http;

import com.draleria.model.Area;
import com.draleria.model.BaseModel;
import com.draleria.model.GoodsInfo;
import com.draleria.model.ShareInfo;
import com.draleria.model.Version;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

public class Common {
    /**
     * GET methods take their map with encoded = true, so keys and values go into the URL as given
     * and callers must escape reserved characters themselves; cmFeedback's free text is the
     * exception, encoded by Retrofit. FieldMap values are form-encoded by Retrofit.
     */
    private interface ICommon {

        /**
         * 城市区域、街道地址详细地址列表
         */
        @FormUrlEncoded
        @POST("user-address/getarea")
        Observable<Response<Area>> cmGetarea(@FieldMap Map<String, Object> params);

        /**
         * 分享
         */
        @GET("share/get")
        Observable<Response<ShareInfo>> cmShareinfo(@QueryMap(encoded = true) Map<String, Object> params);


        /**
         * 商品搜索
         */
        @FormUrlEncoded
        @POST("goods-main/search")
        Observable<Response<List<GoodsInfo>>> cmSearch(@FieldMap Map<String, Object> params);

        /**
         * 热门搜索
         */
        @GET("search-main/hot")
        Observable<Response<BaseModel>> cmSearchHot(@QueryMap(encoded = true) Map<String, Object> params);


        /**
         * 问题反馈
         */
        @GET("user-main/feedback")
        Observable<Response<BaseModel>> cmFeedback(@QueryMap Map<String, Object> params);

        /**
         * 检测最新版本
         */
        @GET("main/version")
        Observable<Response<Version>> cmVersion(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * 上传图片
         */
        @Multipart
        @POST("user-main/upload")
        Observable<Response<BaseModel>> cmUpload(@Part MultipartBody.Part file);

        /**
         * 上传图片
         */
        @Multipart
        @POST("user-main/upload")
        Observable<Response<BaseModel>> cmUpload(@Part("file\"; filename=\"image.png\"") RequestBody requestBody);

        /**
         * 发布评论
         */
        @FormUrlEncoded
        @POST("topic-main/comment")
        Observable<Response<BaseModel>> cmMainCommentt(@FieldMap Map<String, Object> params);

    }

    /**
     * Each wrapper calls RetrofitApi.create, which builds the client on first use and then returns
     * a new ICommon proxy. Retrofit rejects a FieldMap or QueryMap with a null key or value, and a
     * Request map drops those before they get in.
     */
    public static Observable<Response<Area>> cmGetarea(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmGetarea(params);
    }

    public static Observable<Response<ShareInfo>> cmShareinfo(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmShareinfo(params);
    }

    public static Observable<Response<List<GoodsInfo>>> cmSearch(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmSearch(params);
    }

    public static Observable<Response<BaseModel>> cmSearchHot(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmSearchHot(params);
    }

    /**
     * The feedback text travels in the GET query string, so its length is bound by URL limits
     * rather than a form body.
     */
    public static Observable<Response<BaseModel>> cmFeedback(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmFeedback(params);
    }

    public static Observable<Response<Version>> cmVersion(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmVersion(params);
    }

    /**
     * The caller builds the whole part, so its form name, filename and media type all come from
     * the caller.
     */
    public static Observable<Response<BaseModel>> cmUpload(MultipartBody.Part file) {
        return RetrofitApi.create(ICommon.class).cmUpload(file);
    }

    /**
     * The part name closes the name quote and appends filename="image.png", so the server sees a
     * form field named file with that filename whatever the source; the media type comes from
     * requestBody.
     */
    public static Observable<Response<BaseModel>> cmUpload(RequestBody requestBody) {
        return RetrofitApi.create(ICommon.class).cmUpload(requestBody);
    }

    /**
     * Form-encoded POST; Retrofit escapes the values, so comment text can go into the map as
     * typed.
     */
    public static Observable<Response<BaseModel>> cmMainCommentt(Map<String, Object> params) {
        return RetrofitApi.create(ICommon.class).cmMainCommentt(params);
    }
}
