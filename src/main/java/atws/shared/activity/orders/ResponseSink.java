package atws.shared.activity.orders;

import android.app.Activity;

/**
 * What an order field editor is made for: the screen that gets its changes.
 */
public interface ResponseSink {
    Activity getActivity();
}
