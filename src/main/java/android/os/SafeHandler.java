package android.os;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that passes each message on together with the object it
 * was built for. The object is held weakly, so messages that arrive after it is gone are dropped.
 */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> ref;

    public SafeHandler(T obj) {
        super();
        ref = new WeakReference<T>(obj);
    }

    @Override
    public void handleMessage(Message msg) {
        T obj = ref.get();
        if (obj != null) {
            handleMessage(obj, msg);
        }
    }

    public abstract void handleMessage(T obj, Message msg);
}
