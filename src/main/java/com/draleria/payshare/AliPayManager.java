/*
 * Drives an Alipay payment through the SDK's PayTask and reports the outcome on the handler's
 * thread. create binds the Activity that getActivity supplies to every dialog, toast and PayTask
 * here. pay checks the static merchant settings, runs the blocking PayTask.pay on a new thread,
 * and posts the raw result string to the handler; the handler parses it with PayResult, shows a
 * toast and hands it to the stored PayCallback. generateOutTradeNo, getSignTypeParam, sign and
 * buildOrderInfo each produce one piece of an order string: a trade number, the sign-type pair, an
 * RSA signature from RsaSigner, or the quoted key-value order text built from a PayOrder.
 */
package com.draleria.payshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付
 */
public class AliPayManager {

    public void init() {
    }


    /**
     * Stores the callback in a field that the handler reads only when a result arrives. If pay is
     * called again before an earlier result comes back, the earlier result goes to the newer
     * callback.
     */
    public void pay(final String orderInfo, final PayCallback payCallback) {
        this.payCallback = payCallback;

        // When partnerId or sellerEmail is empty, the warning dialog opens and the callback gets
        // null at once on the calling thread. No payment thread starts, so callbacks must accept a
        // null PayResult.
        if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(sellerEmail)) {
            new AlertDialog.Builder(getActivity()).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).show();
            this.payCallback.onPayResult(null);
            return;
        }

        Timber.d("payInfo=" + orderInfo);

        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread rather than
        // the caller's.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String retVal = alipay.pay(orderInfo, true);

                // The raw result travels as msg.obj under MSG_PAY_RESULT. This way parsing, toasts
                // and the callback run on the handler's thread, not on this worker thread.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = retVal;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取支付宝 SDK 版本号
     */
    public void showVersion() {
        PayTask payTask = new PayTask(getActivity());
        String version = payTask.getVersion();
        Toast.makeText(getActivity(), version, Toast.LENGTH_SHORT).show();
    }




    /**
     * Formats the current time as ten MMddHHmmss digits, appends a random int and keeps the first
     * 15 characters. The result is the ten time digits followed by the first five characters of
     * the random number's decimal text, for example 12345 from 123456789.
     */
    public String generateOutTradeNo()
    {
        String outTradeNo = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault()).format(new Date());
        Random r = new Random();
        outTradeNo = outTradeNo + r.nextInt();
        outTradeNo = outTradeNo.substring(0, 15);

        return outTradeNo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignTypeParam()
    {
        // Returns the sign_type pair in the same key="value" quoting that buildOrderInfo writes.
        return "sign_type=\"RSA\"";
    }

    /**
     * Signs content with the static rsaPrivateKey through RsaSigner; the result is null whenever
     * RsaSigner fails.
     */
    public String sign(String content) {
        return RsaSigner.sign(content, rsaPrivateKey);
    }

    public interface PayCallback {
        void onPayResult(PayResult payResult);
    }


    /**
     * Message codes the handler switches on; pay posts MSG_PAY_RESULT with the raw result string.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    /**
     * Static merchant settings shared by every instance. pay will not start while partnerId or
     * sellerEmail is empty, buildOrderInfo writes both into the order text, and sign uses
     * rsaPrivateKey as Base64 PKCS#8 key text.
     */
    public static String partnerId = "YOUR_PARTNER_ID";
    public static String sellerEmail = "seller@shop.example";
    public static String rsaPrivateKey = "";

    /**
     * Built with the no-argument Handler constructor during field initialization. It is therefore
     * bound to the Looper of the thread that constructs the manager, normally through create, and
     * that thread must have a Looper, usually the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    Timber.d("resultInfo=" + resultInfo + "  resultStatus=" + resultStatus);

                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getActivity(), payResult.getMemo(), Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Runs for every status, after the toast, so the caller decides success
                    // itself, for example with isSuccess.
                    payCallback.onPayResult(payResult);
                    break;
                case MSG_CHECK_RESULT:
                    Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    public static final String emptyText = "";




    /**
     * Sets the activity that getActivity returns for all dialogs, toasts and PayTask instances;
     * nothing else in this class assigns it.
     */
    public static AliPayManager create(Activity activity) {
        AliPayManager manager = new AliPayManager();
        manager.activity = activity;
        return manager;
    }



    private Activity getActivity() {
        return activity;
    }




    /**
     * Joins key="value" pairs with &. Partner and seller come from the static partnerId and
     * sellerEmail rather than from the order; trade number, subject, body, price, notify URL and
     * service come from payOrder; the remaining pairs are fixed.
     */
    private String buildOrderInfo(PayOrder payOrder)
    {
        StringBuilder orderInfo = new StringBuilder();

        orderInfo.append("partner=").append("\"").append(partnerId)
                .append("\"");

        orderInfo.append("&seller_id=").append("\"").append(sellerEmail)
                .append("\"");

        orderInfo.append("&out_trade_no=").append("\"")
                .append(payOrder.outTradeNo).append("\"");

        orderInfo.append("&subject=").append("\"").append(payOrder.subject)
                .append("\"");

        orderInfo.append("&body=").append("\"").append(payOrder.body)
                .append("\"");

        // price is a float and is written through float-to-string conversion, so 12.5f becomes
        // 12.5 and 10f becomes 10.0.
        orderInfo.append("&total_fee=").append("\"").append(payOrder.price)
                .append("\"");

        orderInfo.append("&notify_url=").append("\"")
                .append(payOrder.notifyUrl).append("\"");

        orderInfo.append("&service=").append("\"").append(payOrder.service)
                .append("\"");

        orderInfo.append("&payment_type=\"1\"");

        orderInfo.append("&_input_charset=\"utf-8\"");

        orderInfo.append("&it_b_pay=\"30m\"");

        orderInfo.append("&return_url=\"m.alipay.com\"");

        return orderInfo.toString();
    }



    private PayCallback payCallback;

    private Activity activity;

}
