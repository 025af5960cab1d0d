/*
 * Limits another sequence to its first count items, and iteration is handed to a TakeIterator
 * built from this object.
 */
package app.sequence;

import java.util.Iterator;

import iterators.TakeIterator;

import runtime.Intrinsics;

public final class TakeSequence implements Sequence {
    public final Sequence sequence;
    public final int count;

    public TakeSequence(Sequence sequence, int i) {
        Intrinsics.checkNotNull(sequence, "sequence");
        this.sequence = sequence;
        this.count = i;
        // A negative count such as -2 stops construction with "count must be non-negative, but was
        // -2."
        if (i < 0) {
            StringBuilder sb = new StringBuilder("count must be non-negative, but was ");
            sb.append(i);
            sb.append('.');
            throw new IllegalArgumentException(sb.toString().toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new TakeIterator(this);
    }
}
