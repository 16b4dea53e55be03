/*
 * Shows the card from the given order with a quantity counter and two pay buttons that each run
 * three chained requests. confirmOrder sends card id, quantity and order type 1; its returned
 * order form goes to createOrder, which posts that form as JSON with the quantity; the created
 * order then goes to payOrder, which submits the order number with the pay id and receives pay
 * parameters. Pay id 5 sends them to WxPayHelper, any other id to AliPayManager. WeChat results
 * come back through the RxManager event "EVENT_14" and are shown as toasts until dismiss clears
 * the subscription. Requests and payments cast the context to BaseActivity and Activity, so it
 * must be one.
 */
package com.draleria.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaltevel.utils.dialog.BaseViewDialog;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxManager;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.OrderInfo;
import com.draleria.model.RPCardOrder;
import com.draleria.model.UserCard;
import com.draleria.model.WechatPayInfo;
import com.draleria.payshare.AliPayManager;
import com.draleria.payshare.PayResult;
import com.draleria.payshare.UmengEvents;
import com.draleria.payshare.WxPayHelper;
import com.draleria.payshare.WxPayOrder;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.usercenter.card.UserCardActivity;

import rx.functions.Action1;
import timber.log.Timber;

/**
 * Description:购物卡支付确认
 */
public class CardPayDialog extends BaseViewDialog {


    /**
     * Supplies the card through getOrderForm when the view is built.
     */
    private RPCardOrder cardOrder;

    /**
     * Read by the pay buttons at click time, not captured when they are created.
     */
    private UserCard userCard;

    /**
     * Holds the "EVENT_14" subscription made in onCreateView; cleared in dismiss.
     */
    private RxManager rxManager;

    /**
     * Quantity to buy. The decrease button keeps it at 1 or more; the increase button has no upper
     * bound here.
     */
    private int count = 1;

    private TextView countView;

    public CardPayDialog(Context context, RPCardOrder cardOrder) {
        super(context);
        this.cardOrder = cardOrder;
        rxManager = new RxManager();
        count = 1;
    }

    @Override
    protected void initStyle() {

    }

    @Override
    public View onCreateView() {

        View view = View.inflate(mContext, R.layout.dialog_card_pay, null);

        countView = (TextView) view.findViewById(R.id.txt_count1);
        countView.setText(String.valueOf(count));

        // The card shown and bought comes from the order form. With no form, the card details and
        // the clickable link stay unset and the pay buttons do nothing.
        userCard = cardOrder.getOrderForm();

        if (userCard != null) {
            UrlImageView cardView = (UrlImageView) view.findViewById(R.id.img_card);
            cardView.setImageURI(userCard.getPicture());
            setTextById(view, R.id.txt_title, mContext.getString(R.string.user_card_14, userCard.getCardName(), userCard.getCard_type_name()));
            setTextById(view, R.id.txt_scod, mContext.getString(R.string.user_card_15, String.valueOf(userCard.getCardAmount())));
            setTextById(view, R.id.txt_scode, mContext.getString(R.string.user_card_16, String.valueOf(userCard.getScore())));

            TextView cardBagView = (TextView) view.findViewById(R.id.txt_card_bag);

            SpannableString spanText = new SpannableString(mContext.getString(R.string.user_card_17));
            ClickableColorSpan clickSpan = new ClickableColorSpan(R.color.color_4, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Timber.d("Click-----");
                    mContext.startActivity(new Intent(mContext, UserCardActivity.class));
                }
            });

