/*
 * LinkedList with a capacity that only addLastSafe enforces; the inherited add methods can grow
 * the list past it.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import java.util.LinkedList;

/**
 * A list of at most a fixed number of items: adding past it drops the oldest.
 */
public class FixCapacityList<E> extends LinkedList<E> {
    private final int capacity;

    public FixCapacityList(int capacity) {
        this.capacity = capacity;
    }

    /** Adds at the end, then drops items from the front until the list fits its capacity. */
    public void addLastSafe(E e) {
        addLast(e);
        // With capacity 3 and items a, b, c, adding d leaves b, c, d.
        while (size() > capacity) {
            removeFirst();
        }
    }
}
