/*
 * Pairs a source sequence with a ValueMapper so that items are mapped lazily, one at a time, by
 * the mode 0 FilteringIterator each iterator call returns.
 */
package app.sequence;

import java.util.Iterator;

import app.util.function.ValueMapper;

import kotlin.sequences.Sequence;

public final class TransformSequence implements Sequence {
    public final Sequence source;
    public final ValueMapper transform;

    public TransformSequence(Sequence sequence, ValueMapper transformFunction) {
        this.source = sequence;
        this.transform = transformFunction;
    }

    @Override
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }
}
