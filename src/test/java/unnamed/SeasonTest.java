package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Season mode. One game start: a short season is set up and played week by week through the menus;
 * each match is ended by the game's own end-of-match code (PlayScreen.roundOver, then
 * League.finishGame and updateMatch's routing) with a chosen final score, because the
 * match itself is another job. Then the rules the season rests on: standings and playoff pairing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest {

    static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = new Host().start();
        Host.toMainMenu();
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /** From the matchup card: coin toss, kick-off, and the match ends with this score. */
    static void playMatch(int us, int them) throws Exception {
        Host.press(Canvas.KEY_NUM5);
        Host.at(21);
        // The toss may already be decided; the extra press happens only while it is still pending.
        if (GameMain.tossPhase < 2) {
            Host.press(Canvas.KEY_NUM5);
            assertTrue(Host.waitFor(() -> GameMain.tossPhase >= 2 && GameMain.stateInitialized, 20));
            Thread.sleep(150);
        }
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> GameMain.state == 4 && !GameMain.transitioning && GameController.playState >= 2, 60));
        // The score is written before roundOver, in one betweenFrames call, so the end-of-match
        // code takes this score.
        Host.betweenFrames(() -> {
            Config.scores[0] = (short) us;
            Config.scores[1] = (short) them;
            PlayScreen.roundOver = true;
        });
        // The match has ended once the game has left state 4 and the next state has started on its
        // first step.
        assertTrue(Host.waitFor(() -> GameMain.state != 4 && GameMain.stateStep == 1 && GameMain.stateInitialized, 60));
        Thread.sleep(150);
    }

    static int conference(int team) {
        return League.teams[team].conference;
    }

    @Test
    public void a_shortSeasonIsPlayedWeekByWeekSurvivesARestartAndEndsWithAChampion() throws Exception {
        // The user's team is the home team chosen at start.
        int user = Config.homeTeam;
        Host.press(Canvas.KEY_NUM5);                       // Season
        Host.at(17);
        Host.press(Canvas.KEY_NUM6);                       // 7 games
        assertEquals(1, Config.gameMode);
        Host.press(Canvas.KEY_NUM5);
        Host.at(12);
        Host.press(Canvas.KEY_NUM5);
        Host.at(14);
        assertTrue(Config.hasFlag(32768));
        // The schedule: four opponents from other divisions, then the three division rivals.
        HashSet<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 7; i++) {
            int t = Config.schedule[i];
            assertTrue(t != user && seen.add(t));
            // Weeks 0 to 3 face other divisions, weeks 4 to 6 the division rivals.
            assertEquals(i >= 4, League.sameDivision(t, user));
        }
        int wins = 0, losses = 0, ties = 0;
        for (int week = 0; week < 7; week++) {
            Host.at(14);
            assertEquals(Config.schedule[week], Config.awayTeam);
            // Week 2 is a 14-14 tie, week 4 a 10-17 loss and the other five are 21-17 wins: 5-1-1,
            // enough for the playoffs.
            int us = week == 2 ? 14 : week == 4 ? 10 : 21;
            int them = week == 2 ? 14 : 17;
            playMatch(us, them);
            if (us > them) wins++; else if (us < them) losses++; else ties++;
            Host.at(16);
            assertEquals(week + 1, Config.week);
            // The other teams' games are simulated: every team has a result for every week so far.
            assertEquals(16 * (week + 1), League.gameCount);
            for (int t = 0; t < 32; t++)
                assertEquals(week + 1, League.teams[t].gamesPlayed);
            Team me = League.teams[user];
            assertEquals(wins, me.wins);
            assertEquals(losses, me.losses);
            assertEquals(ties, me.gamesPlayed - me.wins - me.losses);
            if (week == 3) {
                Host.press(-7);                            // back to the main menu
                Host.at(3);
                Thread.sleep(2000);
                assertEquals(192938009, GameMain.menuItems[0]);
                // A restart: drop the season in memory, then load it back from its record stores.
                final Object[] before = { Config.week, Config.seasonGames, Config.seasonWins,
                        League.gameCount, Config.schedule.clone(), Config.awayTeam,
                        League.gameHomeTeam.clone(), League.gameAwayScore.clone() };
                Host.betweenFrames(() -> {
                    League.resetSeason();
                    Config.load();
                });
                assertArrayEquals(before, new Object[] { Config.week, Config.seasonGames, Config.seasonWins,
                        League.gameCount, Config.schedule.clone(), Config.awayTeam,
                        League.gameHomeTeam.clone(), League.gameAwayScore.clone() });
                assertTrue(Config.hasFlag(32768));
                Host.press(Canvas.KEY_NUM5);               // Continue Season
                Host.at(16);
                assertEquals(wins, League.teams[user].wins);
            }
            Host.press(Canvas.KEY_NUM5);
        }
        // 5 wins of 7: into the playoffs, as division champion or wild card.
        Host.at(15);
        assertTrue(Config.hasFlag(32));
        assertEquals(League.isDivisionWinner() ? 192938070 : 192938072, GameMain.seasonResultId);
        Host.press(Canvas.KEY_NUM5);
        Host.at(14);
        assertEquals(conference(user), conference(Config.awayTeam));
        assertNotEquals(user, Config.awayTeam);
        // A short season has two playoff rounds: this win leads straight to the final, played
        // against the other conference.
        playMatch(24, 3);
        Host.at(14);                                            // the final follows at once
        int last = League.gameCount - 1;
        assertTrue(League.isGameFinalized(last));
        // The expected final opponent is the home team if it outscored the away team, otherwise
        // the away team.
        assertEquals(League.gameHomeScore[last] > League.gameAwayScore[last]
                ? League.gameHomeTeam[last] : League.gameAwayTeam[last], Config.awayTeam);
        assertNotEquals(conference(user), conference(Config.awayTeam));
        playMatch(28, 21);
        Host.at(15);
        assertEquals(192938069, GameMain.seasonResultId);      // champion
        Host.press(Canvas.KEY_NUM5);
        Host.at(3);
        // After the title, the season flag, the league's games and the full menu are all cleared.
        assertFalse(Config.hasFlag(32768));
        assertEquals(0, League.gameCount);
        assertFalse(GameMain.menuIsFull);
    }

    @Test
    public void b_standingsCountTiesAndTheDivisionGoesToThePointsLeaderThenHeadToHead() throws Exception {
        Host.betweenFrames(() -> {
            League.gameCount = 0;
            // Arguments run home, away, home score, away score. Teams 0 and 1 finish 2-1, team 2
            // 1-1-1 and team 3 0-2-1.
            League.addGame(1, 0, 21, 14, -1, false);
            League.addGame(0, 2, 17, 3, -1, false);
            League.addGame(3, 0, 7, 24, -1, false);
            League.addGame(1, 3, 10, 3, -1, false);
            League.addGame(2, 1, 20, 13, -1, false);
            League.addGame(2, 3, 10, 10, -1, false);
            League.rebuildTeamRecords();
        });
        // Each row is wins, losses and games played; ties are what remains.
        int[][] wlg = { { 2, 1, 3 }, { 2, 1, 3 }, { 1, 1, 3 }, { 0, 2, 3 } };
        for (int t = 0; t < 4; t++) {
            Team p = League.teams[t];
            assertArrayEquals(wlg[t], new int[] { p.wins, p.losses, p.gamesPlayed });
        }
        // Teams 0 and 1 both have 4 points (2 per win, 1 per tie); 1 beat 0.
        assertEquals(1, League.pickDivisionWinner(0, 0));
    }

    /**
     * Parallel lists: opponents.get(i) was met in round rounds.get(i); the last entry is recorded
     * after the final result.
     */
    static final List<Integer> opponents = new ArrayList<Integer>();
    static final List<Integer> rounds = new ArrayList<Integer>();

    /** A league where wins[t] gives each team's record; the user's season of mode ends now. */
    static void endOfSeason(int[] wins, int user, int mode) {
        League.gameCount = 0;
        for (int t = 0; t < 32; t++)
            for (int k = 0; k < wins[t]; k++)
                League.addGame(t, (t + 16) % 32, 21, 7, -1, false);
        Config.gameMode = (short) mode;
        Config.playoffFormat = mode - 1;
        Config.seasonGames = League.seasonLengths[mode];
        Config.seasonWins = wins[user];
        Config.flags = 32768;
        Config.playoffRound = 0;
        Config.setTeams(user, 0);
        opponents.clear();
        rounds.clear();
        // Ends the regular season and records the first playoff opponent.
        League.advanceSeasonState();
        opponents.add(Config.awayTeam);
        rounds.add(Config.playoffRound);
    }

    static void playoffGame(int us, int them) {
        Config.scores[0] = (short) us;
        Config.scores[1] = (short) them;
        League.finishGame();
        opponents.add(Config.awayTeam);
        rounds.add(Config.playoffRound);
    }

    /** No team plays twice in a playoff round: the player's game and the simulated ones. */
    static void assertRoundsPairEachTeamOnce(int user) {
        for (int stage = 0; stage < 4; stage++) {
            HashSet<Integer> teams = new HashSet<Integer>();
            int i = rounds.indexOf(stage);
            // The last entry follows the final result and matches no game, so it is left out.
            if (i >= 0 && i < opponents.size() - 1) {
                teams.add(user);
                assertTrue(teams.add(opponents.get(i)));
            }
            for (int g = 0; g < League.gameCount; g++)
                if (League.isGameFinalized(g) && League.getGameStage(g) == stage) {
                    // A team already met in this round makes add return false.
                    assertTrue("round " + stage, teams.add((int) League.gameHomeTeam[g]));
                    assertTrue("round " + stage, teams.add((int) League.gameAwayTeam[g]));
                }
        }
    }

    @Test
    public void c_playoffPairing() throws Exception {
        // Division winners by wins: conference 0: 4, 10, 12, 0; conference 1: 16, 20, 24, 28.
        final int[] wins = { 5, 1, 0, 0, 9, 2, 0, 0, 0, 3, 7, 1, 6, 4, 0, 0,
                             9, 1, 0, 0, 8, 2, 0, 0, 7, 3, 0, 0, 6, 4, 0, 0 };
        Host.betweenFrames(() -> {
            // Short season (2 rounds): the best other division winner, then the winner of the
            // other conference's game between its two best division winners; a loss ends it.
            endOfSeason(wins, 10, 1);
            assertEquals(3, Config.seasonState);
            assertTrue(League.isDivisionWinner());
            assertEquals(4, Config.awayTeam);
            playoffGame(21, 7);
            assertEquals(5, Config.seasonState);
            int g = League.gameCount - 1;
            // With 9 and 8 wins, teams 16 and 20 are conference 1's two best division winners, and
            // 16 is at home.
            assertEquals(16, League.gameHomeTeam[g]);
            assertEquals(20, League.gameAwayTeam[g]);
            assertEquals(League.gameHomeScore[g] > League.gameAwayScore[g] ? 16 : 20, Config.awayTeam);
            playoffGame(7, 21);
            assertEquals(4, Config.seasonState);

            // Long season (4 rounds): a top-two seed (bye), a third seed and a wild card (10 wins,
            // not first in its division) each win through to the title, meeting each team once.
            int[] wildCard = wins.clone();
            // 12 now leads its division with 11 wins; 13, with 10, is second and becomes the wild
            // card.
            wildCard[12] = 11;
            wildCard[13] = 10;
            for (int user : new int[] { 10, 12, 13 }) {
                endOfSeason(user == 13 ? wildCard : wins, user, 2);
                assertEquals(3, Config.seasonState);
                assertEquals(user == 13, League.isWildCard());
                while (Config.seasonState != 7) {
                    assertNotEquals(4, Config.seasonState);
                    playoffGame(21, 7);
                }
                // A top-two seed skips the first round: three games and four entries; third seed
                // and wild card play four games.
                assertEquals(user == 10 ? 4 : 5, opponents.size());
                // The final opponent comes from the other conference.
                assertNotEquals(conference(user), conference(opponents.get(opponents.size() - 2)));
                assertRoundsPairEachTeamOnce(user);
            }
        });
    }

    @Test
    public void d_aByeWeekCountsTheLastGameOnce() throws Exception {
        // Week 1's pairings are cleared below; the clone is put back in the finally block so later
        // code sees the full schedule.
        final byte[] schedule = League.pairings.clone();
        try {
            Host.betweenFrames(() -> {
                int user = Config.homeTeam;
                Config.gameMode = 2;
                Config.flags = 32768;
                Config.week = Config.seasonGames = Config.seasonWins = Config.totalGames = Config.totalPointsFor = 0;
                League.gameCount = 0;
                Config.setTeams(user, League.findOpponent(0, 16, user));
                // Week 1 is the user's bye.
                for (int i = 32; i < 64; i += 2)
                    if (League.pairings[i] == user || League.pairings[i + 1] == user)
                        League.pairings[i] = League.pairings[i + 1] = -1;
                Config.scores[0] = 21;
                Config.scores[1] = 7;
                League.finishGame();
                assertEquals(League.findOpponent(32, 48, user), Config.awayTeam);
                // The bye is skipped and the game just played counts once: one game, one win, 21
                // points.
                assertArrayEquals(new int[] { 1, 1, 21 }, new int[] { Config.totalGames, Config.seasonWins, Config.totalPointsFor });
            });
        } finally {
            League.pairings = schedule;
        }
    }
}
