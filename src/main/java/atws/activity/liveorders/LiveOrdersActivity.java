package atws.activity.liveorders;

import android.os.Bundle;

import atws.activity.orders.OrdersTableActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.liveorders.LiveOrdersModel;
import atws.shared.resources.StringResources;

/**
 * The working orders of the user's accounts (the drawer's Orders item). Tapping one opens it in
 * the order screen to modify or cancel it; the list is unlocked while that screen opens.
 */
public class LiveOrdersActivity extends OrdersTableActivity<PageType<?>> implements ActivityListener {

    private boolean m_locked = true;

    /**
     * The list is a locked page of the drawer (the drawer's pages open from it), except while an order
     * opened from it is being shown.
     */
    public boolean isLocked() {
        return m_locked;
    }

    @Override
    protected void setPreviewMode(boolean readOnly) {
        m_locked = !readOnly;
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.LIVE_ORDERS_KEY;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    protected int getListViewId() {
        return R.id.live_orders_list;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.live_orders);
        getToolbar().setTitleText(StringResources.getString(R.string.ORDERS));
        bindViews();
        setupAdapter(new LiveOrdersModel(null, null));
        getListView().setEmptyView(findViewById(android.R.id.empty));
        refreshVisibility();
    }

    /**
     * The list shows again: it is locked.
     */
    @Override
    protected void onShowDelegate() {
        m_locked = true;
        super.onShowDelegate();
        // the list takes the working orders while it shows
        getTableModel().activate();
    }

    @Override
    protected void onPause() {
        if (getTableModel() != null) {
            getTableModel().deactivate();
        }
        super.onPause();
    }
}
