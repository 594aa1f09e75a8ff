package atws.activity.portfolio;

import android.app.Activity;

import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;

import contract.ContractId;

import rowdata.key.RowKey;

import utils.Logger;

/**
 * Page of a portfolio screen (plain, partitioned, option exercise): keeps the screen's model and
 * the subscription of its rows while the screen comes and goes. Binding a screen subscribes,
 * hiding it pauses the subscription, releasing it unbinds and unsubscribes.
 */
public abstract class PortfolioPageBase<A extends Activity, M> extends PageType<A> {

    private final M m_model;
    private KeyedSubscription<A, ContractId, RowKey> m_subscription;
    private A m_currentActivity;

    protected PortfolioPageBase(M model, BaseActivityType activityType) {
        super(activityType);
        m_model = model;
    }

    protected abstract String getPageName();

    public M getModel() {
        return m_model;
    }

    public A getCurrentActivity() {
        return m_currentActivity;
    }

    /**
     * The subscription of the page's rows, made once on first use.
     */
    public KeyedSubscription<A, ContractId, RowKey> getSubscription() {
        if (m_subscription == null) {
            m_subscription = createSubscription();
        }
        return m_subscription;
    }

    @SuppressWarnings("unchecked")
    protected KeyedSubscription<A, ContractId, RowKey> createSubscription() {
        return (KeyedSubscription) new PageTabListener<A>(this);
    }

    @SuppressWarnings("unchecked")
    protected void bindActivity(Activity activity) {
        m_currentActivity = (A) activity;
        getSubscription().bindActivity(m_currentActivity);
        doSubscribe();
    }

    @SuppressWarnings("unchecked")
    protected void unbindActivity(Activity activity) {
        getSubscription().unbindActivity((A) activity);
        if (m_currentActivity == activity) {
            m_currentActivity = null;
        }
    }

    /** A screen shows the page: it binds the screen (the page's own bind, which a subclass may make a refresh). */
    @Override
    protected void onActivityAttached(A activity) {
        super.onActivityAttached(activity);
        bindActivity(activity);
    }

    @Override
    protected void onActivityDetached(A activity) {
        super.onActivityDetached(activity);
        unbindActivity(activity);
    }

    protected void doSubscribe() {
        Logger.debug(getPageName() + ": subscribe");
        getSubscription().resume();
    }

    /**
     * The screen is hidden: its rows stop updating until it is bound again.
     */
    protected void hidePage(BasePortfolioActivity activity) {
        getSubscription().pause();
    }

    /**
     * The screen is gone: unbound and unsubscribed; the model stays for the next screen.
     */
    protected void releasePage(BasePortfolioActivity activity) {
        if (activity != null) {
            unbindActivity(activity);
        }
        getSubscription().pause();
    }
}
