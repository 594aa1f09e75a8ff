package atws.shared.news;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageType;
import model.NewsItem;

/**
 * The news list's page: it asks for the news while subscribed and keeps them in its panel; the screen is attached
 * and detached through {@link #attach}/{@link #detach}.
 */
public abstract class ListSubscription extends BaseSubscription<Activity> implements DetailsSource {

    private final DetailsPanel m_panel = new DetailsPanel();
    private String m_requestId;

    protected ListSubscription(PageType.BaseActivityType baseActivityType) {
        super(baseActivityType);
        register();
    }

    protected abstract void register();

    protected abstract void attach(Activity activity);

    protected abstract void detach(Activity activity);

    public abstract String getTitle();

    /**
     * The contract whose news are listed, or null for the general news.
     */
    protected String getConidex() {
        return null;
    }

    @Override
    public DetailsPanel getPanel() {
        return m_panel;
    }

    @Override
    protected void onAttach(Activity activity) {
        super.onAttach(activity);
        attach(activity);
    }

    @Override
    protected void onDetach(Activity activity) {
        detach(activity);
        super.onDetach(activity);
    }

    @Override
    protected void subscribe() {
        super.subscribe();
        if (m_requestId == null) {
            m_requestId = NewsRequest.send(getConidex(), new NewsRequest.Listener() {
                @Override
                public void onNews(NewsItem item) {
                    m_panel.add(item);
                    onUpdate();
                    final Activity activity = getBoundActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                attach(activity);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void unsubscribe() {
        String requestId = m_requestId;
        m_requestId = null;
        NewsRequest.cancel(requestId);
        super.unsubscribe();
    }
}
