package utils;

/**
 * A test on one item. Callers name it test or accept; an implementation gives one of the two.
 */
public interface Predicate {
    default boolean test(Object item) {
        return accept(item);
    }

    default boolean accept(Object item) {
        return test(item);
    }
}
