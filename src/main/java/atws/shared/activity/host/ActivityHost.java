package atws.shared.activity.host;

import android.app.Activity;

import atws.shared.activity.base.PageTabListener;

/**
 * Gives access to the hosting activity.
 */
public interface ActivityHost {
    /**
     * The base may wrap any Activity subclass, not only the one getActivity returns.
     */
    PageTabListener<? extends Activity> getActivityBase();

    Activity getActivity();

    ActivityTitleHolder getRequestCode();
}
