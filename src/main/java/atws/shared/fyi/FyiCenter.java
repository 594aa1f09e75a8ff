package atws.shared.fyi;

import fyi.FyiDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the FYI dispatchers of the logged in user are registered; started once FYIs are on for the user.
 */
public class FyiCenter {
    private static final FyiCenter s_instance = new FyiCenter();

    private final List<FyiDispatcher> m_dispatchers = new CopyOnWriteArrayList<>();
    private volatile boolean m_started;

    public static FyiCenter getInstance() {
        return s_instance;
    }

    public static void start() {
        s_instance.m_started = true;
    }

    public void unregister(FyiDispatcher dispatcher) {
        m_dispatchers.remove(dispatcher);
    }
}
