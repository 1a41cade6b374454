/*
 * With no retries left and the server stopped right after start, the check cannot connect. It
 * shows the connect error with only Exit and never creates the game canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SubscriptionOfflineTest {

    /** The record five failed starts leave (retries 0), server down again: the connect error with Exit. */
    @Test
    public void failedConnectionWithNoRetriesLeftShowsTheConnectError() throws Exception {
        Host host = new Host();
        SubscriptionTest.presetStore(-1L, 3, System.currentTimeMillis() - 3600000L, 0);
        host.start();
        // The server is stopped while the splash still runs its frames, so the check's request
        // fails.
        host.server.stop();
        assertTrue(Host.waitFor(() -> SubscriptionTest.current() instanceof SubscriptionCanvas, 60));
        assertEquals("Unable to connect.  Please try again later.", SubscriptionTest.message());
        SubscriptionTest.assertCommands("Exit");
        assertNull(MainCanvas.instance);
    }
}
