package atws.activity.base;

/**
 * Marks a top-level screen of the navigation menu: its navigation is locked (see
 * AppNavigationMenu.isNavigationLocked) and the user tracker records it.
 */
public interface ActivityMarker {
}
