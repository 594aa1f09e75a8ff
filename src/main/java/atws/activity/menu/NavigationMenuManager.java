/*
 * Subclasses pick the menu builder in createMenuBase, which is called from this constructor before
 * the click listener is set, so it runs before any subclass field is initialized.
 */
package atws.activity.menu;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

/**
 * Holds the menu built for a navigation view and forwards its item clicks to it.
 */
public abstract class NavigationMenuManager {
    private NavigationMenuBuilder menuBase;

    public NavigationMenuBuilder getMenuBase() {
        return menuBase;
    }

    public NavigationMenuManager(Activity activity, NavigationView navView) {
        menuBase = createMenuBase(activity, navView);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                menuBase.handleMenuItemClick(item);
                // Returning false tells NavigationView not to show the clicked item as selected.
                return false;
            }
        });
    }

    protected abstract NavigationMenuBuilder createMenuBase(Activity activity, NavigationView navView);

    public void refreshMenu() {
        menuBase.refreshActionViews();
    }


}
