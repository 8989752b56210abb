import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Starts the game: makes the menu (ShootGameCanvas), the game screen (ShootingCanvas) and the
 * stored data, shows the menu and runs the frame timer. Every canvas advances one frame per paint,
 * so each tick repaints the menu while activeScreen is 1 and the game screen while it is 2. The
 * tick runs on the event thread, after any paint that switches the screen.
 */
public final class ShootGameMIDlet extends MIDlet implements Runnable {

    /**
     * Starts allowed; the start after the last one opens the menu on the tries-over message.
     */
    private static final int MAX_TRIES = 10;
    private static final String TRIES_STORE = "ShootGameTries";
    private static final int FRAME_DELAY = 60;

    static Display display;
    static ShootGameCanvas menu;
    static ShootingCanvas gameScreen;
    static ShootGameMIDlet midlet;
    /**
     * 1 while the menu has the display, 2 while the game screen has it.
     */
    static int activeScreen;
    static String playerName;
    static String playerEmail;
    static String playerCountryKey;
    GameData gameData;
    private Timer frameTimer;

    protected void startApp() {
        if (frameTimer != null) {
            return;
        }
        midlet = this;
        display = Display.getDisplay(this);
        gameData = new GameData();
        menu = new ShootGameCanvas();
        gameScreen = new ShootingCanvas();
        if (!useTry()) {
            menu.screenState = 44444;
        }
        activeScreen = 1;
        display.setCurrent(menu);
        frameTimer = new Timer();
        frameTimer.schedule(new TimerTask() {
            public void run() {
                display.callSerially(ShootGameMIDlet.this);
            }
        }, 0, FRAME_DELAY);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        frameTimer.cancel();
    }

    public void run() {
        if (activeScreen == 1) {
            menu.repaint();
        } else if (activeScreen == 2) {
            gameScreen.repaint();
        }
    }

    /**
     * Counts this start in the tries record store and returns false once MAX_TRIES starts are used
     * up. Only deleting the record store resets the count.
     */
    private static boolean useTry() {
        try {
            RecordStore store = RecordStore.openRecordStore(TRIES_STORE, true);
            int used = 0;
            if (store.getNumRecords() > 0) {
                used = Integer.parseInt(new String(store.getRecord(1)));
            }
            boolean left = used < MAX_TRIES;
            if (left) {
                byte[] record = String.valueOf(used + 1).getBytes();
                if (used == 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            }
            store.closeRecordStore();
            return left;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
