/*
 * Exposes methods a WebView page can call and turns the page's requests into native screens, order
 * confirmations, share dialogs, statistics events and listener callbacks. WebView invokes these
 * methods on its own thread, so sharexpell and toPay hop to the main thread with Observable.just
 * and observeOn before doing UI work. The two order methods build a one-item ReqOrder and
 * serialize it to JSON under orderForm, with category 0 and version 2.0. On success they open
 * CreateOrderActivity with the confirmed cart. Page events that depend on the hosting screen's
 * state go straight to the JavaScriptListener given at construction.
 */
package com.draleria.ui.activity.html;

import timber.log.Timber;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.draleria.App;
import com.draleria.payshare.ShareHelper;
import com.draleria.payshare.UmengEvents;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.DoyenCate;
import com.draleria.model.RPCardOrder;
import com.draleria.model.ReqOrder;
import com.draleria.model.ResComfirmCart;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.cart.CreateOrderActivity;
import com.draleria.ui.activity.home.ArtSpecialActivity;
import com.draleria.ui.activity.home.DoyenActivity;
import com.draleria.ui.activity.home.FindActivity;
import com.draleria.ui.activity.home.SearchActivity;
import com.draleria.ui.activity.location.LocationListActivity;
import com.draleria.ui.activity.usercenter.card.CardPayActivity;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.widget.CardPayDialog;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

/**
 * H5 webview 接口
 */
public class JavaScripInterface {

    /**
     * Receives the forwarded page events, and each forwarding method calls it directly.
     */
    private JavaScriptListener listener = null;
    /**
     * Host screen used to start activities, show toasts and feed the io_main transformer.
     */
    private BaseActivity activity = null;

