package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import atws.shared.activity.base.PageType;

/**
 * A fragment that an activity hosts as its page content: it names the page (controller) behind it
 * and builds the activity's dialogs for it.
 */
public interface ActivityFragment {

    Activity getHostActivity();

    void onHostReady();

    Fragment getFragment();

    View findViewByResId(int viewId);

    boolean onDialogEvent(int what, Dialog dlg, Bundle info);

    PageType<?> getPageType();

    /**
     * The fragment's dialog for the id, or null to let the activity build it.
     */
    default Dialog createDialog(int id, Bundle args) {
        return onCreateDialog(id, args);
    }

    /**
     * The fragment's own dialogs by id (the settings screens'); none by default.
     */
    default Dialog onCreateDialog(int id, Bundle args) {
        return null;
    }

    default void prepareDialog(int id, Dialog dialog, Bundle args) {
        onPrepareDialog(id, dialog, args);
    }

    /**
     * Prepares the fragment's own dialog of the id before it shows; true when the fragment did.
     */
    default boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        return false;
    }
}
