/*
 * Checks how SourceManager turns the SDK's source ids into SvcSourceType values and which of them
 * count as content. A table of id, expected type and expected content flag is run through both
 * methods.
 */
package app.svc.call.source;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import rpm.thunder.app.svc.call.source.SvcSourceType;

public class SourceManagerTest {
    /** The SDK's source ids name their kind by prefix; only the three content kinds are content. */
    @Test
    public void sourceIdsAreClassifiedByPrefix() {
        SourceManager sources = new SourceManager(null, null);
        String[][] cases = {
                {"C_R_1", "REMOTE_CONTENT", "true"},
                {"C_T_1", "HDMI_IN_CONTENT", "true"},
                {"C_RT_1", "CONTENT_APP_CONTENT", "true"},
                {"People-1-video", "LOCAL_PREVIEW", "false"},
                {"call-2-video", "REMOTE_PEOPLE", "false"},
                {"c_r_1", "UNKNOWN", "false"},
        };
        for (String[] c : cases) {
            // The id is the assertion message, so a failure names its case. The lowercase "c_r_1"
            // must give UNKNOWN, so the prefix match depends on case.
            assertEquals(c[0], SvcSourceType.valueOf(c[1]), sources.getSourceType(c[0]));
            assertEquals(c[0], Boolean.parseBoolean(c[2]), sources.isContentSource(c[0]));
        }
    }
}
