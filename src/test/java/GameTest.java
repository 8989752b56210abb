/*
 * Plays both disciplines through the game screen into the menu's result table, and drives the
 * pause menu. Each test starts a game from the main menu with Emulator.newGame. It then sets the
 * game screen's private fields by reflection and paints or fires inside one event-thread task, so
 * no queued key or frame runs between the setup and the shot. Scores are read back from the game's
 * fields and from the menu's score arrays, whose order locates the player's label.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * Both disciplines played through the game screen to the menu's result table, and the pause menu.
 */
public class GameTest {

    private ShootGameCanvas menu;
    private ShootingCanvas game;

    /**
     * Runs before each test; Emulator.start starts the game only once per JVM, so all tests share
     * one game and its record stores.
     */
    @Before
    public void mainMenu() throws Exception {
        Emulator.start();
        Emulator.mainMenu();
        menu = ShootGameMIDlet.menu;
        game = ShootGameMIDlet.gameScreen;
    }

    private Object field(String name) {
        return Emulator.get(game, name);
    }

    /**
     * Waits for the trigger to come free in the aim and fires with the sight at (x, y).
     */
    private void shoot(int x, int y) throws Exception {
        // Gives up after 400 frames and fires anyway, so the shot counts only if the game is
        // aiming with the trigger free by then.
        for (int i = 0; i < 400 && !(Boolean.TRUE.equals(field("aiming")) && Boolean.FALSE.equals(field("triggerLocked"))); i++) {
            Emulator.frames(1);
        }

        Emulator.fireAt(x, y);

    }

    /**
     * Fires at the pistol's target with the sight dx px to its left: the row is set so that the
     * target comes into sight on one frame and lies dx px away on the next, when the shot is
     * scored.
     */
    private void shootTarget(final int target, final int dx) throws Exception {
        // One event-thread task: the first paint brings the target into sight and the press is
        // scored on the second paint, with nothing queued in between.
        Emulator.run(new Runnable() {
            public void run() {
                // For target 0 and dx 20 this is 120 + 20 + 30 - 14 = 156; each later target adds
                // 150, so target 1 with dx -45 gives 241.
                Emulator.set(game, "scrollOffset", new Integer(120 + dx + 30 + target * 150 - 14));
                Emulator.set(game, "targetInSight", Boolean.FALSE);
                Emulator.set(game, "cursorX", new Integer(0));
                Emulator.set(game, "cursorY", new Integer(-18));
                Emulator.set(game, "driftX", new Integer(2));
                Emulator.set(game, "driftY", new Integer(2));
                Emulator.set(game, "frameCounter", new Integer(0));
                Emulator.display().paint(Emulator.screen);
                game.keyPressed(Emulator.FIRE);
                Emulator.display().paint(Emulator.screen);
            }
        });
    }

    /**
     * Holds the sight's drift at +1 px a frame on x from 0, paints count frames and returns x.
     */
    private int drift(final int count) throws Exception {
        // Starts cursorX at 0 with driftX 1, so one resumed paint moves x to 1 and paused paints
        // leave it at 0, as pauseAndThePauseMenu checks.
        Emulator.run(new Runnable() {
            public void run() {
                Emulator.set(game, "cursorX", new Integer(0));
                Emulator.set(game, "driftX", new Integer(1));
                Emulator.set(game, "frameCounter", new Integer(1));
                for (int i = 0; i < count; i++) {
                    Emulator.display().paint(Emulator.screen);
                }
            }
        });
        return ((Integer) field("cursorX")).intValue();
    }

    private String[] labels(int[] order) {
        String[] names = new String[order.length];
        for (int i = 0; i < order.length; i++) {
            String label = (String) menu.playerLabels.elementAt(order[i]);
            // Keeps the text before the first comma as the name; a label with no comma makes
            // substring throw StringIndexOutOfBoundsException.
            names[i] = label.substring(0, label.indexOf(','));
        }
        return names;
    }

    @Test
    public void airRifleScoresTenShotsAndRanksThePlayer() throws Exception {
        Emulator.newGame(0, false);
        assertEquals(Boolean.TRUE, field("aiming"));
        // Holds RIGHT and DOWN over three paints; the checks below need the sight to move at least
        // 1 px a paint from (0, 20).
        Emulator.run(new Runnable() {
            public void run() {
                Emulator.set(game, "cursorX", new Integer(0));
                Emulator.set(game, "cursorY", new Integer(20));
                game.keyPressed(Emulator.RIGHT);
                game.keyPressed(Emulator.DOWN);
                for (int i = 0; i < 3; i++) {
                    Emulator.display().paint(Emulator.screen);
                }
                game.keyReleased(Emulator.RIGHT);
                game.keyReleased(Emulator.DOWN);
            }
        });
        assertTrue("the sight moves right", ((Integer) field("cursorX")).intValue() >= 3);
        assertTrue("the sight moves down", ((Integer) field("cursorY")).intValue() >= 23);

        shoot(0, 0);
        assertEquals("dead centre", "109", ((Vector) field("scores")).elementAt(0));
        Emulator.framesUntil("zoomActive", Boolean.TRUE, 100);
        Emulator.framesUntil("showScoreboard", Boolean.TRUE, 100);
        for (int i = 1; i < 10; i++) {
            shoot(3, 4);
        }
        // 109 for the first shot and 101 for each of the nine at (3, 4) make the 1018 checked in
        // scoreHistory below.
        assertEquals("offsets 3 and 4", "101", ((Vector) field("scores")).elementAt(9));
        Emulator.framesUntilMenu(14, 400);
        assertEquals(14, menu.screenState);
        assertEquals(1, ShootGameMIDlet.activeScreen);
        assertEquals("1018", game.scoreHistory.elementAt(0));
        // 1018 ranks eighth, after 1020 and before 1014, so the player's label is at index 7 of
        // rifleOrder.
        assertArrayEquals(new int[]{1045, 1034, 1034, 1029, 1027, 1027, 1020, 1018, 1014}, (int[]) Emulator.get(menu, "rifleScores"));
        assertEquals(game.playerName, labels((int[]) Emulator.get(menu, "rifleOrder"))[7]);
        assertTrue(game.finished);
        // From the result table of a quick game, FIRE leads to state 13, the submit prompt.
        Emulator.key(Emulator.FIRE);
        assertEquals("quick play opens the submit prompt", 13, menu.screenState);
    }

