package atws.activity.fyi;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.ActivityFragment;
import atws.activity.base.SingleFragmentActivity;
import atws.activity.raltara.TwsPushFragment;
import atws.activity.raltara.TwsPushSubscription;
import atws.app.R;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications screen: the list of pushed messages (TwsPushFragment). The drawer and the FYI
 * provider open it; the intent's extras ("atws.ib_push.expand_latest_unread", ...) become the
 * fragment's arguments. Its page menu opens the FYI settings.
 */
public class NotificationActivity extends SingleFragmentActivity<TwsPushSubscription<NotificationActivity>> implements PageConfigProvider, ActivityListener {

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

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_3dot;
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> items = new ArrayList<>();
        items.add(new PageConfigContext<>(StringResources.getString(R.string.SETTINGS), PageConfigContext.ItemType.ACTION, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(NotificationActivity.this, ServiceLocator.getActivityClassProvider().getFyiSettingsClass()));
            }
        }, null, "FyiSettings"));
        return items;
    }
}
