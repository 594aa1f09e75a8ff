package atws.shared.activity.base;

import android.app.Activity;

/**
 * A part of a screen bound to its activity: the layout it puts on the screen (none for -1 or 0),
 * the request code the screen was opened with, and the title it shows.
 */
public class ActivityArgs {

    private final Activity m_activity;

    public ActivityArgs(Activity activity) {
        m_activity = activity;
    }

    public Activity getActivity() {
        return m_activity;
    }

    protected int getRequestCode() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Puts the part's layout on the screen and shows the title.
     */
    public void start(String title) {
        int layoutResId = getLayoutResId();
        if (layoutResId > 0) {
            m_activity.setContentView(layoutResId);
        }
        if (title != null) {
            m_activity.setTitle(title);
        }
    }
}
