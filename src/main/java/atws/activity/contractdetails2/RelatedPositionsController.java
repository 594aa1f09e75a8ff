/*
 * Connects the related positions model to the section's lifecycle. Activity start binds the table
 * and stop unbinds it, visible reloads and refreshes load the model's rows, pending changes clear
 * them, and the active flag is passed to the model. Every model call is skipped while no model has
 * been set.
 */
package atws.activity.contractdetails2;

import android.app.Activity;

import atws.shared.persistent.PersistentPageType;

class RelatedPositionsController extends ContractDetailsSectionController {
    private RelatedPositionsModel m_model;

    @Override
    protected void onActivityStart(Activity activity) {
        bindActivity((ContractDetailsActivity2) activity);
    }

    @Override
    protected void onActivityStop(Activity activity) {
        unbindActivity((ContractDetailsActivity2) activity);
    }

    public RelatedPositionsModel getModel() {
        return m_model;
    }

    @Override
    protected String getSectionKey() {
        return PersistentPageType.RELATED_POS.getKey();
    }

    public void setModel(RelatedPositionsModel model) {
        m_model = model;
    }

    public RelatedPositionsController(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindActivity(ContractDetailsActivity2 activity) {
        super.bindActivity(activity);
        // Attaches the view's table to the model, and binds it, only when both exist; the model
        // rebuilds its column order from that table.
        RelatedPositionsView view = (RelatedPositionsView) getView();
        RelatedPositionsTable table = view != null ? view.getTable() : null;
        if (table != null && m_model != null) {
            m_model.onTableAttached(table);
            table.bindModel();
        }
    }

    @Override
    protected void unbindActivity(ContractDetailsActivity2 activity) {
        super.unbindActivity(activity);
        // The table is taken from the activity here, not from the section view.
        RelatedPositionsTable table = activity.getRelatedPositions();
        if (table != null) {
            table.unbind();
        }
    }

    @Override
    protected void reloadIfNeeded(boolean pageChange) {
        super.reloadIfNeeded(pageChange);
        // Rows load only when the section view is shown.
        if (isContentVisible() && m_model != null) {
            m_model.loadRows();
        }
    }


    @Override
    protected void onPendingChanged(boolean pending) {
        super.onPendingChanged(pending);
        if (m_model != null) {
            // reloadAll clears the rows and resets the filter, and skips updateLegs while pending.
            m_model.reloadAll(pending);
        }
    }

    private boolean isContentVisible() {
        ContractDetailsBaseView view = getView();
        return view != null && view.isShown();
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (m_model != null) {
            m_model.setActive(active);
        }
    }

    @Override
    public void refresh() {
        if (m_model != null) {
            // Loads only when the model is active and not yet populated.
            m_model.loadIfActive();
        }
    }
}
