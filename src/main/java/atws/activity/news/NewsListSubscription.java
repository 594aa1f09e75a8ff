/*
 * Kept controller for the news list page. It registers itself with SubscriptionManager, refreshes
 * the NewsListActivity's table on attach, and calls its empty unbindList on detach.
 */
package atws.activity.news;

import android.app.Activity;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.news.ListSubscription;

public class NewsListSubscription extends ListSubscription {
    @Override
    protected void detach(Activity activity) {
        // The cast throws ClassCastException for any activity that is not a NewsListActivity, in
        // both detach and attach.
        deactivateList((NewsListActivity) activity);
    }

    @Override
    protected void attach(Activity activity) {
        activateList((NewsListActivity) activity);
    }

    protected NewsListSubscription(PageType.BaseActivityType baseActivityType) {
        super(baseActivityType);
    }

    @Override
    public String getTitle() {
        return null;
    }

    protected void activateList(NewsListActivity activity) {
        activity.refreshList();
    }

    protected void deactivateList(NewsListActivity activity) {
        activity.unbindList();
    }

    @Override
    protected void register() {
        SubscriptionManager.register(this);
    }
}
