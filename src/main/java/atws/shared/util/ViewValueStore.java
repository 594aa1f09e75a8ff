package atws.shared.util;

/**
 * Values a screen keeps for its views by key (e.g. a scroll position) while it lives.
 */
public interface ViewValueStore {

    Integer getViewValue(int key);

    void putViewValue(int key, int value);
}
