/*
 * Lets an activity run a given action later, as AppNavigationMenu does for menu clicks.
 */
package atws.activity.menu;

public interface DeferredActionHost {

    public void runDeferred(Runnable action);

}
