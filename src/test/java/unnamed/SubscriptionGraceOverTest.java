/*
 * Presets a record whose first check lies 13 hours back with no stored expiry. The server answers
 * unpaid, so the check shows the unsubscribed screen with only Exit, and Exit ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SubscriptionGraceOverTest {

    /** First checked 13 h ago (grace 12 h), never paid: the unpaid answer ends in the unsubscribed message. */
    @Test
    public void unpaidPastGraceShowsUnsubscribedWithExit() throws Exception {
        Host host = new Host();
        // Must run between new Host() and start() so that the emulator opens with this record.
        SubscriptionTest.presetStore(-1L, 0, System.currentTimeMillis() - 13 * 3600000L, 5);
        host.start();
        try {
            assertTrue(Host.waitFor(() -> SubscriptionTest.current() instanceof SubscriptionCanvas, 60));
            assertEquals(1, host.server.getRequests());
            assertEquals("You are no longer subscribed.", SubscriptionTest.message());
            SubscriptionTest.assertCommands("Exit");
            assertNull(MainCanvas.instance);
            SubscriptionTest.command("Exit");
            // The splash's own check already counted one destroy, so Exit brings the count to 2.
            assertEquals(2, host.destroyed);
        } finally {
            host.stop();
        }
    }
}
