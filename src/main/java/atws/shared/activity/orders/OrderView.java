package atws.shared.activity.orders;

import android.app.Activity;

/**
 * A screen that shows an order of type T.
 */
public interface OrderView<T> {

    /**
     * The screen, which the form's fields are made with.
     */
    Activity getActivity();

    /**
     * A view of the screen's layout (a field's holder).
     */
    <V extends android.view.View> V findViewById(int id);

    /**
     * Shows the next prompt the server sent about a future's rollover (dialog 60 of the screen).
     */
    static void showFutureRollDialog(Activity activity) {
        activity.showDialog(60);
    }
}
