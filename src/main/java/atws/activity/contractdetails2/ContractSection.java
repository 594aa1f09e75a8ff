package atws.activity.contractdetails2;

import android.app.Activity;

import atws.shared.activity.base.PageType;

/**
 * A section of the contract details screen kept as a page of its subscription under its key: it
 * follows the screen (bound when the screen attaches, unbound when it goes) and holds the section's
 * view while one shows.
 */
public abstract class ContractSection extends PageType<ContractDetailsActivity2> {
    private ContractDetailsBaseView m_view;

    public ContractSection(Activity activity) {
        super(fromActivity(activity));
    }

    protected abstract String getSectionKey();

    public ContractDetailsBaseView getView() {
        return m_view;
    }

    void setView(ContractDetailsBaseView view) {
        m_view = view;
    }

    @Override
    protected void onActivityAttached(ContractDetailsActivity2 activity) {
        super.onActivityAttached(activity);
        bindActivity(activity);
    }

    @Override
    protected void onActivityDetached(ContractDetailsActivity2 activity) {
        unbindActivity(activity);
        super.onActivityDetached(activity);
    }

    @Override
    protected void onShow(Activity activity) {
        reloadIfNeeded(false);
    }

    @Override
    protected void onStart() {
        onActivityStart(getActivity());
    }

    @Override
    protected void onStop() {
        onActivityStop(getActivity());
    }

    @Override
    protected void onActivated() {
        onActiveChanged(true);
    }

    @Override
    protected void onDeactivated() {
        onActiveChanged(false);
    }

    protected void onActivityStart(Activity activity) {
    }

    protected void onActivityStop(Activity activity) {
    }

    protected void bindActivity(ContractDetailsActivity2 activity) {
    }

    protected void unbindActivity(ContractDetailsActivity2 activity) {
    }

    /**
     * The section shows again (or its page changed): it reloads what it shows.
     */
    protected void reloadIfNeeded(boolean pageChange) {
    }

    protected void onPendingChanged(boolean pending) {
    }

    public void onActiveChanged(boolean active) {
    }

    public void refresh() {
    }
}
