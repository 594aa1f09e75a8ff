package atws.shared.session;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Keeps the view the user works in now (the order form's), without keeping it alive.
 */
public class ActiveViewRegistry {

    private static final ActiveViewRegistry s_instance = new ActiveViewRegistry();

    private WeakReference<View> m_view = new WeakReference<>(null);

    public static ActiveViewRegistry instance() {
        return s_instance;
    }

    public void register(View view) {
        m_view = new WeakReference<>(view);
    }
}
