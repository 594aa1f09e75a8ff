package atws.activity.contractdetails2;

import android.view.View;
import android.view.ViewGroup;

import atws.app.R;
import atws.shared.persistent.PersistentPageType;

/**
 * The related positions section of the contract details screen: its table (made when the section is first opened),
 * shown while it has rows.
 */
class RelatedPositionsView extends ContractDetailsBaseView {
    private RelatedPositionsTable m_table;

    RelatedPositionsView(ViewGroup parent, ContractDetailsHost host, Object contract) {
        super(PersistentPageType.RELATED_POS.getKey(), parent, host, contract, R.layout.contract_details_section_related_positions, R.string.RELATED_POSITIONS);
    }

    @Override
    protected void initViews() {
        m_table = new RelatedPositionsTable(null, this, null, 0);
    }

    RelatedPositionsTable getTable() {
        return m_table;
    }

    /** The section shows while its table has rows to show. */
    void refreshView() {
        boolean hasRows = m_table != null && m_table.getModel() != null && !m_table.getModel().getRows().isEmpty();
        getRootView().setVisibility(hasRows ? View.VISIBLE : View.GONE);
    }
}
