/*
 * Holds one changelog text with its language code; toString joins the two with a space.
 */
package app.update;

public final class ChangeLogEntry {
    public String language;
    public String text;

    @Override
    public String toString() {
        return language + " " + text;
    }
}
