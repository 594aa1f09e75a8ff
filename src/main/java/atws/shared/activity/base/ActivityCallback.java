package atws.shared.activity.base;

import android.app.Activity;

/**
 * What runs on the root screen once it is reached: canOpen tells whether the source screen can do
 * it itself, onOpen does it (alreadyOpen when no navigation was needed).
 */
public interface ActivityCallback {

    boolean canOpen(Activity sourceActivity);

    void onOpen(Activity mainActivity, boolean alreadyOpen);
}
