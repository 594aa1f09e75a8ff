package ao;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that are all called the same way; a listener may add or remove listeners while it is
 * called.
 */
public class CallbackList<T> extends CopyOnWriteArrayList<T> {
    public interface Callback {
        void invoke(Object listener);
    }

    public void forEach(Callback callback) {
        for (T listener : this) {
            callback.invoke(listener);
        }
    }
}
