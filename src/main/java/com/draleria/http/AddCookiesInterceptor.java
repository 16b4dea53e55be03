/*
 * Adds a Cookie header to each outgoing request, built from the stored token string and the
 * selected tag, then hands the rebuilt request on down the chain.
 */
package com.draleria.http;

import android.text.TextUtils;

import com.draleria.util.AppUtils;
import com.draleria.util.PrefsUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        String token = PrefsUtil.getString("TOKEN", "");
        String tag = AppUtils.getSelectTag();
        StringBuffer cookieBuffer = new StringBuffer();
        //先添加后台的
        if (!TextUtils.isEmpty(token)) {
            cookieBuffer.append(token);
        }
        //再添加tag
        if (!TextUtils.isEmpty(tag)) {
            tag = "__TAG" + "=" + tag;
            // No separator is added here; the token stored by ReceivedCookiesInterceptor ends with
            // ';', so "__TOKEN=a;" and tag "b" give "__TOKEN=a;__TAG=b".
            cookieBuffer.append(tag);
        }

        // header() replaces any Cookie header already on the request; when both values are empty
        // the header is still sent, with an empty value.
        builder.header("Cookie", cookieBuffer.toString());

        return chain.proceed(builder.build());
    }
}
