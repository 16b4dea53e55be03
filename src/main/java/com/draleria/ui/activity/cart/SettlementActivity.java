/*
 * Shows a payment screen that submits the order to the payment endpoint, passes the returned
 * parameters to the WeChat or Alipay SDK, and routes the user on success. onCreate reads the order
 * and routing extras, shows the amount, subscribes to the WeChat result event, and starts a
 * one-second countdown when the order has an end time; this activity is the Handler callback that
 * runs it. A button click sets payId and calls submitPayment. Alipay reports back through a
 * callback and WeChat through EVENT_14; both success paths post EVENT_17 and choose the next
 * screen from sourceType, payType and tag. Leaving early asks for confirmation unless payType is 0
 * or 3.
 */
package com.draleria.ui.activity.cart;

import timber.log.Timber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jaltevel.utils.ActivityRouter;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.OrderInfo;
import com.draleria.model.UserCard;
import com.draleria.model.WechatPayInfo;
import com.draleria.payshare.AliPayManager;
import com.draleria.payshare.PayResult;
import com.draleria.payshare.UmengEvents;
import com.draleria.payshare.WxPayHelper;
import com.draleria.payshare.WxPayOrder;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.usercenter.card.CardPaySucActivity;
import com.draleria.ui.activity.usercenter.order.OrderActivity;
import com.draleria.util.AppUtils;
import com.draleria.widget.CommonDialog;

import rx.functions.Action1;

/**
 * 结算-支付
 */
public class SettlementActivity extends BaseActivity implements Handler.Callback {

    /**
     * Serialized order passed in under ORDERINFO. When it is null, no amount is shown, no
     * countdown runs, and payment clicks send nothing.
     */
    private OrderInfo orderInfo = null;
    private boolean crowdFunding = false;//是否是众筹产品
    /**
     * Set by onClick right before submitPayment: 5 for the WeChat button and 1 for the Alipay
     * button. It is sent as pay_id and also decides which SDK receives pay_parmas.
     */
    private int payId = 0;//支付方式id
    /**
     * Read from the payType extra, -1 when absent. It decides whether back asks for confirmation
     * and where a successful payment leads.
     */
    private int payType = -1;
    /**
     * Read from the TYPE extra. The value 5 sends a successful payment to the group-buy detail
     * page before payType is considered.
     */
    private int sourceType = 0;
    /**
     * Read from the TAG extra. A value of 0 makes leaving unwind to MainActivity first; the value
     * is also forwarded to PaySucActivity.
     */
    private int tag = 0;

    /**
     * Remaining seconds, seeded from the order end time and decremented once per handled message.
     */
    private int countdownSeconds = 0;
    /**
     * Created with this activity as its callback, so every message it delivers lands in
     * handleMessage.
     */
    private Handler handler = null;
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing.
     */
    private CommonDialog expiredDialog = null;
    private UserCard userCard; // 会员卡信息

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        setTitle(getString(R.string.titile_pay));
        payType = getIntent().getIntExtra("payType", -1);
        sourceType = getIntent().getIntExtra("TYPE", 0);
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("ORDERINFO");
        userCard = (UserCard) getIntent().getSerializableExtra("USERCARD");

        tag = getIntent().getIntExtra("TAG", 0);
        // Must run before any click, because it sets crowdFunding, which submitPayment uses to
        // choose the request type.
        showOrderAmount();
        registerPayEvent();
        handler = new Handler(this);
        if (orderInfo != null && orderInfo.getEndtime() > 0) {
            getTitleBar().getSubtitleView().setVisibility(View.VISIBLE);
            countdownSeconds = orderInfo.getEndtime();
            // The first tick is sent immediately so the subtitle shows a value right away;
            // handleMessage delays each later tick by one second.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks so handleMessage cannot fire, or open the expired dialog,
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Dismissing here avoids leaving a dialog window attached to a destroyed activity.
        if (expiredDialog != null && expiredDialog.isShowing()) expiredDialog.dismiss();
    }

