/*
 * Exposes user, address, butler, follow, messaging, comment, ID card, card and group-buy endpoints
 * as static methods. Each returns an Observable of the package's Response envelope, the same type
 * RxResultHelper.handleResult unwraps into its data. Every static method asks RetrofitApi for an
 * IUserCenter implementation and forwards its argument unchanged, so all request shaping lives in
 * the annotations on the private interface. POST methods send the map as form-encoded body fields.
 * GET methods put it in the query string without further encoding. ucUploadImg sends a raw body.
 */
package com.draleria.http;

import com.draleria.model.Address;
import com.draleria.model.BaseModel;
import com.draleria.model.Comment;
import com.draleria.model.Follow;
import com.draleria.model.GroupBuy;
import com.draleria.model.Ident;
import com.draleria.model.OrderInfo;
import com.draleria.model.RespButler;
import com.draleria.model.RespList;
import com.draleria.model.RespMember;
import com.draleria.model.RespMsgCount;
import com.draleria.model.RespPrivateMsg;
import com.draleria.model.RespSystemMsg;
import com.draleria.model.SystemMsg;
import com.draleria.model.User;
import com.draleria.model.UserCard;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public class UserCenter {

    /**
     * Kept private so callers reach the endpoints only through the static wrappers below; Retrofit
     * builds its implementation from these annotations and resolves relative paths such as
     * user-main/login against its base URL.
     */
    private interface IUserCenter {
        /**
         * "user-main/sendSms"
         */
        @FormUrlEncoded
        @POST("user-main/sendSms")
        Observable<Response<BaseModel>> ucSendsms(@FieldMap Map<String, Object> params);

        /**
         * "user-main/register"
         */
        @FormUrlEncoded
        @POST("user-main/register")
        Observable<Response<User>> ucRegister(@FieldMap Map<String, Object> params);

        /**
         * "user-main/login"
         */
        @FormUrlEncoded
        @POST("user-main/login")
        Observable<Response<User>> ucLogin(@FieldMap Map<String, Object> params);

        /**
         * "user-main/third"
         */
        @FormUrlEncoded
        @POST("user-main/third")
        Observable<Response<User>> ucThirdlogin(@FieldMap Map<String, Object> params);

        /**
         * "user-main/bindMobile"
         */
        @FormUrlEncoded
        @POST("user-main/bindMobile")
        Observable<Response<BaseModel>> ucBindmobile(@FieldMap Map<String, Object> params);

        /**
         * "user-main/checkCode"
         */
        @FormUrlEncoded
        @POST("user-main/checkCode")
        Observable<Response<BaseModel>> ucCheckcodeaction(@FieldMap Map<String, Object> params);

        /**
         * "user-main/rePasswd"
         */
        @FormUrlEncoded
        @POST("user-main/rePasswd")
        Observable<Response<BaseModel>> ucRepasswd(@FieldMap Map<String, Object> params);

        /**
         * "user-main/changepass"
         */
        @FormUrlEncoded
        @POST("user-main/changepass")
        Observable<Response<BaseModel>> ucChangepass(@FieldMap Map<String, Object> params);

        /**
         * "user-main/profile"
         */
        @FormUrlEncoded
        @POST("user-main/profile")
        Observable<Response<User>> ucProfile(@FieldMap Map<String, Object> params);

        /**
         * "user-main/upload"
         */
        @Headers({"Content-Type: image/png"})
        @POST("user-main/upload")
        Observable<Response<BaseModel>> ucUploadImg(@Body RequestBody avatar);

        /**
         * "user-address/addFreshAddress"
         */
        @FormUrlEncoded
        @POST("user-address/addFreshAddress")
        Observable<Response<Address>> ucAddressAdd(@FieldMap Map<String, Object> params);

        /**
         * "user-address/updateFreshAddress"
         */
        @FormUrlEncoded
        @POST("user-address/updateFreshAddress")
        Observable<Response<Address>> ucAddressUpdate(@FieldMap Map<String, Object> params);

        /**
         * "user-address/del"
         */
        @FormUrlEncoded
        @POST("user-address/del")
        Observable<Response<BaseModel>> ucAddressDel(@FieldMap Map<String, Object> params);

        /**
         * "user-main/bindThird"
         */
        @FormUrlEncoded
        @POST("user-main/bindThird")
        Observable<Response<BaseModel>> ucBindthird(@FieldMap Map<String, Object> params);

        /**
         * "user-address/list"
         */
        @FormUrlEncoded
        @POST("user-address/list")
        Observable<Response<List<Address>>> ucAddressList(@FieldMap Map<String, Object> params);

        /**
         * "butler-main/show"
         */
        @FormUrlEncoded
        @POST("butler-main/show")
        Observable<Response<RespMember>> ucButlerShow(@FieldMap Map<String, Object> params);

        /**
         * "butler-main/joinUser"
         */
        @FormUrlEncoded
        @POST("butler-main/joinUser")
        Observable<Response<OrderInfo>> ucButlerJoinuser(@FieldMap Map<String, Object> params);

        /**
         * "butler-main/butlerChooseList"
         */
        @GET("butler-main/butlerChooseList")
        Observable<Response<RespButler>> ucButlerChooselist(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "butler-main/bindButler"
         */
        @FormUrlEncoded
        @POST("butler-main/bindButler")
        Observable<Response<BaseModel>> ucButlerBindbutler(@FieldMap Map<String, Object> params);


        /**
         * "user-follow/followList"
         */
        @GET("user-follow/followList")
        Observable<Response<RespList<Follow>>> ucFollowlist(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-follow/cancelFollow"
         */
        @GET("user-follow/cancelFollow")
        Observable<Response<BaseModel>> ucCancelfollow(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-follow/addFollow"
         */
        @GET("user-follow/addFollow")
        Observable<Response<BaseModel>> ucAddfollow(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-pm/send"
         */
        @FormUrlEncoded
        @POST("user-pm/send")
        Observable<Response<BaseModel>> ucPmSend(@FieldMap Map<String, Object> params);

        /**
         * "user-pm/index"
         */
        @GET("user-pm/index")
        Observable<Response<RespPrivateMsg>> ucPmIndex(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-pm/detail"
         */
        @GET("user-pm/detail")
        Observable<Response<RespPrivateMsg>> ucPmDetail(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-pm/msgCenter"
         */
        @GET("user-pm/msgCenter")
        Observable<Response<RespMsgCount>> ucPmMsgcenter(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-message/index"
         */
        @GET("user-message/index")
        Observable<Response<RespList<SystemMsg>>> ucMessageIndex(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-message/detail"
         */
        @GET("user-message/detail")
        Observable<Response<RespSystemMsg>> ucMessageDetail(@QueryMap(encoded = true) Map<String, Object> params);


        /**
         * "butler-article/commentList"
         */
        @GET("butler-article/commentList")
        Observable<Response<RespList<Comment>>> ucArticleCommentlist(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "butler-article/saveComment"
         */
        @FormUrlEncoded
        @POST("butler-article/saveComment")
        Observable<Response<BaseModel>> ucArticleSavecomment(@FieldMap Map<String, Object> params);

        /**
         * "user-idcard/list"
         */
        @GET("user-idcard/list")
        Observable<Response<List<Ident>>> ucuserIdcardList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-idcard/add"
         */
        @FormUrlEncoded
        @POST("user-idcard/add")
        Observable<Response<BaseModel>> ucuserIdcardAdd(@FieldMap Map<String, Object> params);

        /**
         * "user-idcard/del"
         */
        @FormUrlEncoded
        @POST("user-idcard/del")
        Observable<Response<Boolean>> ucuserIdcardDel(@FieldMap Map<String, Object> params);

        /**
         * "user-idcard/setdefault"
         */
        @FormUrlEncoded
        @POST("user-idcard/setdefault")
        Observable<Response<Boolean>> ucuserIdcardSetdefault(@FieldMap Map<String, Object> params);

        /**
         * "user-idcard/check"
         */
        @FormUrlEncoded
        @POST("user-idcard/check")
        Observable<Response<BaseModel>> ucuserIdcardCheck(@FieldMap Map<String, Object> params);

        /**
         * "user-card/list"
         */
        @GET("user-card/list")
        Observable<Response<RespList<UserCard>>> ucusercardList(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-card/detail"
         */
        @GET("user-card/detail")
        Observable<Response<UserCard>> ucusercardDetail(@QueryMap(encoded = true) Map<String, Object> params);

        /**
         * "user-groupbuy/list"
         */
        @GET("user-groupbuy/list")
        Observable<Response<RespList<GroupBuy>>> ucuserGroupbuyList(@QueryMap(encoded = true) Map<String, Object> params);

    }

    /**
     * "user-main/sendSms" 发送验证码
     */
    public static Observable<Response<BaseModel>> ucSendsms(Map<String, Object> params) {
        // Each map entry becomes one form field whose key and value Retrofit form-encodes from the
        // value's string form; a null map, key or value makes the request fail with
        // IllegalArgumentException.
        return RetrofitApi.create(IUserCenter.class).ucSendsms(params);
    }

    /**
     * "user-main/register" 注册
     */
    public static Observable<Response<User>> ucRegister(Map<String, Object> params) {
        // On success the envelope's data is a User, which handleResult emits as the single item
        // before completing.
        return RetrofitApi.create(IUserCenter.class).ucRegister(params);
    }

    /**
     * "user-main/login" 登录
     */
    public static Observable<Response<User>> ucLogin(Map<String, Object> params) {
        // An empty params map is allowed and yields a POST whose form body has no fields.
        return RetrofitApi.create(IUserCenter.class).ucLogin(params);
    }

    /**
     * "user-main/third" 第三方登陆
     */
    public static Observable<Response<User>> ucThirdlogin(Map<String, Object> params) {
        // Shares the Response<User> shape with ucLogin, so one subscriber typed on User can serve
        // both login paths.
        return RetrofitApi.create(IUserCenter.class).ucThirdlogin(params);
    }

    /**
     * "user-main/bindMobile" 绑定手机
     */
    public static Observable<Response<BaseModel>> ucBindmobile(Map<String, Object> params) {
        // With a BaseModel payload, callers mostly learn the outcome from whether the handleResult
        // stream emits or fails.
        return RetrofitApi.create(IUserCenter.class).ucBindmobile(params);
    }

    /**
     * "user-main/checkCode" 验证短信码
     */
    public static Observable<Response<BaseModel>> ucCheckcodeaction(Map<String, Object> params) {
        // Non-string values such as an Integer are sent in their string form, so a value of 6 goes
        // out as the field text 6.
        return RetrofitApi.create(IUserCenter.class).ucCheckcodeaction(params);
    }

    /**
     * "user-main/rePasswd" 重置密码
     */
    public static Observable<Response<BaseModel>> ucRepasswd(Map<String, Object> params) {
        // The map is the whole form body; this wrapper adds no fields of its own.
        return RetrofitApi.create(IUserCenter.class).ucRepasswd(params);
    }

    /**
     * "user-main/changepass" 修改密码
     */
    public static Observable<Response<BaseModel>> ucChangepass(Map<String, Object> params) {
        // Values travel in the POST body, not the URL, as with every form method here.
        return RetrofitApi.create(IUserCenter.class).ucChangepass(params);
    }

    /**
     * "user-main/profile" 修改个人信息
     */
    public static Observable<Response<User>> ucProfile(Map<String, Object> params) {
        // The reply carries a User payload rather than a BaseModel, so the caller receives a User
        // item after handleResult.
        return RetrofitApi.create(IUserCenter.class).ucProfile(params);
    }

    /**
     * "user-main/upload" 上传图片
     */
    public static Observable<Response<BaseModel>> ucUploadImg(RequestBody body) {
        // The fixed Content-Type header marks the body as image/png, and Retrofit lets that header
        // override the media type the RequestBody was created with; the body bytes are sent as
        // they are, not form-encoded.
        return RetrofitApi.create(IUserCenter.class).ucUploadImg(body);
    }

    /**
     * "user-address/addFreshAddress" 添加地址
     */
    public static Observable<Response<Address>> ucAddressAdd(Map<String, Object> params) {
        // The payload is an Address object, which reaches the caller as the handleResult item.
        return RetrofitApi.create(IUserCenter.class).ucAddressAdd(params);
    }

    /**
     * "user-address/updateFreshAddress" 修改地址
     */
    public static Observable<Response<Address>> ucAddressUpdate(Map<String, Object> params) {
        // Uses the same Address payload as ucAddressAdd, so one handler can process the results of
        // both adding and updating.
        return RetrofitApi.create(IUserCenter.class).ucAddressUpdate(params);
    }

    /**
     * "user-address/del" 删除地址
     */
    public static Observable<Response<BaseModel>> ucAddressDel(Map<String, Object> params) {
        // Deleting reports only a BaseModel, unlike adding and updating, which return an Address.
        return RetrofitApi.create(IUserCenter.class).ucAddressDel(params);
    }

    /**
     * "user-main/bindThird" 绑定第三方
     */
    public static Observable<Response<BaseModel>> ucBindthird(Map<String, Object> params) {
        // Binding a third-party account returns only a BaseModel, unlike ucThirdlogin, which
        // returns a User.
        return RetrofitApi.create(IUserCenter.class).ucBindthird(params);
    }

    /**
     * "user-address/list" 地址列表
     */
    public static Observable<Response<List<Address>>> ucAddressList(Map<String, Object> params) {
        // The payload is a plain List<Address>, not a RespList wrapper like the follow and message
        // lists use, so callers iterate it directly.
        return RetrofitApi.create(IUserCenter.class).ucAddressList(params);
    }

    /**
     * "butler-main/show" 我的管家
     */
    public static Observable<Response<RespMember>> ucButlerShow(Map<String, Object> params) {
        // Sent as a form POST, unlike butlerChooseList, which uses GET.
        return RetrofitApi.create(IUserCenter.class).ucButlerShow(params);
    }

    /**
     * "butler-main/joinUser" 加入管家
     */
    public static Observable<Response<OrderInfo>> ucButlerJoinuser(Map<String, Object> params) {
        // The payload is an OrderInfo rather than a BaseModel, so joining returns order data.
        return RetrofitApi.create(IUserCenter.class).ucButlerJoinuser(params);
    }

    /**
     * "butler-main/butlerChooseList" 筛选管家
     */
    public static Observable<Response<RespButler>> ucButlerChooselist(Map<String, Object> params) {
        // GET with encoded=true: each key and value goes into the query string as given, so the
        // caller must percent-encode them; a value such as a&b would otherwise split into two
        // parameters, a and b.
        return RetrofitApi.create(IUserCenter.class).ucButlerChooselist(params);
    }

    /**
     * "butler-main/bindButler" 绑定管家
     */
    public static Observable<Response<BaseModel>> ucButlerBindbutler(Map<String, Object> params) {
        // Unlike butlerChooseList, binding uses a form POST, so Retrofit form-encodes its values.
        return RetrofitApi.create(IUserCenter.class).ucButlerBindbutler(params);
    }

    /**
     * "user-follow/followList" 我的关注
     */
    public static Observable<Response<RespList<Follow>>> ucFollowlist(Map<String, Object> params) {
        // RespList wraps the Follow items; handleResult emits that whole RespList as one item, not
        // each Follow separately.
        return RetrofitApi.create(IUserCenter.class).ucFollowlist(params);
    }

    /**
     * "user-follow/cancelFollow" 取消关注
     */
    public static Observable<Response<BaseModel>> ucCancelfollow(Map<String, Object> params) {
        // This state-changing call is a GET, so its params sit in the URL query and follow the
        // same pre-encoding rule as ucButlerChooselist.
        return RetrofitApi.create(IUserCenter.class).ucCancelfollow(params);
    }

    /**
     * "user-follow/addFollow" 添加关注
     */
    public static Observable<Response<BaseModel>> ucAddfollow(Map<String, Object> params) {
        // Sent the same way as ucCancelfollow, so the two differ only in path.
        return RetrofitApi.create(IUserCenter.class).ucAddfollow(params);
    }

    /**
     * "user-pm/send" 发送私信
     */
    public static Observable<Response<BaseModel>> ucPmSend(Map<String, Object> params) {
        // Message text travels in the form body, where Retrofit form-encodes it, so characters
        // such as & or spaces need no escaping by the caller.
        return RetrofitApi.create(IUserCenter.class).ucPmSend(params);
    }

    /**
     * "user-pm/index" 私信列表
     */
    public static Observable<Response<RespPrivateMsg>> ucPmIndex(Map<String, Object> params) {
        // ucPmIndex and ucPmDetail share the RespPrivateMsg payload type, so list and detail
        // replies parse into the same model.
        return RetrofitApi.create(IUserCenter.class).ucPmIndex(params);
    }

    /**
     * "user-pm/detail" 私信详情
     */
    public static Observable<Response<RespPrivateMsg>> ucPmDetail(Map<String, Object> params) {
        return RetrofitApi.create(IUserCenter.class).ucPmDetail(params);
    }

    /**
     * "user-pm/msgCenter" 消息中心
     */
    public static Observable<Response<RespMsgCount>> ucPmMsgcenter(Map<String, Object> params) {
        // The payload is RespMsgCount; with a GET query map, a null value makes the request fail
        // with IllegalArgumentException, just as with form maps.
        return RetrofitApi.create(IUserCenter.class).ucPmMsgcenter(params);
    }

    /**
     * "user-message/index" 系统消息列表
     */
    public static Observable<Response<RespList<SystemMsg>>> ucMessageIndex(Map<String, Object> params) {
        // System messages come as a RespList<SystemMsg>, while a single one comes through
        // ucMessageDetail as a RespSystemMsg.
        return RetrofitApi.create(IUserCenter.class).ucMessageIndex(params);
    }

    /**
     * "user-message/detail" 系统消息详情
     */
    public static Observable<Response<RespSystemMsg>> ucMessageDetail(Map<String, Object> params) {
        // Detail is a GET, so an identifier passed in params appears in the query string exactly
        // as given.
        return RetrofitApi.create(IUserCenter.class).ucMessageDetail(params);
    }

    /**
     * "butler-article/commentList" 评论列表
     */
    public static Observable<Response<RespList<Comment>>> ucArticleCommentlist(Map<String, Object> params) {
        // Listing comments is a GET with a query map, while saving a comment uses a form POST, so
        // Retrofit encodes only the saved comment text.
        return RetrofitApi.create(IUserCenter.class).ucArticleCommentlist(params);
    }

    /**
     * "butler-article/saveComment" 提交评论
     */
    public static Observable<Response<BaseModel>> ucArticleSavecomment(Map<String, Object> params) {
        return RetrofitApi.create(IUserCenter.class).ucArticleSavecomment(params);
    }

    /**
     * "user-idcard/list"
     * description : 身份证列表
     * route : user-idcard/list
     */
    public static Observable<Response<List<Ident>>> ucuserIdcardList(Map<String, Object> params) {
        // Like ucAddressList, this returns a plain List, here of Ident, rather than a RespList
        // wrapper.
        return RetrofitApi.create(IUserCenter.class).ucuserIdcardList(params);
    }

    /**
     * "user-idcard/add"
     * description : 添加身份证
     * route : user-idcard/add
     */
    public static Observable<Response<BaseModel>> ucuserIdcardAdd(Map<String, Object> params) {
        return RetrofitApi.create(IUserCenter.class).ucuserIdcardAdd(params);
    }

    /**
     * "user-idcard/del"
     * description : 删除身份证
     * route : user-idcard/del
     */
    public static Observable<Response<Boolean>> ucuserIdcardDel(Map<String, Object> params) {
        // The payload is a Boolean, so handleResult emits that Boolean as the item; whether the
        // envelope succeeded and what the Boolean's value is are separate checks for the caller.
        return RetrofitApi.create(IUserCenter.class).ucuserIdcardDel(params);
    }

    /**
     * "user-idcard/setdefault"
     * description : 设为默认
     * route : user-idcard/setdefault
     */
    public static Observable<Response<Boolean>> ucuserIdcardSetdefault(Map<String, Object> params) {
        // Shares the Boolean payload of ucuserIdcardDel.
        return RetrofitApi.create(IUserCenter.class).ucuserIdcardSetdefault(params);
    }

    /**
     * "user-idcard/check"
     * description : 验证身份证信息
     * route : user-idcard/check
     */
    public static Observable<Response<BaseModel>> ucuserIdcardCheck(Map<String, Object> params) {
        // The check result arrives only as success or failure of the stream, since the payload is
        // a BaseModel.
        return RetrofitApi.create(IUserCenter.class).ucuserIdcardCheck(params);
    }

    /**
     * "user-card/list"
     * description : 卡列表
     * route : user-card/list
     */
    public static Observable<Response<RespList<UserCard>>> ucusercardList(Map<String, Object> params) {
        // The card list returns a RespList<UserCard>, while ucusercardDetail returns one UserCard
        // directly.
        return RetrofitApi.create(IUserCenter.class).ucusercardList(params);
    }

    /**
     * "user-card/detail"
     * description : 卡详情
     * route : user-card/detail
     */
    public static Observable<Response<UserCard>> ucusercardDetail(Map<String, Object> params) {
        // The payload is a single UserCard, which handleResult emits directly.
        return RetrofitApi.create(IUserCenter.class).ucusercardDetail(params);
    }

    /**
     * "user-groupbuy/list" 拼团列表
     */
    public static Observable<Response<RespList<GroupBuy>>> ucuserGroupbuyList(Map<String, Object> params) {
        // Like every GET here, the map is sent with encoded=true, so values must already be safe
        // for a query string before the call.
        return RetrofitApi.create(IUserCenter.class).ucuserGroupbuyList(params);
    }

}
