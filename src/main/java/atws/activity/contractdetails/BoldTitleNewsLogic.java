package atws.activity.contractdetails;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import atws.shared.list.ListLogicProvider;
import atws.shared.list.ListTable;
import atws.shared.list.RowLogic;
import atws.shared.list.TitleProvider;
import atws.shared.marketdata.MarketDataHost;
import model.NewsItem;

/**
 * The row logic of the contract details' news and reports lists: the list's table is a BoldTitleAdapter over the
 * page's items, whose title is bold while the list has rows; a tapped item opens in the news details.
 */
class BoldTitleNewsLogic extends RowLogic {
    private final BoldTitleAdapter m_adapter;

    BoldTitleNewsLogic(ContractDetailsActivity activity, final ListTable table, final ListLogicProvider provider) {
        super(activity, table, provider);
        m_adapter = new BoldTitleAdapter(activity, provider.getSubscription(),
                provider instanceof TitleProvider ? (TitleProvider) provider : null);
        provider.getListLogic().setAdapter(m_adapter);
        ListView list = provider.getListView();
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MarketDataHost host = (MarketDataHost) provider;
                    host.openNews(new Intent().putExtra("atws.act.order.orderId", ((NewsItem) m_adapter.getItem(position)).getId())
                            .putExtra("atws.activity.conidExchange", host.getContractId().toString()));
                }
            });
        }
    }

    @Override
    public void onRowsChanged() {
        super.onRowsChanged();
        m_adapter.onSourceChanged();
    }
}
