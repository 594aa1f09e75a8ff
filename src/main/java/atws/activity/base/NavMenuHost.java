package atws.activity.base;

/**
 * A screen that decides whether its navigation menu is shown.
 */
public interface NavMenuHost {

    boolean isNavMenuEnabled();
}
