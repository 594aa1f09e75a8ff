package atws.shared.activity.base;

import android.app.Activity;

/**
 * A page that keeps a subscription for its screen: the keyed subscription it creates is bound to
 * each screen that attaches and runs while the page is subscribed.
 */
public class BaseSubscription<T extends Activity> extends BaseActivity<T> implements SubscriptionHolder {

    private KeyedSubscription<T, ?, ?> m_subscription;
    private boolean m_subscriptionCreated;

    public BaseSubscription(SubscriptionKey key) {
        super((BaseActivityType) key);
    }

    /**
     * The key a subscription is kept under: its screen's activity type.
     */
    public interface SubscriptionKey {
    }

    /**
     * A screen that shows the errors of its subscription.
     */
    public interface ErrorReporter {
        void onError(ErrorCallback callback);
    }

    /**
     * An error of a subscription, with what it tells the user.
     */
    public interface ErrorCallback {
        String getErrorMessage();
    }

    public BaseActivityType getSubscriptionKey() {
        return getActivityType();
    }

    /**
     * The screen attached now.
     */
    public T getBoundActivity() {
        return getActivity();
    }

    /**
     * False for a page that is dropped when its screen stops.
     */
    public boolean keepAlive() {
        return true;
    }

    @Override
    public boolean isRetained() {
        return keepAlive();
    }

    /**
     * The keyed subscription of this page (made on first use), or null when it has none.
     */
    @Override
    public KeyedSubscription getKeyedSubscription() {
        return currentSubscription();
    }

    public KeyedSubscription<T, ?, ?> currentSubscription() {
        if (!m_subscriptionCreated) {
            m_subscriptionCreated = true;
            m_subscription = createSubscription();
        }
        return m_subscription;
    }

    protected KeyedSubscription<T, ?, ?> createSubscription() {
        return null;
    }

    /**
     * Hands a subscription's error to the screen when it reports errors.
     */
    public void onError(ErrorCallback callback) {
        T activity = getBoundActivity();
        if (activity instanceof ErrorReporter) {
            ((ErrorReporter) activity).onError(callback);
        } else if (callback != null && callback.getErrorMessage() != null) {
            showMessage(callback.getErrorMessage());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onAttach(Activity activity) {
        super.onAttach(activity);
        KeyedSubscription<T, ?, ?> subscription = currentSubscription();
        if (subscription != null) {
            subscription.bindActivity((T) activity);
        }
        onBind((T) activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDetach(Activity activity) {
        KeyedSubscription<T, ?, ?> subscription = currentSubscription();
        if (subscription != null) {
            subscription.unbindActivity((T) activity);
        }
        onUnbind((T) activity);
        super.onDetach(activity);
    }

    protected void onBind(T activity) {
    }

    protected void onUnbind(T activity) {
    }

    /**
     * The bound screen shows again: the page shows it its data.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onShow(Activity activity) {
        super.onShow(activity);
        onRefresh((T) activity);
    }

    protected void onRefresh(T activity) {
    }

    @Override
    protected void subscribe() {
        super.subscribe();
        KeyedSubscription<T, ?, ?> subscription = currentSubscription();
        if (subscription != null) {
            subscription.resume();
        }
    }

    @Override
    protected void unsubscribe() {
        KeyedSubscription<T, ?, ?> subscription = currentSubscription();
        if (subscription != null) {
            subscription.pause();
        }
        super.unsubscribe();
    }
}
