package atws.shared.activity.base;

/**
 * A page of the app: the logic behind a screen of type T, kept while the screen comes and goes.
 */
public class PageType<T> {

    /**
     * The kind of screen a page belongs to.
     */
    public static class BaseActivityType {
    }
}
