/*
 * Tag-keyed event bus held as a lazily created singleton. register adds a new PublishSubject to
 * the tag's list and returns it. post pushes the content to every subject listed under the tag.
 * unregister removes the given observable and drops the tag once its list is empty, so callers
 * must keep and pass back the exact Observable that register returned.
 */
package com.draleria.http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * 按标签分发的事件总线：register 取得某个标签的事件流，post 向该标签的所有订阅者发送
 */
public class RxBus {

    private static RxBus instance;

    /**
     * Each register call adds its own subject, so registering twice under one tag gives two
     * independent streams, and both receive every post.
     */
    private final ConcurrentHashMap<Object, List<Subject>> subjects = new ConcurrentHashMap<>();

    public static synchronized RxBus $() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public synchronized <T> Observable<T> register(Object tag) {
        List<Subject> list = subjects.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            subjects.put(tag, list);
        }
        Subject<T, T> subject = PublishSubject.create();
        list.add(subject);
        return subject;
    }

    public synchronized void unregister(Object tag, Observable<?> observable) {
        List<Subject> list = subjects.get(tag);
        if (list != null) {
            // An observable that is not in the list leaves it unchanged.
            list.remove(observable);
            if (list.isEmpty()) {
                subjects.remove(tag);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object content) {
        List<Subject> list = subjects.get(tag);
        if (list != null) {
            // Loops over a copy, so a subscriber that registers or unregisters from inside onNext
            // cannot change the list mid-iteration.
            for (Subject subject : new ArrayList<>(list)) {
                subject.onNext(content);
            }
        }
    }
}
