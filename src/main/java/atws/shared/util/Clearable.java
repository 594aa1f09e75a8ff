package atws.shared.util;

/**
 * Something that lets go of what it holds (views, rows) when its screen goes.
 */
public interface Clearable {
    void clear();
}
