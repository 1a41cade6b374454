package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SubscriptionStoredTest {

    /** A paid answer an hour old is still kept: the game opens without asking the (unpaid) server. */
    @Test
    public void storedPaidAnswerWithinItsDayOpensTheGameWithoutAsking() throws Exception {
        long now = System.currentTimeMillis();
        Host host = new Host();
        // Expiry 23 hours ahead, first check 30 hours ago: grace is long over, so only the kept
        // answer can open the game.
        SubscriptionTest.presetStore(now + 23 * 3600000L, 3, now - 30 * 3600000L, 5);
        host.start();
        try {
            assertTrue(Host.waitFor(() -> MainCanvas.instance != null && SubscriptionTest.current() == MainCanvas.instance, 60));
            // Waits a second more to catch a request that comes late.
            Thread.sleep(1000);
            assertEquals(0, host.server.getRequests());
        } finally {
            host.stop();
        }
    }
}
