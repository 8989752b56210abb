import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * The stored record (top five and the player's details, in the format that ShootGameCanvas's
 * constructor reads), the score to save, and its submission to the global score server.
 */
final class GameData {

    private static final String STORE_NAME = "ShootGameData";
    private static final String SUBMIT_URL = "http://www.scores.example/backend/submitscore.asp?game=ShotGame&series=N60";

    static String data;
    static int score;

    /**
     * Reads the stored record into data; data stays as it was when there is none.
     */
    static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                data = new String(store.getRecord(1));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts score into the menu's top five, under the player's name, and stores the record.
     */
    void save() {
        ShootGameCanvas menu = ShootGameMIDlet.menu;
        for (int i = 0; i < menu.topScores.length; i++) {
            if (score > menu.topScores[i]) {
                for (int j = menu.topScores.length - 1; j > i; j--) {
                    menu.topScores[j] = menu.topScores[j - 1];
                    menu.playerNames[j] = menu.playerNames[j - 1];
                }
                menu.topScores[i] = score;
                menu.playerNames[i] = ShootGameMIDlet.playerName;
                break;
            }
        }
        // name@score/name*score~name^score(name)score!name#score%player&email$country+
        data = new StringBuffer().append(menu.playerNames[0]).append('@').append(menu.topScores[0])
                .append('/').append(menu.playerNames[1]).append('*').append(menu.topScores[1])
                .append('~').append(menu.playerNames[2]).append('^').append(menu.topScores[2])
                .append('(').append(menu.playerNames[3]).append(')').append(menu.topScores[3])
                .append('!').append(menu.playerNames[4]).append('#').append(menu.topScores[4])
                .append('%').append(ShootGameMIDlet.playerName).append('&').append(ShootGameMIDlet.playerEmail)
                .append('$').append(ShootGameMIDlet.playerCountryKey).append('+').toString();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] record = data.getBytes();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the player's name, e-mail, country key and score to the score server. A failure is
     * logged in DebugLog.
     */
    void submit() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(SUBMIT_URL + "&name=" + encode(ShootGameMIDlet.playerName)
                    + "&email=" + encode(ShootGameMIDlet.playerEmail) + "&country=" + encode(ShootGameMIDlet.playerCountryKey)
                    + "&score=" + score);
            DebugLog.messages.addElement("submit=" + connection.getResponseCode());
        } catch (Exception e) {
            DebugLog.messages.addElement("#error submit " + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * URL-encodes a query value: letters, digits and '.' stay, every other character becomes %XX.
     */
    private static String encode(String value) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.') {
                out.append(c);
            } else {
                out.append('%').append(Integer.toHexString(0x100 + c).substring(1));
            }
        }
        return out.toString();
    }
}
