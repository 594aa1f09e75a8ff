package atws.shared.activity.base;

import android.app.Activity;

/**
 * The page of a table screen that keeps its rows' quotes: the model it creates (the keyed
 * subscription of the selected and expanded rows, key K with param P) follows the page, and the
 * rows' quotes are subscribed while the table asks for them and the page runs. When the page stops
 * (screen off, released) the quotes stop, and they start again when it runs again.
 */
public abstract class ModelSubscription<T extends Activity, K, P> extends BaseSubscription<T> {

    private boolean m_quotesSubscribed;
    private boolean m_quotesWanted;

    public ModelSubscription(BaseActivityType activityType) {
        super(activityType);
    }

    /**
     * Makes the model of the rows' state; called once, on first use.
     */
    protected abstract KeyedSubscription<T, K, P> createModel();

    @Override
    protected KeyedSubscription<T, ?, ?> createSubscription() {
        return createModel();
    }

    /**
     * The model of the rows' state: which row is selected and which is expanded.
     */
    @SuppressWarnings("unchecked")
    public PageTabListener<T> getModel() {
        return (PageTabListener<T>) currentSubscription();
    }

    /**
     * True while the rows' quotes are subscribed.
     */
    @Override
    public boolean isSubscribed() {
        return m_quotesSubscribed;
    }

    /**
     * The table starts (true) or stops (false) the rows' quotes.
     */
    public void setSubscribed(boolean subscribed) {
        m_quotesWanted = subscribed;
        if (subscribed && !m_quotesSubscribed) {
            subscribeQuotes();
        } else if (!subscribed && m_quotesSubscribed) {
            unsubscribeQuotes();
        }
    }

    /**
     * Subscribes the rows' quotes; a subclass subscribes its rows, then calls this.
     */
    protected void subscribeQuotes() {
        m_quotesSubscribed = true;
    }

    /**
     * Unsubscribes the rows' quotes; a subclass calls this, then unsubscribes its rows.
     */
    protected void unsubscribeQuotes() {
        m_quotesSubscribed = false;
    }

    /**
     * Subscribes the rows' quotes again (after the rows or their columns changed).
     */
    public void resubscribe() {
        unsubscribeQuotes();
        subscribeQuotes();
    }

    /**
     * Whether the page's rows changed since the screen showed them: the page keeps it as its
     * active flag.
     */
    public boolean isDirty() {
        return isActive();
    }

    @Override
    protected void subscribe() {
        super.subscribe();
        if (m_quotesWanted && !m_quotesSubscribed) {
            subscribeQuotes();
        }
    }

    @Override
    protected void unsubscribe() {
        if (m_quotesSubscribed) {
            unsubscribeQuotes();
        }
        super.unsubscribe();
    }
}
