/*
 * Keeps one process-wide event stream: send pushes any object to whoever subscribed through
 * toObserverable beforehand, and later subscribers never see earlier events.
 */
package com.draleria.http;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus1 {
    private RxBus1() {
    }

    private static RxBus1 rxBus = null;

    public static synchronized RxBus1 getInstance() {
        if (rxBus == null) {
            rxBus = new RxBus1();
        }
        return rxBus;
    }

    /**
     * Serializing the subject lets send be called from several threads at once while onNext calls
     * still reach subscribers one at a time.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public void send(Object o) {
        bus.onNext(o);
    }

    public Observable<Object> toObserverable() {
        return bus;
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }
}
