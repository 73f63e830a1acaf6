/*
 * Stand-in for the native SDK engine: a Robolectric shadow that answers the native methods of
 * rpm.sdk.ISdkJniWrap (start, stop, setCodecType, java2sdk) through an SdkEngine, one per wrapper,
 * which calls back into the real object's sdk2java. Listed in robolectric.properties (shadows=).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rpm.sdk.ISdkJniWrap;

@Implements(ISdkJniWrap.class)
public class ShadowSdkJniWrap {
    private static final List<SdkEngine> running = new CopyOnWriteArrayList<>();
    /** Meeting ID -> the passcode its calls must give, as the meeting server holds it; a run sets them. */
    public static final Map<String, String> meetingPasscodes = new ConcurrentHashMap<>();

    @RealObject
    private ISdkJniWrap real;
    private SdkEngine engine;

    private synchronized SdkEngine engine() {
        if (engine == null) {
            engine = new SdkEngine(real);
            running.add(engine);
        }
        return engine;
    }

    @Implementation
    protected String start(String json) {
        return engine().start(json);
    }

    @Implementation
    protected String stop(String json) {
        SdkEngine stopped;
        synchronized (this) {
            stopped = engine;
            engine = null;
        }
        if (stopped == null) {
            return "";
        }
        running.remove(stopped);
        return stopped.stop();
    }

    @Implementation
    protected void setCodecType(int codec) {
        engine().setCodec(codec);
    }

    @Implementation
    protected String java2sdk(String action, String msg) {
        return engine().handle(action, msg);
    }

    /**
     * Stops the engine threads a test left running, so none calls into the next test. Robolectric
     * resets no shadow listed in robolectric.properties: NewProcess calls this before each test.
     */
    public static void reset() {
        for (SdkEngine e : running) {
            e.stop();
        }
        running.clear();
        meetingPasscodes.clear();
    }
}
