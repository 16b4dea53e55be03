/*
 * Base subscriber that reduces any failure to a display string for _onError. An empty network type
 * from NetworkUtil gives the no-network resource text, a SocketTimeoutException gives a timeout
 * text, and every other error gives an empty string. Items pass straight to _onNext.
 */
package com.draleria.http;

import android.text.TextUtils;

import com.draleria.App;
import com.draleria.R;
import com.draleria.util.NetworkUtil;

import java.net.SocketTimeoutException;

import rx.Subscriber;

public abstract class RxSubscriber<T> extends Subscriber<T> {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String message = "";
        if (TextUtils.isEmpty(NetworkUtil.getNetworkType())) {
            message = App.getAppContext().getString(R.string.common_network_fail);
        } else if (e instanceof SocketTimeoutException) {
            message = "请求超时，请检查网络！";
        }
        _onError(message);
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    public abstract void _onNext(T t);

    public abstract void _onError(String msg);
}
