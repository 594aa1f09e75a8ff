package atws.activity.base;

/**
 * A top-level screen that may be unlocked, so the navigation leaves it open (see
 * AppNavigationMenu.isNavigationLocked).
 */
public interface NavigationLockable {

    boolean isLocked();
}
