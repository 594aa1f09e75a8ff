package atws.activity.base;

import android.view.View;

/**
 * What the app's services ask of the screen on top: its session, toolbar, hot keys and pending
 * alerts.
 */
public interface ResponseSink {

    boolean isSessionActive();

    View getLogoView();

    void registerHotKeys();

    void showPendingAlertIfAny();

    void onToolbarUpdate();

    void onToolbarRefresh();
}
