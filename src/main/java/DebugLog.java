import java.util.Vector;

/**
 * Log lines of the scorecard fetch and the score submission, shown by ScoreCardLoader.
 */
final class DebugLog {

    static Vector messages = new Vector();
}
