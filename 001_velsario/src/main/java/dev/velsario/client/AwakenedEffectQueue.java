/*
 * Ordered collection whose values are each either transient or tied to an integer anchor; offer
 * enforces the limits, and the iterator yields bare values and supports removal. Each anchor keeps
 * one value, with 512 anchors at most, while transients form a bounded queue that drops its oldest
 * entries.
 */
package dev.velsario.client;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AwakenedEffectQueue<T> extends AbstractCollection<T> {
    static final int MAX_ANCHORS = 512;

    private record Entry<T>(T value, Integer anchor) {
    }

    private final List<Entry<T>> entries = new ArrayList<>();

    /**
     * A same-anchor value is removed first, so a replacement always passes the 512 check and only
     * new anchors are refused. A transient evicts the oldest transients until fewer than max(1,
     * transientLimit) remain: with limit 3 and 3 stored, one is removed.
     */
    void offer(T value, Integer anchor, int transientLimit) {
        if (anchor != null) {
            entries.removeIf(entry -> anchor.equals(entry.anchor()));
            if (entries.stream().filter(entry -> entry.anchor() != null).count() >= MAX_ANCHORS)
                return;
        } else {
            int transients = (int) entries.stream()
                    .filter(entry -> entry.anchor() == null)
                    .count();
            var iterator = entries.iterator();
            while (transients >= Math.max(1, transientLimit) && iterator.hasNext()) {
                if (iterator.next().anchor() == null) {
                    iterator.remove();
                    transients--;
                }
            }
        }
        entries.add(new Entry<>(value, anchor));
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public Iterator<T> iterator() {
        var inner = entries.iterator();

        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return inner.hasNext();
            }

            @Override
            public T next() {
                return inner.next().value();
            }

            @Override
            public void remove() {
                inner.remove();
            }
        };
    }
}