    private void showOrderAmount() {
        if (orderInfo != null) {
            crowdFunding = orderInfo.isCrowdFunding();
            findTextView(R.id.textView1).setText(AppUtils.formatPrice(orderInfo.getOrder_amount()));
        }
    }

    public void onClick(View v) {
        //点击了安卓版支付按钮TmEvent-orderEvent5
        UmengEvents.onEvent(this, UmengEvents.orderEvent5);

        // The analytics event above is recorded for every click, including a WeChat click that
        // stops because the client is missing. Only the WeChat button checks that its app is
        // installed.
        switch (v.getId()) {
            case R.id.wechat_pay:
                if (!AppUtils.isWeChatInstalled()) {
                    showToast("未安装微信客户端!");
                    return;
                }
                payId = 5;
                submitPayment();
                break;
            case R.id.ali_pay:
                payId = 1;
                submitPayment();
                break;
        }
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // payType 0 or 3 leaves without asking. Every other value, including the default -1, shows
        // the stay-or-leave dialog.
        if (payType == 0 || payType == 3)
            super.onBackPressed();
        else {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.show();
            dialog.setTitleText("确认离开收银台吗?");
            dialog.setTip("未及时支付,商品可能会被其他人抢购哦!");
            dialog.setCancelText("继续支付");
            dialog.setSureText("确认离开");
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // On confirm, payType 1 or 2 simply closes this screen. Any other value opens
                    // the order list, first unwinding to MainActivity when tag is 0.
                    if (payType == 1 || payType == 2)
                        finish();
                    else {
                        if (tag == 0)
                            ActivityRouter.getInstance().backTo(MainActivity.class, null);
                        startActivity(new Intent(SettlementActivity.this, OrderActivity.class));
                        finish();
                    }
                }
            });
        }
    }

    //提交支付
    private void submitPayment() {
        // Without an order, a click sends no request.
        if (orderInfo != null) {
            Request request = new Request();
            // Crowdfunding orders are submitted with type 8 and all others with type 0; bank_code
            // is always sent empty.
            if (crowdFunding)
                request.put("type", 8);
            else
                request.put("type", 0);
            request.put("order_sn", orderInfo.getOrder_sn());
            request.put("bank_code", "");
            request.put("pay_id", payId);

            // The outcome is handled in _onNext. A request error only shows its message as a
            // toast, so the user stays on this screen.
            Order.OrderPaysubmit(request)
                    .compose(RxSchedulersHelper.io_main(this))
                    .subscribe(new RxSubscriber() {
                        @Override
                        public void _onNext(Object o) {
                            // The emitted object is cast unchecked to a response carrying
                            // WechatPayInfo. Its pay_parmas string holds the SDK parameters for
                            // either channel.
                            handlePayResponse((Response<WechatPayInfo>) o);
                        }

                        @Override
                        public void _onError(String msg) {
                            showToast(msg);
                        }

                        public void handlePayResponse(Response<WechatPayInfo> response) {
                            // A failed response shows the server message. A successful one with
                            // empty pay_parmas shows a generic error toast instead of starting a
                            // payment.
                            if (response.isSuc()) {
                                WechatPayInfo _payInfo = response.getData();
                                String pay_parmas = _payInfo.getPay_parmas();
                                if (!TextUtils.isEmpty(pay_parmas)) {
                                    // WeChat parameters are parsed as JSON into WxPayOrder, while
                                    // Alipay receives the raw string. The WeChat outcome is not
                                    // handled here; it arrives later through the EVENT_14
                                    // subscription in registerPayEvent.
                                    if (payId == 5) {// 微信支付  微信APPID
                                        WxPayOrder order = new Gson().fromJson(pay_parmas, WxPayOrder.class);
                                        order.appId = "YOUR_WECHAT_APP_ID";
                                        Timber.d(order.toString());
                                        if (order != null)
                                            WxPayHelper.create(SettlementActivity.this).pay(order);
                                    } else {//支付宝
                                        AliPayManager.create(SettlementActivity.this).pay(pay_parmas, new AliPayManager.PayCallback() {
                                            @Override
                                            public void onPayResult(PayResult payResult) {
                                                Timber.d(payResult.toString());
                                                // Only a non-null successful result continues. An
                                                // Alipay failure or cancellation leaves the user on
                                                // this screen with no message.
                                                if (payResult != null && payResult.isSuccess()) {
                                                    //支付成功TmEvent-orderEvent6
                                                    UmengEvents.onEvent(SettlementActivity.this, UmengEvents.orderEvent6);
                                                    // EVENT_17 is posted with no payload on every
                                                    // success, before any navigation, so subscribers
                                                    // elsewhere can react to the paid order.
                                                    rxManager.post("EVENT_17", null);

                                                    // Success routing is checked in this order:
                                                    // sourceType 5, then payType 3, then payType 0 or 2
                                                    // (RESULT_OK to the caller), and otherwise the
                                                    // payment-success screen. The same chain runs in
                                                    // registerPayEvent for WeChat.
                                                    if (sourceType == 5) {
                                                        //团购支付成功
                                                        // 跳转订单详情 h5, 是否参团标识(0-未参团;1-已参团)
                                                        if (orderInfo != null) {
                                                            int is_join = orderInfo.getIs_join();
                                                            String url = "";
                                                            // is_join values 0 and 1 pick different detail
                                                            // pages. Any other value leaves the base empty, so
                                                            // the URL is only the query string.
                                                            switch (is_join) {
                                                                case 0:
                                                                    url = "http://m.shop.example/mobile-user-groupbuy/detailIng";
                                                                    break;
                                                                case 1:
                                                                    url = "http://m.shop.example/mobile-user-groupbuy/detailSuccess";
                                                                    break;
                                                            }
                                                            StringBuilder sbUrl = new StringBuilder(url);

                                                            String joinid = orderInfo.getJoinid();
                                                            String buyid = orderInfo.getBuyid();
                                                            // Tracks whether a query string has started, so
                                                            // buyid gets & instead of ?. For example, joinid 12
                                                            // with buyid 34 gives ?joinid=12&buyid=34, while
                                                            // buyid 34 alone gives ?buyid=34.
                                                            boolean containsMark = false;
                                                            if (!TextUtils.isEmpty(joinid)) {
                                                                containsMark = true;
                                                                sbUrl.append("?joinid=" + joinid);
                                                            }

                                                            if (!TextUtils.isEmpty(buyid)) {
                                                                if (containsMark) {
                                                                    sbUrl.append("&buyid=" + buyid);
                                                                } else {
                                                                    sbUrl.append("?buyid=" + buyid);
                                                                }
                                                            }

                                                            startActivity(new Intent(SettlementActivity.this, HtmlActivity.class)
                                                                    .putExtra("URL", sbUrl.toString()));

                                                            finish();
                                                        }
                                                    } else if (payType == 3) {
                                                        //跳转会员卡支付成功页面
                                                        startActivity(new Intent(SettlementActivity.this, CardPaySucActivity.class)
                                                                .putExtra("USERCARD", userCard).putExtra("ORDERINFO", orderInfo)
                                                        );
                                                        finish();
                                                    } else {
                                                        if (payType == 0 || payType == 2) {
                                                            // setResult comes before finish so the calling
                                                            // screen receives RESULT_OK.
                                                            setResult(Activity.RESULT_OK);
                                                            finish();
                                                        } else {//跳转支付成功
                                                            startActivity(new Intent(SettlementActivity.this, PaySucActivity.class)
                                                                    .putExtra("TAG", tag));
                                                            finish();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    showToast("获取支付参数出错，请稍后再试!");
                                }
                            } else
                                showToast(response.getMsg());
                        }
                    });
        }
    }

    //支付结果
    private void registerPayEvent() {
        // The WeChat result arrives on EVENT_14 as an Integer. 0 means success, -2 shows a cancel
        // toast, and any other value shows a client-missing-or-outdated toast; payloads that are
        // not Integers are ignored.
        rxManager.on("EVENT_14", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o != null && o instanceof Integer) {
                    int intValue = (Integer) o;
                    if (intValue == 0) {
                        //支付成功TmEvent-orderEvent6
                        UmengEvents.onEvent(SettlementActivity.this, UmengEvents.orderEvent6);
                        rxManager.post("EVENT_17", null);
                        // Unlike the Alipay path, the WeChat path also shows a success toast
                        // before navigating.
                        showToast("支付成功!");

                        // Mirrors the Alipay success routing. For example, sourceType 0 with
                        // payType 2 returns RESULT_OK to the caller and closes.
                        if (sourceType == 5) {
                            //团购支付成功
                            // 跳转订单详情 h5, 是否参团标识(0-未参团;1-已参团)
                            if (orderInfo != null) {
                                int is_join = orderInfo.getIs_join();
                                String url = "";
                                switch (is_join) {
                                    case 0:
                                        url = "http://m.shop.example/mobile-user-groupbuy/detailIng";
                                        break;
                                    case 1:
                                        url = "http://m.shop.example/mobile-user-groupbuy/detailSuccess";
                                        break;
                                }
                                StringBuilder sbUrl = new StringBuilder(url);

                                String joinid = orderInfo.getJoinid();
                                String buyid = orderInfo.getBuyid();
                                boolean containsMark = false;
                                if (!TextUtils.isEmpty(joinid)) {
                                    containsMark = true;
                                    sbUrl.append("?joinid=" + joinid);
                                }

                                if (!TextUtils.isEmpty(buyid)) {
                                    if (containsMark) {
                                        sbUrl.append("&buyid=" + buyid);
                                    } else {
                                        sbUrl.append("?buyid=" + buyid);
                                    }
                                }

                                startActivity(new Intent(SettlementActivity.this, HtmlActivity.class)
                                        .putExtra("URL", sbUrl.toString()));
                                finish();
                            }
                        } else if (payType == 3) {
                            //跳转会员卡支付成功页面
                            startActivity(new Intent(SettlementActivity.this, CardPaySucActivity.class)
                                    .putExtra("USERCARD", userCard)
                                    .putExtra("ORDERINFO", orderInfo));
                            finish();
                        } else {
                            if (payType == 0 || payType == 2) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {//跳转支付成功
                                startActivity(new Intent(SettlementActivity.this, PaySucActivity.class)
                                        .putExtra("TAG", tag));
                                finish();
                            }
                        }
                    } else {
                        showToast(intValue == -2 ? "取消支付!" : "未安装客户端，或者版本过低!");
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The count is decremented before it is displayed. An end time of 3 shows 2 at once and 1
        // a second later; at 0 the expired dialog appears, about two seconds after start.
        --countdownSeconds;
        String html = "<font color='#5bb531'>" + AppUtils.formatDuration(countdownSeconds) + "</font>";
        getTitleBar().getSubtitleView().setText(Html.fromHtml(html));
        if (countdownSeconds > 0)
            handler.sendEmptyMessageDelayed(0, 1000);
        else {
            // Clears any queued tick before showing the dialog, so the countdown stops at zero.
            handler.removeCallbacksAndMessages(null);
            expiredDialog = new CommonDialog(this);
            expiredDialog.show();
            expiredDialog.setTitleText("订单已经失效喽！");
            // Only the cancel button is visible. Tapping it routes like confirming leave for
            // payTypes other than 1 and 2: back to MainActivity when tag is 0, then the order
            // list.
            expiredDialog.setSureVisible(false);
            expiredDialog.setCancelText("我知道了");
            expiredDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expiredDialog.dismiss();
                    if (tag == 0)
                        ActivityRouter.getInstance().backTo(MainActivity.class, null);
                    startActivity(new Intent(SettlementActivity.this, OrderActivity.class));
                    finish();
                }
            });
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }
}
