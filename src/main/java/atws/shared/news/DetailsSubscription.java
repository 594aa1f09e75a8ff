package atws.shared.news;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageType;
import model.NewsItem;

/**
 * The news details screen's page: the news item shown (by its id) and the helper of the screen attached.
 */
public abstract class DetailsSubscription extends BaseSubscription<Activity> implements DetailsSubscriptionHolder {

    private String m_newsId;
    private DetailsHelperBase m_helper;

    protected DetailsSubscription(String newsId, PageType.BaseActivityType baseActivityType) {
        super(baseActivityType);
        m_newsId = newsId;
        register();
    }

    protected abstract void register();

    protected void attach(Activity activity) {
    }

    @Override
    protected void onAttach(Activity activity) {
        super.onAttach(activity);
        attach(activity);
    }

    protected void setDetailsHelper(DetailsHelperBase helper) {
        m_helper = helper;
        if (helper != null) {
            helper.show(m_newsId);
        }
    }

    @Override
    public String getNewsId() {
        return m_newsId;
    }

    @Override
    public void setNewsId(String newsId) {
        m_newsId = newsId;
    }

    @Override
    public NewsItem.Link getLink() {
        NewsItem item = m_helper != null ? m_helper.getItem() : null;
        return item != null ? item.getLink() : null;
    }
}
