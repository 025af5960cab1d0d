/*
 * Adapts a Sequence to Iterable so it can drive a for-each loop, and each iterator call is handed
 * to the wrapped sequence.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceIterable implements Iterable {
    public final Sequence source;

    public SequenceIterable(Sequence sequence) {
        this.source = sequence;
    }

    @Override
    public final Iterator iterator() {
        return this.source.iterator();
    }
}
