/*
 * Turns a stream of server envelopes into a stream of payloads. Composing handleResult onto a
 * request maps each Response to its data on success, to nothing when the response is null, and to
 * an error otherwise.
 */
package com.draleria.http;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

public class RxResultHelper {
    /**
     * 对请求结果做预处理,
     * 若结果为null, 返回Observable.empty(),
     * 若请求成功, 发射data,
     * 若请求失败, 返回error
     */
    public static <T> Observable.Transformer<Response<T>, T> handleResult() {
        return new Observable.Transformer<Response<T>, T>() {
            @Override
            public Observable<T> call(Observable<Response<T>> tObservable) {
                return tObservable.flatMap(new Func1<Response<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(Response<T> tResponse) {
                        // A null response gives Observable.empty() instead of an error.
                        if (tResponse == null)
                            return Observable.empty();
                        if (tResponse.isReqSuc())
                            return resData(tResponse.getData());
                        else {
                            // The Throwable has no message or cause, so with a network present
                            // RxSubscriber.onError passes an empty string to _onError.
                            return Observable.error(new Throwable());
                        }
                    }
                });
            }
        };
    }

    /**
     * 发射data后正常终止的Observable
     */
    private static <T> Observable<T> resData(final T data) {
        // Emission waits until subscription, and a null data value is still emitted through onNext
        // before completion.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    // If onNext throws, onCompleted is skipped and the subscriber gets onError
                    // with that exception.
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
