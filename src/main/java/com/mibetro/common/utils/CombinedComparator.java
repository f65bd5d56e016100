/*
 * Chains comparators: each pair is ordered by the first comparator that tells them apart, so later
 * comparators only break ties.
 */
package com.mibetro.common.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CombinedComparator<T> implements Comparator<T> {
    private final List<Comparator<T>> _comparators;

    public CombinedComparator(List<Comparator<T>> comparators) {
        _comparators = comparators;
    }

    public CombinedComparator(Comparator<T>... comparators) {
        this(Arrays.asList(comparators));
    }

    @Override
    public int compare(T lhs, T rhs) {
        for (Comparator<T> cmp : _comparators) {
            int ret = cmp.compare(lhs, rhs);
            if (ret != 0) return ret;
        }
        // Reached when every comparator finds the pair equal, or when the list is empty.
        return 0;
    }
}
