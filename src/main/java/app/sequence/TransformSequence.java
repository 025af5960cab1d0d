package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Maps each source item with transform only when next() is called. No results are stored.
 */
public final class TransformSequence implements Sequence {
    public final Sequence source;
    public final Function1 transform;

    public TransformSequence(Sequence sequence, Function1 transformFunction) {
        this.source = sequence;
        this.transform = transformFunction;
    }

    @Override
    public final Iterator iterator() {
        // Each call starts a new pass over the source.
        return new FilteringIterator(this);
    }
}
