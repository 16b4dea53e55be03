/*
 * Reads a response's Set-Cookie headers, keeps only the name=value part of each, and joins them
 * into one string that is saved under the TOKEN preference when it begins with __TOKEN;
 * AddCookiesInterceptor sends that string back on later requests. The response is returned
 * unchanged.
 */
package com.draleria.http;

import timber.log.Timber;

import android.text.TextUtils;

import com.draleria.util.PrefsUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        //这里获取请求返回的cookie
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {

            final StringBuffer cookieBuffer = new StringBuffer();
            // No scheduler is set, so the Observable runs synchronously on this thread and the
            // buffer is complete before it is read below.
            Observable.from(originalResponse.headers("Set-Cookie"))
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Drops the attributes after the first ';', so "__TOKEN=abc; Path=/"
                            // becomes "__TOKEN=abc".
                            return s.split(";")[0];
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            Timber.d("=====================");
                            cookieBuffer.append(s).append(";");
                            Timber.d("=====================");
                        }
                    });

            String cookies = cookieBuffer.toString();
            // Only the first cookie is checked: headers "__TOKEN=a" then "s=b" store
            // "__TOKEN=a;s=b;", replacing the old value, but in the reverse order nothing is
            // stored.
            if (!TextUtils.isEmpty(cookies) && cookies.startsWith("__TOKEN")) {
                PrefsUtil.putString("TOKEN", cookies);
            }

        }
        return originalResponse;
    }
}
