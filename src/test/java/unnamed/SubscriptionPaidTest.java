/*
 * Switches the server to paid while the splash still runs, then checks that the game opens and
 * that the stored record keeps the paid answer for a day.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SubscriptionPaidTest {

    @Test
    public void paidAnswerOpensTheGameAndKeepsItForADay() throws Exception {
        Host host = new Host().start();
        try {
            // The splash runs its frames before the check asks the server.
            assertEquals(0, host.server.getRequests());
            host.server.setPaid(true);
            long asked = System.currentTimeMillis();
            assertTrue(Host.waitFor(() -> MainCanvas.instance != null && SubscriptionTest.current() == MainCanvas.instance, 60));
            long answered = System.currentTimeMillis();
            assertEquals(1, host.server.getRequests());
            long[] stored = SubscriptionTest.readStore();
            // Expiry is the answer time plus 86400000 ms (24 h), so it must fall between the two
            // timestamps taken around the wait.
            assertTrue(stored[0] >= asked + 86400000L && stored[0] <= answered + 86400000L);
            assertEquals(3L, stored[1]);
            // The state becomes 3 and the retry count stays at the 5 a first start has.
            assertEquals(5L, stored[3]);
        } finally {
            host.stop();
        }
    }
}
