package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SubscriptionRetryTest {

    /** Server down on a first start: the game opens and one of the five retries is used up. */
    @Test
    public void failedConnectionOpensTheGameAndCountsARetry() throws Exception {
        Host host = new Host().start();
        // The splash runs its frames before the check asks the server.
        assertEquals(0, host.server.getRequests());
        // Still before the first request, so this start is the failed connection.
        host.server.stop();
        assertTrue(Host.waitFor(() -> MainCanvas.instance != null && SubscriptionTest.current() == MainCanvas.instance, 60));
        long[] stored = SubscriptionTest.readStore();
        assertEquals(-1L, stored[0]);
        assertEquals(3L, stored[1]);
        // Retries go from 5 to 4; no expiry is stored.
        assertEquals(4L, stored[3]);
    }
}
