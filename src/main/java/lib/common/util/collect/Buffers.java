package lib.common.util.collect;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import common.filter.CellFilter;

/**
 * List helpers on top of Guava's Lists and Iterables.
 */
public final class Buffers {
    private Buffers() {
    }

    public static <T> List<T> newList() {
        return Lists.newArrayList();
    }

    /**
     * A live view: the filter runs each time the result is iterated.
     */
    public static <T> Iterable<T> filter(Iterable<T> items, CellFilter filter) {
        return Iterables.filter(items, filter);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return Lists.newArrayList(items);
    }
}
