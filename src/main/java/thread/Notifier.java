package thread;

import d.NamedRunnable;

/**
 * The named runnable an IB Key action posts to the UI thread to tell its listener that it is done.
 */
public abstract class Notifier extends NamedRunnable {

    protected Notifier(String name) {
        super(name);
    }
}
