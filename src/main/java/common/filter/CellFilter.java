package common.filter;

import com.google.common.base.Predicate;

/**
 * Predicate over one element, handed to Buffers.filter and Guava's Iterables.filter to keep the
 * elements for which apply returns true.
 */
public interface CellFilter extends Predicate<Object> {
}
