package android.os;

/**
 * Handler that runs on the looper of the given HandlerThread and passes each message on together
 * with the component it was built for. getMessenger gives the Messenger that clients send to.
 */
public abstract class ThreadedHandler<T> extends Handler {
    private final T component;
    private final Messenger messenger;

    public ThreadedHandler(HandlerThread thread, T component) {
        super(thread.getLooper());
        this.component = component;
        this.messenger = new Messenger(this);
    }

    @Override
    public void handleMessage(Message msg) {
        handleMessage(component, msg);
    }

    public abstract void handleMessage(T obj, Message msg);

    public Messenger getMessenger() {
        return messenger;
    }
}
