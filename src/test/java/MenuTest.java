/*
 * Drives the start-up and the main menu with Emulator key presses and frames: the loading bar and
 * intro, the selection stopping at the list's ends, Instructions, About, the sound toggle, Exit
 * from both menus, and the New Game path through discipline, mode, name and country to the game
 * screen. The tests share one running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and the main menu.
 */
public class MenuTest {

    private static final int F = Emulator.FIRE;
    private static final int U = Emulator.UP;
    private static final int D = Emulator.DOWN;

    /**
     * Starts the game once for the class; each later test calls Emulator.mainMenu, so none depends
     * on where the last left the menu.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void startRunsLoadingBarIntroAndMenuWhoseSelectionStopsAtTheEnds() throws Exception {
        // restart leaves the new frame timer running: the test waits up to 10 s for it to move the
        // menu off state 0, then stops it so only the test's frames advance.
        Emulator.restart();
        ShootGameCanvas menu = ShootGameMIDlet.menu;
        assertEquals(0, menu.screenState);
        for (int i = 0; i < 1000 && menu.screenState == 0; i++) {
            Thread.sleep(10);
        }
        Emulator.stopFrameTimer();
        assertEquals("the frame timer ran the loading bar", 1, menu.screenState);
        Emulator.key(F);
        Emulator.frames(5);
        assertEquals("the intro shrinks", 1, menu.screenState);
        Emulator.frames(30);
        assertEquals(2, menu.screenState);
        // Ten DOWNs stick at the last item, so UP and FIRE open the one above, About (26); after
        // FIRE returns, ten UPs stick at the first, and DOWN and FIRE open Instructions (22).
        Emulator.press(D, 10);
        Emulator.keys(new int[]{U, F});
        assertEquals("About, one above the last item", 26, menu.screenState);
        Emulator.key(F);
        Emulator.press(U, 10);
        Emulator.keys(new int[]{D, F});
        assertEquals("Instructions, one below the first item", 22, menu.screenState);
    }

    @Test
    public void instructionsHaveTwoPages() throws Exception {
        Emulator.mainMenu();
        ShootGameCanvas menu = ShootGameMIDlet.menu;
        Emulator.keys(new int[]{D, F});
        assertEquals(22, menu.screenState);
        assertEquals(new Integer(1), Emulator.get(menu, "pageIndex"));
        // Two DOWNs leave the page at 2, so paging stops there.
        Emulator.keys(new int[]{D, D});
        assertEquals(new Integer(2), Emulator.get(menu, "pageIndex"));
        Emulator.key(U);
        assertEquals(new Integer(1), Emulator.get(menu, "pageIndex"));
        Emulator.key(F);
        assertEquals(2, menu.screenState);
    }

    @Test
    public void aboutReturnsToTheMenu() throws Exception {
        Emulator.mainMenu();
        Emulator.press(D, 5);
        Emulator.key(F);
        assertEquals(26, ShootGameMIDlet.menu.screenState);
        Emulator.key(F);
        assertEquals(2, ShootGameMIDlet.menu.screenState);
    }

    @Test
    public void soundTogglesTheMenuMusicAndTheGunShot() throws Exception {
        Emulator.mainMenu();
        final ShootGameCanvas menu = ShootGameMIDlet.menu;
        // Loads the game screen's sounds on the event thread; gunPlayer stays null while sound is
        // off and is made once it is on.
        Runnable loadGameSounds = new Runnable() {
            public void run() {
                ShootGameMIDlet.gameScreen.loadCommonAssets();
            }
        };
        Emulator.keys(new int[]{D, D, F});
        assertEquals("Sound Off", ((String[]) Emulator.get(menu, "mainMenuItems"))[2]);
        assertNull(Emulator.get(menu, "menuMusic"));
        Emulator.run(loadGameSounds);
        assertNull(Emulator.get(ShootGameMIDlet.gameScreen, "gunPlayer"));

        Emulator.key(F);
        assertEquals("Sound On", ((String[]) Emulator.get(menu, "mainMenuItems"))[2]);
        assertEquals(Player.STARTED, ((Player) Emulator.get(menu, "menuMusic")).getState());
        Emulator.run(loadGameSounds);
        assertNotNull(Emulator.get(ShootGameMIDlet.gameScreen, "gunPlayer"));
    }

    @Test
    public void exitLeavesFromTheMainMenuAndFromThePauseMenu() throws Exception {
        Emulator.mainMenu();
        // Six DOWNs select Exit, the seventh item; the key goes straight to the display with no
        // frame, and exited waits up to 10 s.
        Emulator.press(D, 6);
        ShootGameMIDlet midlet = ShootGameMIDlet.midlet;
        Emulator.display().keyPressed(F);
        assertTrue(Emulator.exited(midlet));

        Emulator.restart();
        Emulator.stopFrameTimer();
        Emulator.mainMenu();
        Emulator.newGame(0, false);
        // STAR opens the pause menu (state 4), and three DOWNs select its fourth item, which exits
        // too.
        Emulator.keys(new int[]{Emulator.STAR, D, D, D});
        assertEquals(4, ShootGameMIDlet.menu.screenState);
        midlet = ShootGameMIDlet.midlet;
        Emulator.display().keyPressed(F);
        ShootGameMIDlet.menu.repaint();
        assertTrue(Emulator.exited(midlet));
        // Restarted with its timer stopped, so later tests find a running game again.
        Emulator.restart();
        Emulator.stopFrameTimer();
    }

    @Test
    public void newGameLeadsThroughDisciplineModeAndNameEntryToTheGame() throws Exception {
        Emulator.mainMenu();
        ShootGameCanvas menu = ShootGameMIDlet.menu;
        ShootingCanvas game = ShootGameMIDlet.gameScreen;
        game.playerName = null;
        // FIRE opens the discipline choice (27), where DOWN picks pistol; UP, FIRE and DOWN pick
        // rifle and reach the mode choice (30) on tournament; UP and FIRE choose quick play and
        // open name entry (29).
        Emulator.keys(new int[]{F, D});
        assertEquals(27, menu.screenState);
        assertEquals(1, menu.gameTypeIndex);
        Emulator.keys(new int[]{U, F, D});
        assertEquals(30, menu.screenState);
        assertEquals(0, menu.gameTypeIndex);
        assertEquals(1, menu.tournamentFlag);
        Emulator.keys(new int[]{U, F});
        assertEquals(29, menu.screenState);
        assertEquals(0, menu.tournamentFlag);

        // From letter 0, three DOWNs reach OK, which leaves state 29 unchanged while the name is
        // empty.
        Emulator.set(menu, "letterCursor", new Integer(0));
        Emulator.keys(new int[]{D, D, D, F});
        assertEquals("OK with an empty name", 29, menu.screenState);
        Emulator.keys(new int[]{U, U, U});
        Emulator.press(F, 10);
        assertEquals("at most 8 letters", new Integer(8), Emulator.get(menu, "nameLength"));
        int left = Emulator.LEFT;
        int right = Emulator.RIGHT;
        // DELETE six times on the second row, then N beside it, then SPACE on the first row
        Emulator.keys(new int[]{D, left, F, F, F, F, F, F, right, F, U, left, F});
        Emulator.keys(new int[]{D, D});
        // Fifteen LEFTs stop at country 0 and fifteen RIGHTs at 14; one LEFT then gives 13,
        // Ukraine.
        Emulator.press(left, 15);
        assertEquals(new Integer(0), Emulator.get(menu, "countryIndex"));
        Emulator.press(right, 15);
        assertEquals(new Integer(14), Emulator.get(menu, "countryIndex"));
        Emulator.keys(new int[]{left, D, F});
        Emulator.frames(1);
        assertSame(game, ShootGameMIDlet.display.getCurrent());
        assertEquals(2, ShootGameMIDlet.activeScreen);
        // Eight A's, six deleted, then N and a space: 8 - 6 = 2 letters plus two more make "AAN ".
        assertEquals("AAN ", game.playerName);
        assertEquals("Ukraine", game.playerDetail);
        assertEquals("ukraine", ShootGameMIDlet.playerCountryKey);
        assertFalse(game.finished);
        assertNotNull("the rifle images are loaded", Emulator.get(game, "targetImage"));
    }
}
