package com.cyrero.movebond.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus keyed by tag (the BLE models use the command enum name). Every
 * register call gets its own subject; post delivers the object to all subjects registered
 * under the tag at that moment, on the posting thread. Objects posted before a registration
 * are not replayed to it.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Map<Object, List<Subject<Object, Object>>> subjectMap = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the Observable of objects posted under tag. The caller keeps it and passes the
     * same instance to {@link #unregister(Object, Observable)}. clazz fixes the element type;
     * posters must post objects of that class under the tag.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> register(Object tag, Class<T> clazz) {
        List<Subject<Object, Object>> subjects = subjectMap.get(tag);
        if (subjects == null) {
            subjects = new CopyOnWriteArrayList<>();
            subjectMap.put(tag, subjects);
        }
        Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
        subjects.add(subject);
        return (Observable<T>) (Observable<?>) subject;
    }

    /**
     * Removes the Observable returned by register for tag and completes it, so its subscribers
     * are released. The tag is dropped once no Observable is left under it.
     */
    public synchronized void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object, Object>> subjects = subjectMap.get(tag);
        if (subjects != null) {
            if (subjects.remove(observable)) {
                ((Subject<?, ?>) observable).onCompleted();
            }
            if (subjects.isEmpty()) {
                subjectMap.remove(tag);
            }
        }
    }

    /**
     * Delivers content to every Observable registered under tag. With no registration the
     * object is dropped.
     */
    public void post(Object tag, Object content) {
        List<Subject<Object, Object>> subjects = subjectMap.get(tag);
        if (subjects != null) {
            for (Subject<Object, Object> subject : subjects) {
                subject.onNext(content);
            }
        }
    }
}
