package app.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data keys (column keys) that a listener of contract data asks for.
 */
public class DataContext {
    private final List<String> keys;

    public DataContext(String[] keys) {
        this.keys = new ArrayList<>(Arrays.asList(keys));
    }

    public void addKey(String key) {
        keys.add(key);
    }

    /**
     * The keys joined by ',', as a record's subscription carries them.
     */
    @Override
    public String toString() {
        return String.join(",", keys);
    }
}