    public JavaScripInterface(BaseActivity activity, JavaScriptListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 去搜索
     */
    @JavascriptInterface
    public void toSearch(int type){
        // Passes the type plus the app-wide coordinates held in App. SearchActivity uses them as
        // its search type and, for type 2, as request coordinates.
        activity.startActivity(new Intent(activity, SearchActivity.class)
                .putExtra("TYPE", type)
                .putExtra("lat", App.latitude)
                .putExtra("lng", App.longitude));
    }

    /**
     * 秒杀 跳转
     */
    @JavascriptInterface
    public void sendSeckill(String kid, String skuid, String num){
        Timber.d("kid->%s, skuid->%s, num->%s", kid,skuid,num);
        ReqOrder order = new ReqOrder();
        List<ReqOrder.ReqGoods> data = new ArrayList<>();
        ReqOrder.ReqGoods goods = new ReqOrder.ReqGoods();
        // Long.parseLong and Integer.parseInt throw NumberFormatException for null or non-numeric
        // strings. There is no default quantity here as there is in sendOffered.
        goods.setGoods_id(Long.parseLong(kid));
        goods.setSku_id(Long.parseLong(skuid));
        goods.setGoods_number(Integer.parseInt(num));
        data.add(goods);
        order.setGoods(data);
        // Address and coupon are sent as empty strings.
        order.setAddress_id("");
        order.setCoupon_id("");

        Request request = new Request();
        request.put("category", 0);
        request.put("orderForm", new Gson().toJson(order));
        request.put("version", "2.0");
        Order.OrderConfirm(request).compose(RxSchedulersHelper.<Response<ResComfirmCart>>io_main(activity))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<ResComfirmCart>>() {
                    @Override
                    public void _onNext(Response<ResComfirmCart> response) {
                        if (response.isSuc()) {
                            // TAG 1 and the confirmed cart are the only extras passed. No TYPE
                            // extra is set, unlike in sendOffered.
                            activity.startActivity(new Intent(activity, CreateOrderActivity.class)
                                    .putExtra("TAG", 1)
                                    .putExtra("CART", response.getData()));
                        } else {
                            activity.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        activity.showToast(msg);
                    }
                });
    }

    /**
     * 本地分享
     */
    @JavascriptInterface
    public void sharexpell(int type, final String url, final String imgUrl, final String title){
        Timber.d("type->%d, url->%s, imgUrl->%s, title->%s", type, url, imgUrl, title);
        // Observable.just with observeOn moves the share onto the main thread, because WebView
        // calls this method on its own thread.
        Observable.just(type).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                       @Override
                       public void call(Integer s) {
                           String target = "";
                           // Type 0 maps to WEIXIN and 1 to WEIXIN_CIRCLE, while any other value
                           // leaves the target empty.
                           switch (s) {
                               case 0:
                                   target = "WEIXIN";
                                   break;
                               case 1:
                                   target = "WEIXIN_CIRCLE";
                                   break;
                           }
                           String path = "";
                           // Only a url that starts with a slash is appended, minus the slash:
                           // /goods/7 becomes goods/7 after the base address. Any other url leaves
                           // only the base address.
                           if(!TextUtils.isEmpty(url) && url.startsWith("/")) {
                               path = url.substring(1, url.length());
                           }
                           new ShareHelper(activity).share(title, "品质生活好物集，优选商品团拼购", imgUrl, "http://m.shop.example/" + path, target, new ShareHelper.ShareCallback() {
                               @Override
                               public void onShareResult(String msg, Throwable throwable) {
                                   activity.showToast(msg);
                               }
                           });
                       }
                   }
                );
    }

    /**
     * 确认订单后跳转
     */
    @JavascriptInterface
    public void sendOffered(final String sku,final String goodsId, final int type, final String joinId, String num){
        Timber.d("sku->%s, goodsId->%s, type->%d, joinId->%s, num->%s", String.valueOf(sku),String.valueOf(goodsId), type,joinId, num);
        // A logged-out user is sent to login and no request is made.
        if(!User.getUser().isLogin()){
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }

        ReqOrder order = new ReqOrder();
        List<ReqOrder.ReqGoods> data = new ArrayList<>();
        ReqOrder.ReqGoods goods = new ReqOrder.ReqGoods();
        goods.setGoods_id(Long.parseLong(goodsId));
        goods.setSku_id(Long.parseLong(sku));
        // An empty or null num defaults to quantity 1, and any other value must parse as an int.
        if(!TextUtils.isEmpty(num))
            goods.setGoods_number(Integer.parseInt(num));
        else goods.setGoods_number(1);
        data.add(goods);
        order.setGoods(data);
        order.setAddress_id("");
        order.setCoupon_id("");
        order.setJoinid(joinId);
        // type sets both the order type and the later TYPE extra. 2 gives order type 1 and extra
        // 1, and 3 sets no order type and extra 0. Any other value, such as 1, gives order type 5
        // and extra 5.
        if(type != 3) order.setType(type == 2 ? "1" : "5");

        Request request = new Request();
        request.put("category", 0);
        request.put("orderForm", new Gson().toJson(order));
        request.put("version", "2.0");
        Order.OrderConfirm(request).compose(RxSchedulersHelper.<Response<ResComfirmCart>>io_main(activity))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<Response<ResComfirmCart>>() {
                    @Override
                    public void _onNext(Response<ResComfirmCart> response) {
                        if (response.isSuc()) {
                            // JOINID carries the joinId the page passed, which was also set on the
                            // order.
                            activity.startActivity(new Intent(activity, CreateOrderActivity.class)
                                    .putExtra("TYPE", type == 3 ? 0 : (type == 2 ? 1 : 5))
                                    .putExtra("TAG", 1)
                                    .putExtra("JOINID", joinId)
                                    .putExtra("CART", response.getData()));
                        } else {
                            activity.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        activity.showToast(msg);
                    }
                });
    }

    /**
     * 发送购卡订单
     */
    @JavascriptInterface
    public void toPay(final String cardId,final int payType){
        // The login check runs before logging, so a call by a logged-out user writes no log line.
        if(!User.getUser().isLogin()){
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        Timber.d("card_id->%s, paytype->%d" , cardId,payType);
        Observable.just(payType).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // payType 1 confirms a one-card order of order_type 1 and shows
                        // CardPayDialog with the result. 2 opens CardPayActivity with the card id
                        // and TYPE 2, and any other value does nothing.
                        switch (integer){
                            case 1:
                                Request request = new Request();
                                request.put("card_id", cardId);
                                request.put("order_type", 1);
                                request.put("goods_num",1);
                                Order.OrderCardConfirmorder(request).compose(RxSchedulersHelper.<Response<RPCardOrder>>io_main(activity))
                                        .subscribe(new RxSubscriber<Response<RPCardOrder>>() {
                                            @Override
                                            public void _onNext(Response<RPCardOrder> response) {
                                                if (response.isSuc()) {
                                                    RPCardOrder order = response.getData();
                                                    new CardPayDialog(activity,order).show();
                                                } else {
                                                    activity.showToast(response.getMsg());
                                                }
                                            }

                                            @Override
                                            public void _onError(String msg) {
                                                activity.showToast(msg);
                                            }
                                        });
                                break;
                            case 2:
                                activity.startActivity(new Intent(activity,CardPayActivity.class)
                                        .putExtra("CARDID", cardId).putExtra("TYPE",2));
                                break;
                        }
                    }
                });

    }

    /**
     * 跳转到购物车
     */
    @JavascriptInterface
    public void toShopCart(){
        Timber.d("====== toShopCart ======");
        // This and the other forwarding methods below call the listener on WebView's thread, so
        // the listener has to do any UI work on the main thread itself.
        listener.openShopCart();
    }

    /**
     * 全额支付
     */
    @JavascriptInterface
    public void toQuickPay(String orderId, String payAmount, String orderToken){
        // The three values are passed on unchanged, and the listener names the last one paytoken.
        listener.quickPay(orderId,payAmount,orderToken);
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void back(){
        Timber.d("back");
        listener.goBack();
    }

    @JavascriptInterface
    public void share(String shareId, String shareType){
        Timber.d("share-> shareId=%s type=%s",shareId, shareType);
        listener.shareItem(shareId, shareType);
    }

    @JavascriptInterface
    public void redirectTo(String url){
        listener.redirectTo(url);
    }


    @JavascriptInterface
    public void login(){
        // Opens login without checking whether the user is already logged in.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @JavascriptInterface
    public void reload(){
        listener.reloadPage();
    }

    @JavascriptInterface
    public void addPullToRefersh(){
        listener.enablePullToRefresh();
    }

    /**
     * 友盟统计事件
     */
    @JavascriptInterface
    public void event(String key){
        // Empty or null keys are dropped, and any other key goes to UmengEvents.onEvent with the
        // host activity.
        if(!TextUtils.isEmpty(key)){
            UmengEvents.onEvent(activity,key);
        }
    }

    /**
     * 打赏
     */
    @JavascriptInterface
    public void reward(String orderNo, String amount){
        listener.onReward(orderNo, amount);
    }

    /**
     * 购物车有变化
     */
    @JavascriptInterface
    public void cartChanged(){
        Timber.d("== cartChanged ==");
        listener.onCartChanged();
    }

    /**
     * 点赞
     */
    @JavascriptInterface
    public void likeEvent(String id){
        Timber.d("likeEvent-> "+id);
        listener.onLike(id);
    }

    /**
     * 收藏
     */
    @JavascriptInterface
    public void collectEvent(String goodsId){
        Timber.d("collectEvent--> %s", goodsId);
        listener.onCollect(goodsId);
    }

    /**
     * 发送私信
     */
    @JavascriptInterface
    public void sendPrivateMsg(String touid, String nickname){
        listener.sendPrivateMessage(touid, nickname);
    }

    @JavascriptInterface
    public void toSay(String postId){
        listener.openSay(postId);
    }

    @JavascriptInterface
    public void toShow(String showId){
        listener.openShow(showId);
    }

    /**
     * 发送关注状态
     */
    @JavascriptInterface
    public void sendFocusState(String doyenId, int state, int count){
        // state and count are passed on unchanged for the host to update its follow display.
        listener.onFocusStateChanged(doyenId, state, count);
    }

    /**
     * 发送到发现页面
     */
    @JavascriptInterface
    public void shopCate(){
        activity.startActivity(new Intent(activity,FindActivity.class));
    }

    @JavascriptInterface
    public void toArtSpecial(){
        Timber.d("====== toArtSpecial ======");
        activity.startActivity(new Intent(activity, ArtSpecialActivity.class));
    }

    @JavascriptInterface
    public void toDoyen(String doyenType,String name){
        Timber.d("====== toDoyen list ======"+doyenType);
        // Both values are required, and nothing opens if either is empty or null. They are packed
        // into a DoyenCate sent as the doyen extra.
        if(TextUtils.isEmpty(doyenType) || TextUtils.isEmpty(name))
            return;
        DoyenCate cate = new DoyenCate();
        cate.setDoyen_type(doyenType);
        cate.setName(name);
        activity.startActivity(new Intent(activity, DoyenActivity.class).putExtra("doyen",cate));
    }

    @JavascriptInterface
    public void toLocationSelect(){
        Timber.d("====== toLocationSelect ======");
        activity.startActivity(new Intent(activity, LocationListActivity.class));
    }

}