            // The span covers characters 39 to 42 of the user_card_17 string, end exclusive, so
            // only those characters open UserCardActivity; the string must be at least 43
            // characters long or setSpan throws.
            spanText.setSpan(clickSpan, 39, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardBagView.setText(spanText);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
            cardBagView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        view.findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pay id 5 takes the WeChat branch in payOrder. Without a form there is no card to buy.
                if (userCard != null) {
                    confirmOrder(Integer.parseInt(userCard.getCardId()), count, 5);
                }
            }
        });

        view.findViewById(R.id.btn_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userCard != null) {
                    // The card id must be a numeric string, or Integer.parseInt throws. Pay id 1
                    // takes the AliPayManager branch in payOrder.
                    confirmOrder(Integer.parseInt(userCard.getCardId()), count, 1);
                }
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.btn_decrease1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Quantity never drops below 1.
                if (count == 1) {
                    return;
                }

                count -= 1;

                countView.setText(String.valueOf(count));
            }
        });

        view.findViewById(R.id.btn_increase1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                count += 1;

                countView.setText(String.valueOf(count));
            }
        });


        // Code 0 logs the order event and reports success, -2 reports a cancel, and any other
        // integer shows the message about the client missing or being too old.
        rxManager.on("EVENT_14", new Action1<Object>() {

            @Override
            public void call(Object obj) {
                // Non-Integer payloads are ignored.
                if (obj != null && obj instanceof Integer) {

                    int code = (Integer) obj;

                    if (code == 0) {
                        UmengEvents.onEvent(mContext, UmengEvents.orderEvent6);
                        Toast.makeText(mContext, "支付成功!", Toast.LENGTH_SHORT).show();
                    } else if (code == -2) {
                        Toast.makeText(mContext, "取消支付!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "未安装客户端，或者版本过低!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing after dismissal stops later pay results from showing toasts for a closed
        // dialog.
        rxManager.clear();
    }

    @Override
    public void setUpDialog() {

    }

    /**
     * A successful response with no data or no order form ends the chain silently; an unsuccessful
     * one shows the server message. The count argument is the quantity at click time.
     */
    void confirmOrder(int cardId, int count, final int payId) {

        Request request = new Request();

        request.put("card_id", cardId);
        request.put("order_type", 1);
        request.put("goods_num", count);

        // io_main runs the request off the main thread and delivers on it, using the context as a
        // BaseActivity.
        Order.OrderCardConfirmorder(request)
                .compose(RxSchedulersHelper.<Response<RPCardOrder>>io_main((BaseActivity) mContext))
                .subscribe(new RxSubscriber<Response<RPCardOrder>>() {

                    @Override
                    public void _onNext(Response<RPCardOrder> response) {
                        if (response.isSuc()) {
                            RPCardOrder confirmedOrder = response.getData();

                            if (confirmedOrder != null) {
                                UserCard card = confirmedOrder.getOrderForm();

                                if (card != null) {
                                    createOrder(payId, card);
                                }
                            }
                        } else {
                            Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void _onError(String errMsg) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the dialog's count field, not a parameter, and writes it into the server-returned form
     * before Gson serialises the whole form as "orderForm".
     */
    void createOrder(final int payId, UserCard uploadCard) {
        if (uploadCard != null) {
            Request request = new Request();

            uploadCard.setGetNum(count);
            String param = new Gson().toJson(uploadCard);

            Timber.d("post->%s", param);

            request.put("orderForm", param);

            Order.OrderCardCreateorder(request)
                    .compose(RxSchedulersHelper.<Response<OrderInfo>>io_main((BaseActivity) mContext))
                    .subscribe(new RxSubscriber<Response<OrderInfo>>() {

                        @Override
                        public void _onNext(Response<OrderInfo> response) {
                            if (response.isSuc()) {
                                OrderInfo orderInfo = response.getData();
                                payOrder(orderInfo, payId);

                            } else {
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void _onError(String errMsg) {
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Sends type 0 and an empty bank_code. On success, empty pay parameters show an error toast;
     * otherwise pay id 5 parses them as JSON into a WxPayOrder and any other id passes the raw
     * string to Alipay.
     */
    private void payOrder(OrderInfo orderInfo, final int payId) {

        if (orderInfo != null) {
            Request request = new Request();

            request.put("type", 0);
            request.put("order_sn", orderInfo.getOrder_sn());
            request.put("bank_code", "");
            request.put("pay_id", payId);


            Order.OrderPaysubmit(request)
                    .compose(RxSchedulersHelper.<Response<WechatPayInfo>>io_main((BaseActivity) mContext))
                    .subscribe(new RxSubscriber<Response<WechatPayInfo>>() {

                        @Override
                        public void _onNext(Response<WechatPayInfo> response) {
                            if (response.isSuc()) {
                                WechatPayInfo wechatPayInfo = response.getData();
                                String payParams = wechatPayInfo.getPay_parmas();

                                if (!TextUtils.isEmpty(payParams)) {
                                    if (payId == 5) {
                                        WxPayOrder wxPayOrder = new Gson().fromJson(payParams, WxPayOrder.class);
                                        // The appId from the parsed parameters is replaced with
                                        // this constant before payment.
                                        wxPayOrder.appId = "YOUR_WECHAT_APP_ID";

                                        Timber.d(wxPayOrder.toString());

                                        if (wxPayOrder != null) {
                                            WxPayHelper.create((Activity) mContext).pay(wxPayOrder);
                                        }
                                    } else {
                                        // A successful Alipay result logs the same orderEvent6
                                        // that WeChat success logs through "EVENT_14".
                                        AliPayManager.create((Activity) mContext).pay(payParams, new AliPayManager.PayCallback() {

                                            @Override
                                            public void onPayResult(PayResult payResult) {
                                                Timber.d(String.valueOf(payResult));
                                                if(payResult != null && payResult.isSuccess()){
                                                    UmengEvents.onEvent(mContext, UmengEvents.orderEvent6);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(mContext, "获取支付参数出错，请稍后再试!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void _onError(String errMsg) {
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * The id must name a TextView inside the given view.
     */
    void setTextById(View view, int resId, String value) {
        TextView textView = (TextView) view.findViewById(resId);
        textView.setText(value);
    }

}
