package atws.shared.activity.bridge;

import utils.Logger;

/**
 * Hands a pushed data-changed event (a message of the selected account) to the screen that shows
 * that data: the one listener registered last.
 */
public class SharedActivityBridge {
    private static final SharedActivityBridge INSTANCE = new SharedActivityBridge();

    private volatile Runnable m_listener;

    public static SharedActivityBridge getInstance() {
        return INSTANCE;
    }

    public void setListener(Runnable listener) {
        m_listener = listener;
    }

    public void onDataChanged(String fcmId, String messageType, String messageId) {
        Logger.info("data changed: " + messageType + " " + messageId);
        Runnable listener = m_listener;
        if (listener != null) {
            listener.run();
        }
    }
}
