package atws.activity.contractdetails2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.Logger;

import account2.ContractRecord;

import atws.app.R;
import atws.shared.persistent.PersistentPageType;
import atws.shared.ui.table.TableSource;

import columns.ColumnIds;

import d.g.RowList;

import messages.tags.MessageTags;

/**
 * The related positions section of the contract details screen: its table (made when the section is first opened),
 * shown while it has rows. The table's model is its controller's; its rows are the positions the contract's record
 * names (RELATED_POSITIONS), a line each: the contract and the position held.
 */
class RelatedPositionsView extends ContractDetailsBaseView implements TableSource {
    private RelatedPositionsTable m_table;

    RelatedPositionsView(ViewGroup parent, ContractDetailsHost host, Object contract) {
        super(PersistentPageType.RELATED_POS.getKey(), parent, host, contract, R.layout.contract_details_section_related_positions, R.string.RELATED_POSITIONS);
    }

    @Override
    protected void initViews() {
        m_table = new RelatedPositionsTable(this, this, null, 0);
        m_table.getColumnSet().add(ColumnIds.SIXTH_NAME);
        m_table.getColumnSet().add(ColumnIds.DESCRIPTION);
        m_table.getColumnSet().add(ColumnIds.POSITION);
        ContractDetailsSubscription subscription = getHost().getSubscription();
        if (subscription != null) {
            RelatedPositionsController controller = (RelatedPositionsController) subscription.sectionFor(getHost().getActivity(), getSectionKey());
            controller.setModel(m_table.getModel());
            controller.onActiveChanged(controller.isActive());
            controller.bindActivity((ContractDetailsActivity2) getHost().getActivity());
        }
    }

    RelatedPositionsTable getTable() {
        return m_table;
    }

    @Override
    public void onContractChanged(ContractRecord contract) {
        if (m_table != null) {
            m_table.getModel().setFilter(contract.getFieldValue(MessageTags.RELATED_POSITIONS.tagId()), true);
        }
    }

    /** The table's rows changed: a line a row, its contract and the position held. */
    @Override
    public void onRowsChanged() {
        ViewGroup content = (ViewGroup) getContentView();
        content.removeAllViews();
        RowList rows = m_table.getModel().getRows();
        for (int i = 0; i < rows.size(); i++) {
            RelatedPositionRow row = (RelatedPositionRow) rows.getRow(i);
            TextView line = new TextView(content.getContext());
            line.setText(Logger.nullToEmpty(row.getDisplaySymbol()) + "  " + Logger.nullToEmpty(row.getRecord().getPosition()));
            content.addView(line);
        }
    }

    /** The section shows while its table has rows to show. */
    void refreshView() {
        boolean hasRows = m_table != null && m_table.getModel() != null && !m_table.getModel().getRows().isEmpty();
        getRootView().setVisibility(hasRows ? View.VISIBLE : View.GONE);
    }
}
