package atws.shared.activity.base;

import android.app.Activity;

/**
 * A navigation from the drawer: asked first whether it may leave the current screen, then handed
 * the root screen once the screens above it are closed (or told that the navigation was cancelled).
 */
public interface NavMenuCallback {

    boolean canNavigate(Activity currentActivity);

    void onNavMenuResult(Activity root, boolean resultCancel);
}
