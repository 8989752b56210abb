import java.lang.reflect.Field;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's Headless mode, once per test JVM, and drives it as the emulator
 * does: keys and frames go through the display's event thread, one after the other. The game's
 * own frame timer is stopped, so that the tests alone decide when a frame is painted.
 */
final class Emulator {

    static final int UP = 50;
    static final int LEFT = 52;
    static final int FIRE = 53;
    static final int RIGHT = 54;
    static final int DOWN = 56;
    static final int STAR = 42;
    static final int POUND = 35;

    static Graphics screen;

    /**
     * Starts the game on the first call, waits for the menu and passes the loading bar and the
     * intro.
     */
    static synchronized void start() throws Exception {
        if (screen == null) {
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "ShootGameMIDlet"});
            waitForStart(null);
            stopFrameTimer();
            frames(25);
            key(FIRE);
            frames(35);
        }
    }

    static void stopFrameTimer() {
        ((Timer) get(ShootGameMIDlet.midlet, "frameTimer")).cancel();
    }

    /**
     * Ends the running game and starts a new one, which shows its loading bar, its frame timer
     * running.
     */
    static void restart() throws Exception {
        ShootGameMIDlet old = ShootGameMIDlet.midlet;
        old.destroyApp(true);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitForStart(old);
    }

    private static void waitForStart(ShootGameMIDlet old) throws Exception {
        for (int i = 0; i < 1000 && (ShootGameMIDlet.midlet == old || ShootGameMIDlet.display == null
                || ShootGameMIDlet.display.getCurrent() != ShootGameMIDlet.menu); i++) {
            Thread.sleep(10);
        }
        screen = Image.createImage(240, 320).getGraphics();
    }

    /**
     * Waits until the game has been left, as after Exit, and reports whether it was.
     */
    static boolean exited(ShootGameMIDlet midlet) throws Exception {
        for (int i = 0; i < 1000 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(10);
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Runs the task on the event thread and waits for it.
     */
    static void run(final Runnable task) throws Exception {
        final Throwable[] failure = new Throwable[]{new AssertionError("the event thread did not run the task")};
        final Object done = new Object();
        synchronized (done) {
            ShootGameMIDlet.display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        try {
                            failure[0] = null;
                            task.run();
                        } catch (Throwable t) {
                            failure[0] = t;
                        }
                        done.notify();
                    }
                }
            });
            done.wait(30000);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * Presses and releases each key, as the phone's keypad does, with a frame after each.
     */
    static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            display().keyPressed(codes[i]);
            display().keyReleased(codes[i]);
            frames(0);
            frames(1);
        }
    }

    static void key(int code) throws Exception {
        keys(new int[]{code});
    }

    static void press(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /**
     * Repaints the current screen count times, as the frame timer does, each paint one frame.
     */
    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Canvas canvas = (Canvas) ShootGameMIDlet.display.getCurrent();
            canvas.repaint();
            canvas.serviceRepaints();
        }
        // lets a screen switched by the last frame take the display
        run(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Paints frames until the field of the game screen holds the value, at most limit frames.
     */
    static void framesUntil(String field, Object value, int limit) throws Exception {
        for (int i = 0; i < limit && !value.equals(get(ShootGameMIDlet.gameScreen, field)); i++) {
            frames(1);
        }
    }

    /**
     * Paints frames until the menu shows the state, at most limit frames, and paints it once.
     */
    static void framesUntilMenu(int state, int limit) throws Exception {
        for (int i = 0; i < limit && !(ShootGameMIDlet.display.getCurrent() == ShootGameMIDlet.menu
                && ShootGameMIDlet.menu.screenState == state); i++) {
            frames(1);
        }
        frames(1);
    }

    /**
     * Shows the main menu with its first item selected.
     */
    static void mainMenu() throws Exception {
        run(new Runnable() {
            public void run() {
                ShootGameMIDlet.menu.loadImages();
                ShootGameMIDlet.menu.screenState = 2;
                ShootGameMIDlet.activeScreen = 1;
                ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
            }
        });
        press(UP, 7);
    }

    /**
     * From the main menu, starts a game of the discipline (0 rifle, 1 pistol) in quick play or a
     * tournament, entering one more letter after the name last used, and waits for the aim.
     */
    static void newGame(int discipline, boolean tournament) throws Exception {
        keys(new int[]{FIRE, discipline == 1 ? DOWN : UP, FIRE, tournament ? DOWN : UP, FIRE});
        keys(new int[]{FIRE, DOWN, DOWN, DOWN, FIRE});
        frames(1);
        framesUntil("aiming", Boolean.TRUE, 200);
    }

    /**
     * Puts the sight at (x, y) from the aim centre, holds its drift for the next frame and fires.
     */
    static void fireAt(final int x, final int y) throws Exception {
        run(new Runnable() {
            public void run() {
                ShootingCanvas game = ShootGameMIDlet.gameScreen;
                set(game, "cursorX", new Integer(x));
                set(game, "cursorY", new Integer(y));
                set(game, "driftX", new Integer(2));
                set(game, "driftY", new Integer(2));
                set(game, "frameCounter", new Integer(0));
                game.keyPressed(FIRE);
                display().paint(screen);
            }
        });
    }

    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
