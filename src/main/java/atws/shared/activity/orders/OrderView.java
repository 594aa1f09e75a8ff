package atws.shared.activity.orders;

import android.app.Activity;

/**
 * A screen that shows an order of type T.
 */
public interface OrderView<T> {

    /**
     * Shows the next prompt the server sent about a future's rollover (dialog 60 of the screen).
     */
    static void showFutureRollDialog(Activity activity) {
        activity.showDialog(60);
    }
}
