/*
 * Kept controller for the news details page. It registers itself with SubscriptionManager and,
 * when a NewsDetailsActivity attaches, takes that activity's helper as its details helper.
 */
package atws.activity.news;

import android.app.Activity;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.news.DetailsSubscription;

public class NewsDetailsSubscription extends DetailsSubscription {
    public NewsDetailsSubscription(String orderId, PageType.BaseActivityType baseActivityType) {
        super(orderId, baseActivityType);
    }

    @Override
    protected void register() {
        SubscriptionManager.register(this);
    }

    @Override
    protected void attach(Activity activity) {
        super.attach(activity);

        // Only NewsDetailsActivity exposes getContractView, so any other activity type gets an
        // IllegalArgumentException.
        if (activity instanceof NewsDetailsActivity) {
            NewsDetailsActivity attachedActivity = (NewsDetailsActivity) activity;
            setDetailsHelper(attachedActivity.getContractView());
        } else {
            throw new IllegalArgumentException(activity + " has wrong type. Is expected NewsDetailsActivity");
        }
    }
}
