package rpm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quatero.hedumeeting.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.settings.SvcSettings;
import call.service.CallTimer.CallEndReason;
import rpm.sdk.data.CallState;
import rpm.sdk.data.CallStatus;
import rpm.sdk.data.CallType;
import rpm.sdk.data.MakeCallParam;

/** RpmService as a client that binds it sees it: requests to its Messenger, events back to ours. */
@RunWith(RobolectricTestRunner.class)
public class RpmServiceTest {
    private static final String DATA = "com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA";
    private static final Duration WAIT = Duration.ofSeconds(5);

    private final RpmService service = Robolectric.buildService(RpmService.class).create().get();
    private final List<CallState> states = new CopyOnWriteArrayList<>();
    private final List<Integer> reasons = new CopyOnWriteArrayList<>();
    private Messenger messenger;

    @Before
    public void bind() throws RemoteException {
        messenger = new Messenger(service.onBind(new Intent("rpm.service.RpmService")));
        Message register = Message.obtain(null, -1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1003) {
                    CallStatus status = msg.getData().getParcelable(DATA);
                    states.add(status.getCallState());
                    reasons.add(status.getReason());
                }
            }
        });
        messenger.send(register);
    }

    /**
     * The network check runs every 10 s and drops the call after six checks whose audio packet
     * count did not grow. A growing count clears the silent checks; here five have passed when
     * the sixth finds the count where it was.
     */
    @Test
    public void callWhoseAudioStopsArrivingIsDropped() throws RemoteException {
        SvcSettings.getInstance(service).serverAddress = "localhost";
        Message call = Message.obtain(null, 1000);
        call.getData().putParcelable(DATA, new MakeCallParam("1234", "", 1024, 1024, "Ann", 0,
                CallType.CALL_TYPE_SVC.ordinal()));
        messenger.send(call);
        messenger.send(Message.obtain(null, 1035));
        assertTrue(AppHost.await(() -> service.networkCheckTimer != null, WAIT));

        RpmService.NetworkCheckTask check = service.new NetworkCheckTask();
        service.noPacketCount = 1;
        assertTrue(AppHost.await(() -> {
            check.run();
            return service.noPacketCount == 0;
        }, WAIT));

        service.noPacketCount = service.noPacketLimit - 1;
        service.lastArxCount = Integer.MAX_VALUE;
        check.run();
        assertTrue(AppHost.await(() -> states.contains(CallState.CALL_STATE_DISCONNECTED), WAIT));
        assertEquals(CallEndReason.REASON_HANGUP.ordinal(), (int) reasons.get(reasons.size() - 1));
    }
}
