/*
 * An iterator with two behaviours, fixed by which constructor runs. In mode 0 the field nextItem
 * holds the TransformSequence itself, and each next call pulls one source item and passes it
 * through that sequence's transform. In mode 1 nextItem buffers the live referent that hasNext
 * found, so hasNext looks past cleared references before next hands the value out.
 */
package app.sequence;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

// mode 0 maps the items of a TransformSequence, mode 1 skips cleared weak references
public final class FilteringIterator implements Iterator {
    public final Iterator iterator;
    public Object nextItem;
    public final int mode;

    public FilteringIterator(TransformSequence transformSequence) {
        this.mode = 0;
        // Mode 0 reuses nextItem to hold the sequence, so that next can reach its transform.
        this.nextItem = transformSequence;
        this.iterator = transformSequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                return this.iterator.hasNext();
            default:
                // A non-null nextItem means an earlier hasNext already found a live referent, so
                // repeated hasNext calls do not advance the source.
                if (this.nextItem == null) {
                    while (this.iterator.hasNext()) {
                        Object obj = ((WeakReference) this.iterator.next()).get();
                        if (obj != null) {
                            this.nextItem = obj;
                            return true;
                        }
                    }
                } else {
                    return true;
                }
                return false;
        }
    }

    @Override
    public final Object next() {
        switch (this.mode) {
            case 0:
                return ((TransformSequence) this.nextItem).transform.apply(this.iterator.next());
            default:
                Object next = this.nextItem;
                this.nextItem = null;
                // When hasNext was not called first, this loop skips cleared references itself and
                // keeps calling the source's next until a referent is non-null.
                while (next == null) {
                    next = ((WeakReference) this.iterator.next()).get();
                }
                return next;
        }
    }

    @Override
    public final void remove() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                this.iterator.remove();
                return;
        }
    }

    public FilteringIterator(Iterator it) {
        this.mode = 1;
        Intrinsics.checkNotNull(it, "iterator");
        this.iterator = it;
    }
}
