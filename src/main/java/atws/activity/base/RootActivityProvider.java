package atws.activity.base;

import atws.uiutil.RootActivity;

/**
 * An activity that names the root screen the app returns to (RootActivity.EMPTY_ROOT clears it).
 */
public interface RootActivityProvider {

    RootActivity getRoot();
}
