/*
 * Packages thread and lifecycle setup for request streams. Work subscribes on the io scheduler,
 * results arrive on the main thread, and the stream ends when the activity is destroyed or the
 * fragment's view is destroyed. The activity variants can show a loading message when subscribed
 * and dismiss it when the upstream terminates. The one-argument activity form always shows it.
 */
package com.draleria.http;

import timber.log.Timber;

import android.os.Looper;

import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.fragment.BaseFragment;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.Observable;
import rx.schedulers.Schedulers;

public class RxSchedulersHelper {

    public static <T> Observable.Transformer<T, T> io_main(BaseActivity activity) {
        return io_main(true, activity);
    }

    public static <T> Observable.Transformer<T, T> io_main(Boolean showLoading, BaseActivity activity) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream) {
                // doOnSubscribe sits below subscribeOn, so its action runs on the thread that
                // calls subscribe; subscribe from the main thread for the loading message.
                return upstream.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                Timber.d("---- doOnSubscribe ----%s", Looper.getMainLooper().getThread().getName());
                                // A null showLoading throws NullPointerException here when the
                                // Boolean is unboxed.
                                if (showLoading)
                                    activity.showLoadingMessage("加载中...");
                            }
                        }).doOnTerminate(new Action0() {
                            // Runs only when the upstream completes or fails, on that upstream's
                            // thread, since observeOn comes after it; a stream cut off by the
                            // lifecycle binding below never reaches this action.
                            @Override
                            public void call() {
                                Timber.d("---- doOnTerminate ---- %s", Looper.getMainLooper().getThread().getName());
                                if (showLoading)
                                    activity.dismissLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycle.bindUntilEvent(activity.lifecycle(), ActivityEvent.DESTROY));
            }
        };
    }

    /**
     * The fragment form shows no loading message and binds to DESTROY_VIEW instead of destruction
     * of the whole fragment.
     */
    public static <T> Observable.Transformer<T, T> io_main(BaseFragment fragment) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycle.bindUntilEvent(fragment.lifecycle(), FragmentEvent.DESTROY_VIEW));
            }
        };
    }
}
