package app.svc.call.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolutionHelperTest {
    /** The largest standard size within the share of the screen, whose height fits too; none below 320 wide. */
    @Test
    public void picksTheLargestStandardSizeThatFitsTheShare() {
        assertArrayEquals(new int[] {960, 540}, ResolutionHelper.pickResolution(1920, 1080, 2));
        assertArrayEquals(new int[] {640, 360}, ResolutionHelper.pickResolution(1280, 400, 1));
        assertNull(ResolutionHelper.pickResolution(600, 400, 2));
    }
}
