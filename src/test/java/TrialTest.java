/*
 * Checks the start counter kept in the "ShootGameTries" record store. With the store deleted, ten
 * restarts each open on the loading bar (state 0). The eleventh opens on state 44444, which no key
 * or frame leaves. Deleting the store again makes the next start show the loading bar.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/**
 * The tries-over message after the allowed starts.
 */
public class TrialTest {

    /**
     * Runnable.run cannot throw checked exceptions, so failures other than a missing store are
     * rethrown unchecked. A missing store is ignored, so this works before any start.
     */
    private static void deleteTries() throws Exception {
        Emulator.run(new Runnable() {
            public void run() {
                try {
                    RecordStore.deleteRecordStore("ShootGameTries");
                } catch (RecordStoreNotFoundException e) {
                    // no start counted yet
                } catch (Exception e) {
                    throw new RuntimeException(e.toString());
                }
            }
        });
    }

    @Test
    public void theEleventhStartOpensOnTheTriesOverMessage() throws Exception {
        Emulator.start();
        deleteTries();
        // Counting begins from the deleted store, so these are starts one to ten.
        for (int start = 1; start <= 10; start++) {
            Emulator.restart();
            assertEquals("start " + start + " shows the loading bar", 0, ShootGameMIDlet.menu.screenState);
        }
        Emulator.restart();
        Emulator.stopFrameTimer();
        assertEquals(44444, ShootGameMIDlet.menu.screenState);
        Emulator.keys(new int[]{Emulator.FIRE, Emulator.STAR, Emulator.POUND, Emulator.DOWN});
        Emulator.frames(30);
        assertEquals("no key leaves it", 44444, ShootGameMIDlet.menu.screenState);

        deleteTries();
        Emulator.restart();
        Emulator.stopFrameTimer();
        assertEquals("deleting the record store resets the count", 0, ShootGameMIDlet.menu.screenState);
    }
}
