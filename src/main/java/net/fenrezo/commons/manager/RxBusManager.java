package net.fenrezo.commons.manager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Event bus over RxJava subjects. Each register call gets its own subject, kept under the tag;
 * post delivers an event to every subject registered under the event's class name.
 */
public class RxBusManager {

    private static volatile RxBusManager mInstance;

    private final ConcurrentHashMap<String, List<Subject<Object, Object>>> mSubjects = new ConcurrentHashMap<>();

    private RxBusManager() {
    }

    public static RxBusManager getInstance() {
        RxBusManager instance = mInstance;
        if (instance == null) {
            synchronized (RxBusManager.class) {
                instance = mInstance;
                if (instance == null) {
                    instance = new RxBusManager();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * A new stream of the events posted under tag from now on. Pass it to unregister when done.
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(String tag, Class<T> clazz) {
        List<Subject<Object, Object>> subjects = mSubjects.get(tag);
        if (subjects == null) {
            mSubjects.putIfAbsent(tag, new CopyOnWriteArrayList<Subject<Object, Object>>());
            subjects = mSubjects.get(tag);
        }
        // Serialized, since events are posted from worker threads as well as the main thread.
        Subject<Object, Object> subject = PublishSubject.create().toSerialized();
        subjects.add(subject);
        return (Observable<T>) (Observable<?>) subject;
    }

    /**
     * Stops delivering to the stream returned by register.
     */
    public void unregister(String tag, Observable<?> observable) {
        List<Subject<Object, Object>> subjects = mSubjects.get(tag);
        if (subjects != null) {
            subjects.remove(observable);
        }
    }

    /**
     * Delivers the event to the streams registered under event.getClass().getName(), on the
     * posting thread.
     */
    public void post(Object event) {
        List<Subject<Object, Object>> subjects = mSubjects.get(event.getClass().getName());
        if (subjects != null) {
            for (Subject<Object, Object> subject : subjects) {
                subject.onNext(event);
            }
        }
    }
}
