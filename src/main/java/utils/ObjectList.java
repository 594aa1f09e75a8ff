package utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/**
 * A list of objects, as the program keeps its records, rows and groups.
 */
public class ObjectList extends Vector {
    public ObjectList() {
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    public ObjectList(Object[] items) {
        super(Arrays.asList(items));
    }

    public ObjectList(Collection items) {
        super(items);
    }

    /** Index of the first item that passes the test, or -1. */
    public int indexWhere(Predicate test) {
        for (int i = 0; i < size(); i++) {
            if (test.test(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int findIndex(Predicate test) {
        return indexWhere(test);
    }

    public void append(ObjectList items) {
        addAll(items);
    }
}
