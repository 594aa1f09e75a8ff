package atws.shared.list;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.base.PageType;
import atws.shared.activity.base.SubscriptionPage;
import atws.shared.news.NewsRequest;
import model.NewsItem;

/**
 * A page of a screen's subscription that shows a list of a contract (its news, its reports): attached to each screen
 * that shows it, reset when its contract changes. While subscribed it asks the server for the contract's items
 * of its page's code (NewsRequest) and keeps them as its rows.
 */
public abstract class PageBase extends PageType<Activity> implements SubscriptionPage, ListSubscription {

    private final SubscriptionPage.Kind m_kind;
    private final List<NewsItem> m_rows = new ArrayList<>();
    private String m_requestId;

    protected PageBase(SubscriptionPage.Kind kind) {
        m_kind = kind;
    }

    @Override
    public SubscriptionPage.Kind getKind() {
        return m_kind;
    }

    /** The code the server knows the page's list by (news unless the page says otherwise). */
    public String getPageCode() {
        return "N";
    }

    public abstract String getContractKey();

    @Override
    protected abstract void onReset();

    protected abstract void attach(Activity activity);

    protected abstract void detach(Activity activity);

    public void reset() {
        synchronized (m_rows) {
            m_rows.clear();
        }
        onReset();
    }

    @Override
    public List<?> getRows() {
        synchronized (m_rows) {
            return new ArrayList<>(m_rows);
        }
    }

    @Override
    public void subscribe() {
        if (m_requestId == null) {
            m_requestId = NewsRequest.send(getContractKey(), "N".equals(getPageCode()) ? null : getPageCode(), new NewsRequest.Listener() {
                @Override
                public void onNews(NewsItem item) {
                    synchronized (m_rows) {
                        m_rows.add(item);
                    }
                    onUpdate();
                }
            });
        }
    }

    @Override
    public void unsubscribe() {
        String requestId = m_requestId;
        m_requestId = null;
        NewsRequest.cancel(requestId);
    }

    /** New items came: the screen attached shows the page's rows again. */
    @Override
    public void onUpdate() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attach(activity);
                }
            });
        }
    }

    /** The page shows on the screen (it subscribes when it is not yet). */
    public void bindActivity(Activity activity) {
        attachActivity(activity);
    }

    /** The screen is suspended: the page stops its updates until it shows again. */
    public void suspendPage(Activity activity) {
        onScreenStateChanged(true);
    }

    @Override
    protected void onAttach(Activity activity) {
        attach(activity);
    }

    @Override
    protected void onDetach(Activity activity) {
        detach(activity);
    }
}
