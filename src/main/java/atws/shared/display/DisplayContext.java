package atws.shared.display;

import android.content.Context;

/**
 * Where a table cell's text is shown: the screen's context.
 */
public class DisplayContext {

    private final Context m_context;

    public DisplayContext(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }
}
