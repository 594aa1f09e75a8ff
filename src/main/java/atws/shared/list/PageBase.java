package atws.shared.list;

import android.app.Activity;

import atws.shared.activity.base.SubscriptionPage;

/**
 * A page of a screen's subscription that shows a list of a contract (its news, its reports): attached to each screen
 * that shows it, reset when its contract changes.
 */
public abstract class PageBase {

    private final SubscriptionPage.Kind m_kind;

    protected PageBase(SubscriptionPage.Kind kind) {
        m_kind = kind;
    }

    public SubscriptionPage.Kind getKind() {
        return m_kind;
    }

    /** The code the server knows the page's list by (news unless the page says otherwise). */
    public String getPageCode() {
        return "N";
    }

    public abstract String getContractKey();

    protected abstract void onReset();

    protected abstract void attach(Activity activity);

    protected abstract void detach(Activity activity);

    public void reset() {
        onReset();
    }
}
