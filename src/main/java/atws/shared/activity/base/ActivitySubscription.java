package atws.shared.activity.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import account2.ContractRecord;
import contract.ContractId;

/**
 * The page of a screen that shows one contract's or account's data through a keyed subscription.
 * The subscription is made by createActivityBase (createSubscriber), the names its pages use. Its
 * own pages (added by addPage) follow the screen: attached with it and detached with it.
 */
public class ActivitySubscription<T extends Activity> extends BaseSubscription<T> {

    private final List<PageType<T>> m_pages = new ArrayList<>();

    public ActivitySubscription(BaseActivityType activityType) {
        super(activityType);
    }

    /**
     * The page of the screen (kept under the key the screen looks its page up by).
     */
    public ActivitySubscription(Activity activity) {
        this(activity instanceof atws.activity.base.BaseActivity ? ((atws.activity.base.BaseActivity) activity).getActivityKey() : fromActivity(activity));
    }

    @SuppressWarnings("unchecked")
    public void addPage(PageType<?> page) {
        if (!m_pages.contains(page)) {
            m_pages.add((PageType<T>) page);
            if (getActivity() != null) {
                page.attachActivity(getActivity());
            }
        }
    }

    public List<PageType<T>> getPages() {
        return m_pages;
    }

    @Override
    protected void onAttach(Activity activity) {
        attach(activity);
    }

    /**
     * Binds the screen that attaches: the keyed subscription, then the pages. A subclass adds its own part.
     */
    protected void attach(Activity activity) {
        super.onAttach(activity);
        for (PageType<T> page : new ArrayList<>(m_pages)) {
            page.attachActivity(activity);
        }
    }

    @Override
    protected void onDetach(Activity activity) {
        detach(activity);
    }

    protected void detach(Activity activity) {
        for (PageType<T> page : new ArrayList<>(m_pages)) {
            page.detachActivity(activity);
        }
        super.onDetach(activity);
    }

    @Override
    public void onScreenStateChanged(boolean paused) {
        if (paused && getActivity() != null) {
            suspend(getActivity());
        }
        super.onScreenStateChanged(paused);
        if (!paused) {
            for (PageType<T> page : new ArrayList<>(m_pages)) {
                page.onScreenStateChanged(false);
            }
        }
    }

    /**
     * The screen's device screen went off: the pages stop their updates (the page itself follows).
     */
    protected void suspend(Activity activity) {
        for (PageType<T> page : new ArrayList<>(m_pages)) {
            page.onScreenStateChanged(true);
        }
    }

    protected KeyedSubscription<T, ContractId, ContractRecord> createActivityBase() {
        return null;
    }

    protected KeyedSubscription<T, ContractId, ContractRecord> createSubscriber() {
        return createActivityBase();
    }

    @Override
    protected KeyedSubscription<T, ?, ?> createSubscription() {
        return createSubscriptionHelper();
    }

    /**
     * Makes the page's keyed subscription: the subscriber by default.
     */
    protected KeyedSubscription<T, ?, ?> createSubscriptionHelper() {
        return createSubscriber();
    }

    /**
     * The page's keyed subscription as its table tab.
     */
    public KeyedSubscription<T, ?, ?> getPageTab() {
        return getCallbacks();
    }

    /**
     * The page's keyed subscription.
     */
    public KeyedSubscription<T, ?, ?> getCallbacks() {
        return currentSubscription();
    }

    /**
     * The page's keyed subscription, under the short name the contract pages use.
     */
    @SuppressWarnings("rawtypes")
    protected KeyedSubscription s() {
        return currentSubscription();
    }

    protected KeyedSubscription<T, ?, ?> getActivityHolder() {
        return currentSubscription();
    }

    /**
     * The page starts its updates: the keyed subscription resumes. A page adds its own updates.
     */
    protected void doSubscribe() {
        super.subscribe();
    }

    /**
     * The page stops its updates: the keyed subscription pauses. A page drops its own updates.
     */
    protected void release() {
        super.unsubscribe();
    }

    @Override
    protected void subscribe() {
        doSubscribe();
    }

    @Override
    protected void unsubscribe() {
        release();
    }

    @Override
    public void pauseActivity(Activity activity) {
        onActivityPaused(activity);
        super.pauseActivity(activity);
    }

    /**
     * The screen paused.
     */
    protected void onActivityPaused(Activity activity) {
    }

    /**
     * The page's data loads (busy) or finished loading.
     */
    protected void onLoadingChanged(boolean busy) {
    }

    /**
     * The user asked for the page's data again.
     */
    public void onRefresh() {
        onUpdate();
    }
}
