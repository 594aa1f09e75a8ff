package atws.shared.session;

import java.lang.ref.WeakReference;

/**
 * Keeps the page the user works in now (the order form's), without keeping it alive.
 */
public class ActiveViewRegistry {

    private static final ActiveViewRegistry s_instance = new ActiveViewRegistry();

    private WeakReference<Object> m_view = new WeakReference<>(null);

    public static ActiveViewRegistry instance() {
        return s_instance;
    }

    public void register(Object view) {
        m_view = new WeakReference<>(view);
    }
}
