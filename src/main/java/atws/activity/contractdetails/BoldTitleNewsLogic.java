package atws.activity.contractdetails;

import android.widget.ListView;

import atws.shared.list.ListLogicProvider;
import atws.shared.list.ListTable;
import atws.shared.list.RowLogic;
import atws.shared.list.TitleProvider;

/**
 * The row logic of the contract details' news and reports lists: the list shows its rows through a BoldTitleAdapter,
 * whose title is bold while the list has rows.
 */
class BoldTitleNewsLogic extends RowLogic {
    private final BoldTitleAdapter m_adapter;

    BoldTitleNewsLogic(ContractDetailsActivity activity, final ListTable table, ListLogicProvider provider) {
        super(activity, table, provider);
        m_adapter = new BoldTitleAdapter(activity, new atws.shared.list.RowSource() {
            @Override
            public java.util.List<?> getRows() {
                return table.getRows();
            }
        }, provider instanceof TitleProvider ? (TitleProvider) provider : null);
        ListView list = provider.getListView();
        if (list != null) {
            list.setAdapter(m_adapter);
        }
    }

    @Override
    public void onRowsChanged() {
        super.onRowsChanged();
        m_adapter.onSourceChanged();
    }
}
