/*
 * Gathers one owner's event subscriptions so they can be dropped together. on takes the Observable
 * that mRxBus.register returns for a name, remembers it under that name, and subscribes the action
 * on the Android main thread. Errors are only printed. clear unsubscribes everything in the shared
 * composite and hands each remembered name and Observable back to mRxBus.unregister.
 */
package com.draleria.http;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxManager {
    public RxBus mRxBus = RxBus.$();
    //管理订阅
    private Map<String, Observable<?>> mObservables = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void on(String eventName, Action1<Object> action1) {
        Observable<Object> mObservable = mRxBus
                .register(eventName);
        // A second on with the same eventName replaces the stored Observable, so clear unregisters
        // only the later one.
        mObservables.put(eventName, mObservable);
        /* 订阅管理 */
        mCompositeSubscription.add(mObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * 单个订阅
     */
    public void add(Subscription m) {
        /* 订阅管理 */
        mCompositeSubscription.add(m);
    }

    /**
     * 取消所有订阅
     */
    public void clear() {
        // An unsubscribed CompositeSubscription unsubscribes anything added to it later, so on and
        // add stop working after clear.
        mCompositeSubscription.unsubscribe(); // 取消订阅
        for (Map.Entry<String, Observable<?>> entry : mObservables.entrySet())
            mRxBus.unregister(entry.getKey(), entry.getValue());
         // 移除观察者
    }

    public void post(Object tag, Object content) {
        mRxBus.post(tag, content);
    }
}
