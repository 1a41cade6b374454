package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashCheckFiresThenLoadingPublisherTitleAndMainMenu() throws Exception {
        final Host host = new Host().start();
        try {
            // The logo is not shipped: the splash's own check asks the host to end the MIDlet.
            assertEquals(1, host.destroyed);
            assertTrue(Host.waitFor(() -> MainCanvas.screenRect != null && GameMain.state == 1, 30));
            assertTrue(GameMain.loadComplete);
            // What the loading built from the shipped files: the league, a roster, the tables and
            // the animation scripts.
            assertEquals(32, League.teams.length);
            for (Team team : League.teams)
                assertTrue(team.getText().trim().length() > 0);
            for (PlayerRatings player : League.lineups[0])
                assertTrue(player.getName().length() > 0);
            for (int[] table : GameMain.dataTables)
                assertNotNull(table);
            for (int i = 0; i < 147; i++)
                assertNotNull(SpriteAnimator.scripts[i]);
            assertTrue(Host.waitFor(() -> GameMain.state == 3, 30));
            // Exactly one subscription request by the time the menu shows.
            assertEquals(1, host.server.getRequests());
            Thread.sleep(2000);
            int first = GameMain.cursor;
            // KEY_NUM8 moves the cursor down one item and KEY_NUM2 moves it back up.
            Host.press(Canvas.KEY_NUM8);
            assertEquals(first + 1, GameMain.cursor);
            Host.press(Canvas.KEY_NUM2);
            assertEquals(first, GameMain.cursor);
        } finally {
            host.stop();
        }
    }
}
