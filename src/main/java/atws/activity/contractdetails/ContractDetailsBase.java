/*
 * Shared base for contract details sections that act as a market data host. Subclasses supply the
 * list view, data source and list logic through the protected setters. Dialogs, the contract id,
 * horizontal scroll and the activity itself come from the owning ContractDetailsActivity. News
 * opened from a section goes to the news details screen and carries along the activity's tab
 * counter.
 */
package atws.activity.contractdetails;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import atws.activity.news.NewsDetailsActivity;
import atws.shared.chart.XScroll;
import atws.shared.list.ListLogic;

public abstract class ContractDetailsBase implements atws.shared.marketdata.MarketDataHost {
    private ListView listView;
    private atws.shared.marketdata.MarketDataSource dataSource;
    private ContractDetailsActivity activity;
    private ListLogic listLogic;

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public atws.shared.marketdata.MarketDataSource getMarketDataSource() {
        return dataSource;
    }

    @Override
    public void showDialog(int id) {
        activity.showDialog(id);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void updateHeader(View header, int rowsCount) {
    }

    @Override
    public contract.ContractId getContractId() {
        // The contract model is read from the activity's subscription on every call, so it follows
        // whatever subscription is current.
        return activity.getSubscription().getContractModel();
    }

    @Override
    public XScroll getXScroll() {
        return activity.getXScroll();
    }

    public ListLogic getListLogic() {
        return listLogic;
    }

    protected void setListLogic(ListLogic logic) {
        listLogic = logic;
    }

    protected void setListView(ListView list) {
        listView = list;
    }

    protected void setMarketDataSource(atws.shared.marketdata.MarketDataSource ds) {
        dataSource = ds;
    }

    //
    // Ctor
    //

    ContractDetailsBase(ContractDetailsActivity a) {
        activity = a;
    }

    @Override
    public void openNews(Intent intent) {
        intent.setClass(activity, NewsDetailsActivity.class);
        intent.putExtra("atws.news.close.on.same.contract.click", true);
        // -1 is the default when the launching intent has no counter. Only a real counter is
        // forwarded, as the delegate extra; a stored value of -1 is treated the same as none.
        int tabDelegate = activity.getIntent().getIntExtra("atws.intent.counter", -1);
        if (tabDelegate != -1) {
            intent.putExtra("atws.intent.counter.delegate", tabDelegate);
        }
        activity.startActivity(intent);
    }
}
