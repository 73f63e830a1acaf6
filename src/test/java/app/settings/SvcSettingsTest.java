package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.SdkScreen;
import com.quatero.hedumeeting.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's settings as the facade and the service keep them. */
@RunWith(RobolectricTestRunner.class)
public class SvcSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkScreen screen = new SdkScreen();

    @After
    public void endProcess() {
        screen.endProcess();
    }

    /** The first bind makes the device id and saves it in svc.cfg; a new process reads it back. */
    @Test
    public void deviceIdIsMadeOnceAndKeptAcrossRestarts() {
        String id = screen.register().getDeviceUUID();
        assertFalse(id.isEmpty());

        screen.endProcess();
        PolyIXVOVO.getInstance().startup(app);
        AppHost.idle();
        assertEquals(id, PolyIXVOVO.getInstance().getDeviceUUID());
        assertEquals(id, new SvcSettings(app).getConfig().host);
    }

    /** A call's uri tells the engine the server, whether the user is signed in, and the retries. */
    @Test
    public void callUriFollowsTheSignIn() throws Exception {
        PolyIXVOVO sdk = screen.register();
        SvcSettings settings = SvcSettings.getInstance(app);
        assertEquals("localhost|0|0|3", settings.getSvcUri(false));

        screen.signIn(sdk);
        assertEquals("localhost|1|1|3", settings.getSvcUri(true));
        sdk.logout();
        screen.expect("AuthLogoutSuccess");
        assertEquals("localhost|0|0|3", settings.getSvcUri(false));
    }
}
