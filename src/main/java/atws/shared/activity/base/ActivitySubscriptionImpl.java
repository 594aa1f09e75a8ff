package atws.shared.activity.base;

import android.app.Activity;

import contract.ContractId;
import account2.ContractRecord;

/**
 * The keyed subscription of a contract screen: the key is the contract, the record its data. While
 * subscribed its page is told of each change (onUpdate); with updateOnBind a screen that binds
 * is brought up to date at once.
 */
public class ActivitySubscriptionImpl<T extends Activity> extends KeyedSubscription<T, ContractId, ContractRecord> {

    private final PageType<?> m_owner;
    private final boolean m_updateOnBind;
    private T m_activity;

    public ActivitySubscriptionImpl(PageType<?> owner, boolean updateOnBind) {
        m_owner = owner;
        m_updateOnBind = updateOnBind;
    }

    public T getActivity() {
        return m_activity;
    }

    @Override
    public void bindActivity(T activity) {
        m_activity = activity;
        if (m_updateOnBind && isSubscribed()) {
            m_owner.onUpdate();
        }
    }

    @Override
    public void unbindActivity(T activity) {
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    @Override
    protected void doSubscribe() {
        m_owner.onUpdate();
    }

    @Override
    protected void doUnsubscribe(ContractId oldKey) {
    }
}
