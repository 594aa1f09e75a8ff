package atws.shared.activity.base;

import android.app.Activity;

/**
 * A page whose screen shows a presenter's list or editor: it tells the presenter when the screen
 * shows, hides or pauses, and hands the presenter's callback to the screen's views.
 */
public class PageController<T extends Activity> extends ActivityPageType<T> {

    public PageController(BaseActivityType activityType) {
        super(activityType);
    }

    /**
     * Where the screen's views report their changes; it shows the errors of their requests.
     */
    public class Callback extends BaseActivity<T>.ErrorReporter {

        /**
         * A view's text changed.
         */
        public void onTextChanged(Object source, String text) {
            onViewChanged(source, text);
        }

        /**
         * A view changed; what tells the kind of change.
         */
        public void onChanged(Object source, int what) {
            onViewChanged(source, what);
        }
    }

    /**
     * A view of the screen changed (through the callback).
     */
    protected void onViewChanged(Object source, Object change) {
        onUpdate();
    }

    /**
     * Whether the page shows its dialogs itself.
     */
    protected boolean isDialogSupported() {
        return true;
    }

    @Override
    protected void onAttach(Activity activity) {
        super.onAttach(activity);
        onShowAlerts(activity);
    }

    /**
     * A screen of the page paused while an older one is still attached: the older one is done.
     */
    @Override
    public void pauseActivity(Activity activity) {
        if (getActivity() != null && getActivity() != activity) {
            onPauseAlerts(getActivity());
        }
        super.pauseActivity(activity);
    }

    @Override
    public void onHide() {
        Activity activity = getActivity();
        if (activity != null) {
            onHideAlerts(activity);
        }
        super.onHide();
    }

    protected void onShowAlerts(Activity activity) {
    }

    protected void onHideAlerts(Activity activity) {
    }

    protected void onPauseAlerts(Activity activity) {
    }
}
