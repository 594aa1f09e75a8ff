package atws.activity.fyi;

import android.os.Bundle;

import atws.activity.base.ActivityFragment;
import atws.activity.base.SingleFragmentActivity;
import atws.activity.raltara.TwsPushFragment;
import atws.activity.raltara.TwsPushSubscription;
import atws.shared.activity.base.PageType;

/**
 * The notifications screen: the list of pushed messages (TwsPushFragment). The drawer and the FYI
 * provider open it; the intent's extras ("atws.ib_push.expand_latest_unread", ...) become the
 * fragment's arguments.
 */
public class NotificationActivity extends SingleFragmentActivity<TwsPushSubscription<NotificationActivity>> {

    @Override
    protected ActivityFragment createFragment() {
        TwsPushFragment fragment = new TwsPushFragment();
        Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras != null ? extras : new Bundle());
        return fragment;
    }

    /**
     * The screen's page is its fragment's list of pushed messages (the screen subscribes it as it shows, so the list
     * follows the pushed messages), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }
}
