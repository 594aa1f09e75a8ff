package atws.shared.activity.base;

/**
 * A screen that reaches the navigation menu from its toolbar: the screen base gives it the drawer
 * and the menu button's click handler.
 */
public interface ActivityListener {
}
