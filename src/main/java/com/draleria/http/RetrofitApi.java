/*
 * Holds one lazily built Retrofit instance shared by every endpoint class: create builds it on
 * first use and then returns a proxy for the requested interface. The client logs full request and
 * response bodies, stores received cookies and adds the stored ones to each request, with
 * 20-second connect and read timeouts. setBaseUrl drops the instance so the next create rebuilds
 * it with the new URL.
 */
package com.draleria.http;

import timber.log.Timber;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApi {

    /**
     * volatile, so a thread that sees the field non-null in the unlocked check also sees the fully
     * built instance.
     */
    private static volatile Retrofit retrofit = null;

    /**
     * API base URL, read when the client is built. Tests and local runs point it at the backend
     * replacement with setBaseUrl.
     */
    private static String baseUrl = "https://api.mall.example/";

    /**
     * Sets the API base URL; the next call builds the client again with it.
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // Cleared rather than rebuilt here; Retrofit requires a base URL ending in '/', so a bad
        // value fails at that next build.
        retrofit = null;
    }

    private static void init() {

        if (retrofit == null) {
            synchronized (RetrofitApi.class) {

                // Checked again under the lock so that two threads that both saw null build only
                // one instance.
                if (retrofit == null) {

                    Timber.d(" ===== Retrofit Init   ======");

                    //添加一个log拦截器,打印所有的log
                    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                            new HttpLoggingInterceptor.Logger() {
                                @Override
                                public void log(String message) {
                                    // A message containing CRLF loses its last two characters, so
                                    // a body line ending in CRLF is logged without it.
                                    String line = message.contains("\r\n")
                                            ? message.substring(0, message.length() - 2) : message;
                                    Timber.tag("Response").d(line);
                                }
                            });
                    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                    //配置OKhttpClient
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Application interceptors run in the order added, so the logger sees the
                    // request before AddCookiesInterceptor adds the Cookie header, and sees the
                    // response after ReceivedCookiesInterceptor has stored its cookies.
                    builder.addInterceptor(httpLoggingInterceptor)
                            .addInterceptor(new ReceivedCookiesInterceptor())
                            .addInterceptor(new AddCookiesInterceptor());

                    //设置超时
                    builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
                    OkHttpClient okHttpClient = builder.build();

                    //创建retrofit 对象
                    retrofit = new Retrofit.Builder()
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(baseUrl)
                            .client(okHttpClient)
                            .validateEagerly(true)
                            .build();

                }
            }
        }
    }

    public static <T> T create(Class<T> service) {
        // Unlocked fast path; init repeats the null check under the lock.
        if (retrofit == null) {
            init();
        }

        // With validateEagerly, Retrofit checks every method of the interface here, so a malformed
        // annotation throws when a wrapper runs, before any request is made.
        return retrofit.create(service);
    }
}
