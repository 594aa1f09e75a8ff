package atws.shared.activity.base;

import android.app.Activity;

/**
 * A page of a screen as the presenters it makes see it: its key and the entry of the screen it is attached to
 * (the page controllers are ones).
 */
public class ActivityPageType<T extends Activity> extends BaseSubscription<T> {

    public ActivityPageType(BaseActivityType activityType) {
        super(activityType);
    }

    /**
     * The key the page is kept under.
     */
    public BaseActivityType getPageKey() {
        return getActivityType();
    }

    /**
     * The screen the page is attached to now (none when it is detached).
     */
    public ActivityEntry getActivityEntry() {
        return new ActivityEntry(getActivity());
    }

    /**
     * The page's screen as it was when the entry was taken.
     */
    public class ActivityEntry {
        private final T m_activity;

        public ActivityEntry(T activity) {
            m_activity = activity;
        }

        public T getActivity() {
            return m_activity;
        }

        public ActivityPageType<T> getPage() {
            return ActivityPageType.this;
        }
    }
}
