/**
 * Hands the DebugLog lines to the menu's scorecard list.
 */
final class ScoreCardLoader {

    /**
     * Returns null while there are no lines.
     */
    static String[] load() {
        if (DebugLog.messages.size() == 0) {
            return null;
        }
        String[] lines = new String[DebugLog.messages.size()];
        DebugLog.messages.copyInto(lines);
        return lines;
    }
}
