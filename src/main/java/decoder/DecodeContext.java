/*
 * Holds one pool object, a new w_2 made per context.
 */
package decoder;

import h3.w_2;

public final class DecodeContext {
    public final w_2 pool;

    public DecodeContext() {
        this.pool = new w_2();
    }

}
