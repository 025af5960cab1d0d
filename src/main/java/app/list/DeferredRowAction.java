/*
 * Captures an adapter, an app row holder and a position, so that the margin update for that item
 * can run later as a Runnable.
 */
package app.list;

public final class DeferredRowAction implements Runnable {
    private final int mode;
    private final AppsRowAdapter owner;
    private final AppsRowViewHolder item;
    private final int position;

    public DeferredRowAction(final AppsRowAdapter a, final AppsRowViewHolder o, final int pos, final int i) {
        mode = i;
        owner = a;
        item = o;
        position = pos;
    }

    @Override
    public void run() {
        // Both branches call setItemMargin with the same arguments, so mode does not change what
        // run does.
        switch (mode) {
            case 0: {
                owner.setItemMargin(item, position);
                break;
            }
            default: {
                owner.setItemMargin(item, position);
            }
        }
    }
}
