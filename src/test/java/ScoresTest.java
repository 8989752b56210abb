/*
 * Tests the end-of-game submit prompt, the five best totals kept on the device, and the global
 * scorecard fetched over HTTP, all by driving the game through Emulator key presses and frames.
 * One score server process from stubs/ScoreServer.java is launched for the whole class and reached
 * through the JVM proxy properties. The host is set once, and the port is reset before each test.
 * Each test builds its games with finishGame, then presses # to save on the device or * to submit
 * to the server.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The submit prompt, the top five kept in the record store, and the global scorecard read from the
 * score server stand-in (stubs/ScoreServer.java), which the game reaches through the HTTP proxy
 * setting.
 */
public class ScoresTest {

    private static final int F = Emulator.FIRE;
    private static final int D = Emulator.DOWN;

    /**
     * Shared by every test and destroyed in stopServer, so scores submitted by one test stay on
     * the server for later ones.
     */
    private static Process server;
    private static String serverPort;

    private ShootGameCanvas menu;

    /**
     * Binding port 0 makes the OS pick a free port, which is then released so the server process
     * can bind it. The server-down test uses the same call to get a port nothing listens on.
     */
    private static String freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();
        return port;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Emulator.start();
        serverPort = freePort();
        // Runs the server source with this JVM's single-file launcher, passing the port. Stderr is
        // merged so one reader sees all output.
        server = new ProcessBuilder(new String[]{System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", serverPort})
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its ready line containing "score server", echoing earlier
        // lines. If the process exits first, readLine returns null and the loop ends.
        for (String line = out.readLine(); line != null && line.indexOf("score server") < 0; line = out.readLine()) {
            System.out.println(line);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void mainMenu() throws Exception {
        // Reset before each test because the server-down test points the proxy at an unused port.
        System.setProperty("http.proxyPort", serverPort);
        Emulator.mainMenu();
        menu = ShootGameMIDlet.menu;
    }

    /**
     * Shows the submit prompt as a game ends, for a player who scored these round totals.
     */
    private void finishGame(final String player, final String[] totals) throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                ShootGameMIDlet.playerName = player;
                ShootGameMIDlet.playerEmail = "player@mail.example";
                // Cleared so that totals from an earlier game do not add up. For example, {"400",
                // "500"} makes a 900 game.
                ShootGameMIDlet.gameScreen.scoreHistory.removeAllElements();
                for (int i = 0; i < totals.length; i++) {
                    ShootGameMIDlet.gameScreen.scoreHistory.addElement(totals[i]);
                }
                menu.screenState = 13;
            }
        });
        Emulator.frames(1);
    }

    /**
     * Opens the global scorecard from the main menu and waits for its fetch to end.
     */
    private HighScoreCanvas openScorecard() throws Exception {
        // Down four times and fire reaches the scorecard item, which first shows a notice. # there
        // returns to the menu (state 2), and fire then * goes on to fetch.
        Emulator.press(D, 4);
        Emulator.keys(new int[]{F, Emulator.POUND});
        assertEquals("# on the notice goes back", 2, menu.screenState);
        Emulator.keys(new int[]{F, Emulator.STAR});
        HighScoreCanvas scorecard = ShootGameCanvas.scoreCardScreen;
        // Polls for up to 1000 × 10 ms, about ten seconds, until state reaches 3, which these
        // tests treat as the fetch having ended.
        for (int i = 0; i < 1000 && scorecard.state < 3; i++) {
            Thread.sleep(10);
        }
        Emulator.frames(0);
        return scorecard;
    }

    @Test
    public void savedTotalsKeepTheTopFiveInOrderAndComeBackAtTheNextStart() throws Exception {
        // Zeroes the stored top five so earlier runs cannot change the expected ranking.
        System.arraycopy(new int[5], 0, menu.topScores, 0, 5);
        ShootGameMIDlet.playerCountryKey = "czech republic";
        // BOB's two rounds give 400 + 500 = 900. FAY's 100 ranks sixth and drops out, leaving 900,
        // 800, 700, 500, 300.
        String[][] games = new String[][]{{"ANN", "500"}, {"BOB", "400", "500"}, {"CAT", "700"}, {"DAN", "300"}, {"EVE", "800"}, {"FAY", "100"}};
        for (int i = 0; i < games.length; i++) {
            finishGame(games[i][0], games[i].length == 2 ? new String[]{games[i][1]} : new String[]{games[i][1], games[i][2]});
            Emulator.key(Emulator.POUND);
            assertEquals(2, menu.screenState);
        }
        int[] top = new int[]{900, 800, 700, 500, 300};
        String[] names = new String[]{"BOB", "EVE", "CAT", "ANN", "DAN"};
        assertArrayEquals(top, menu.topScores);
        assertArrayEquals(names, menu.playerNames);
        // Down three and fire opens Top Score (state 24), and fire goes back.
        Emulator.press(D, 3);
        Emulator.key(F);
        assertEquals("Top Score", 24, menu.screenState);
        Emulator.key(F);
        assertEquals(2, menu.screenState);

        // Cleared before restarting, so the values asserted next can only come from storage. FAY,
        // the last player, is the name restored.
        ShootGameMIDlet.playerName = null;
        ShootGameMIDlet.playerEmail = null;
        ShootGameMIDlet.playerCountryKey = null;
        GameData.data = null;
        Emulator.restart();
        Emulator.stopFrameTimer();
        assertArrayEquals(top, ShootGameMIDlet.menu.topScores);
        assertArrayEquals(names, ShootGameMIDlet.menu.playerNames);
        assertEquals("FAY", ShootGameMIDlet.playerName);
        assertEquals("player@mail.example", ShootGameMIDlet.playerEmail);
        assertEquals("czech republic", ShootGameMIDlet.playerCountryKey);
    }

    @Test
    public void submittedTotalsShowOnTheGlobalScorecard() throws Exception {
        ShootGameMIDlet.playerCountryKey = "u.s.a";
        // 1002 + 233 gives the 1235 the scorecard lists for JO-JO.
        finishGame("JO-JO", new String[]{"1002", "233"});
        Emulator.key(Emulator.STAR);
        assertEquals(2, menu.screenState);
        assertTrue(DebugLog.messages.contains("submit=200"));
        ShootGameMIDlet.playerCountryKey = "india";
        finishGame("AL", new String[]{"975"});
        Emulator.key(Emulator.STAR);

        HighScoreCanvas scorecard = openScorecard();
        assertSame(scorecard, ShootGameMIDlet.display.getCurrent());
        String[] entries = (String[]) Emulator.get(scorecard, "entries");
        assertEquals("1.JO-JO,u.s.a-1235", entries[0]);
        assertEquals("2.AL,india-975", entries[1]);
        assertEquals(2, entries.length);
        // After three frames, nameText holds the last drawn row's name.
        Emulator.frames(3);
        assertEquals("the last row is drawn", "AL", menu.nameText);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, menu.showEmptyColumns);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, menu.showEmptyColumns);
        Emulator.key(F);
        assertSame(menu, ShootGameMIDlet.display.getCurrent());
        assertEquals(2, menu.screenState);
    }

    @Test
    public void theScorecardGoesBackToTheMenuWhenTheServerIsDown() throws Exception {
        // No listener on this port, so the fetch fails and the scorecard returns straight to the
        // menu, logging "#error1".
        System.setProperty("http.proxyPort", freePort());
        openScorecard();
        assertSame(menu, ShootGameMIDlet.display.getCurrent());
        assertEquals(2, menu.screenState);
        assertTrue(DebugLog.messages.contains("#error1"));
    }
}
