package app.launcher.listeners;

/**
 * One element of a duration pattern for ProgramInfoTask: a field letter ("d", "H", "m", "s" ...) with
 * how often it repeats, or a StringBuffer of literal text.
 */
final class DurationToken {
    final Object value;
    int count;

    DurationToken(Object value) {
        this.value = value;
        this.count = 1;
    }

    /** Whether a field token with this value (one of the letter literals) is in the pattern. */
    static boolean containsTokenWithValue(DurationToken[] tokens, Object value) {
        for (DurationToken token : tokens) {
            if (token.value == value) {
                return true;
            }
        }
        return false;
    }
}