    @Test
    public void rapidFireScoresHitsAndMissesOncePerTargetThenStartsTheNextRound() throws Exception {
        Emulator.newGame(1, true);
        shootTarget(0, 20);
        String[] shots = (String[]) field("shotScores");
        assertEquals("20 px off", "59", shots[0]);
        // Fires again at the same target; shotsFired staying 1 shows only one shot counts per
        // target.
        Emulator.fireAt(0, -18);
        assertEquals("one shot per target", new Integer(1), field("shotsFired"));

        shootTarget(1, -45);
        shots = (String[]) field("shotScores");
        assertEquals("a miss scores nothing", "0", shots[1]);
        assertTrue("but is marked", ((int[]) field("hitX"))[1] != 0);
        assertEquals(59, game.totalScore);

        Emulator.framesUntilMenu(14, 400);
        assertEquals(14, menu.screenState);
        // The player's 59 is last of seven rows, so the player's label is at index 6 of
        // pistolOrder.
        assertArrayEquals(new int[]{964, 962, 948, 942, 924, 924, 59}, (int[]) Emulator.get(menu, "pistolScores"));
        assertEquals(game.playerName, labels((int[]) Emulator.get(menu, "pistolOrder"))[6]);

        // In a tournament, FIRE on the table returns to the game screen for round 2, with
        // shotsFired reset and the target image loaded.
        Emulator.key(Emulator.FIRE);
        assertSame(game, ShootGameMIDlet.display.getCurrent());
        assertEquals(2, game.round);
        assertEquals(new Integer(0), field("shotsFired"));
        assertNotNull(field("targetImage"));
    }

    @Test
    public void aTournamentSumsTheRoundsAndEndsWithTwentyTargetsInRoundSeven() throws Exception {
        Emulator.newGame(1, true);
        // Fires no shot: each pass waits for the table after a round, checks the game isn't
        // finished and presses FIRE, so six passes reach round 7.
        for (int round = 1; round < 7; round++) {
            Emulator.framesUntilMenu(14, 500);
            // On the second pass, the table after round 2, the player is last on 0 with one label
            // for each of the seven rows.
            if (round == 2) {
                assertArrayEquals(new int[]{1930, 1920, 1920, 1920, 1910, 1900, 0}, (int[]) Emulator.get(menu, "pistolScores"));
                assertEquals("one label a row", 7, menu.playerLabels.size());
            }
            assertFalse(game.finished);
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(7, game.round);
        Emulator.framesUntil("aiming", Boolean.TRUE, 200);
        for (int i = 0; i < 300 && ((Integer) field("scrollOffset")).intValue() < 1631; i++) {
            Emulator.frames(1);
        }
        assertEquals("ten targets have passed", Boolean.TRUE, field("aiming"));
        Emulator.framesUntilMenu(14, 400);
        // After round 7 the player is still last on 0, the game is finished, and FIRE opens the
        // submit prompt.
        assertArrayEquals(new int[]{7802, 7795, 7793, 7782, 7766, 7747, 0}, (int[]) Emulator.get(menu, "pistolScores"));
        assertTrue(game.finished);
        Emulator.key(Emulator.FIRE);
        assertEquals("the final round opens the submit prompt", 13, menu.screenState);
    }

    @Test
    public void pauseAndThePauseMenu() throws Exception {
        Emulator.newGame(0, false);
        Emulator.key(Emulator.POUND);
        // POUND pauses: five paints leave the sight at 0; a second POUND resumes and one paint
        // moves it to 1.
        assertEquals("paused", 0, drift(5));
        Emulator.key(Emulator.POUND);
        assertEquals("resumed", 1, drift(1));

        // Kept before STAR, whose pause menu closes this player and releases the background image.
        Player gun = (Player) field("gunPlayer");
        Emulator.key(Emulator.STAR);
        assertSame(menu, ShootGameMIDlet.display.getCurrent());
        assertEquals(4, menu.screenState);
        assertNull(field("backgroundImage"));
        assertEquals("the gun sound is let go", Player.CLOSED, gun.getState());
        // FIRE on the pause menu's first item resumes the game screen with activeScreen 2 and its
        // rifle images reloaded.
        Emulator.key(Emulator.FIRE);
        assertSame("Continue", game, ShootGameMIDlet.display.getCurrent());
        assertEquals(2, ShootGameMIDlet.activeScreen);
        assertNotNull("the rifle images are back", field("backgroundImage"));
        assertNotNull(field("cursorImage"));

        // The second pause item, New Game, opens state 30; newGame's name-entry keys start a game
        // again, and the third item, Main Menu, returns to state 2.
        Emulator.keys(new int[]{Emulator.STAR, Emulator.DOWN, Emulator.FIRE});
        assertEquals("New Game", 30, menu.screenState);
        Emulator.keys(new int[]{Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE});
        Emulator.frames(1);
        Emulator.keys(new int[]{Emulator.STAR, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE});
        assertEquals("Main Menu", 2, menu.screenState);
    }
}
