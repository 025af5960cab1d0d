/*
 * Collects a sequence into a list and picks the result by size: the shared EmptyList for no items,
 * listOf for exactly one, and a growing ArrayList for two or more. The check after the first item
 * avoids creating an ArrayList for a single element.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import runtime.EmptyList;
import runtime.Intrinsics;

public abstract class SequencesKt extends SequenceBase {
    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return Intrinsics.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        do {
            arrayList.add(it.next());
        } while (it.hasNext());
        return arrayList;
    }
}
