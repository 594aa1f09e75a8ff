package atws.shared.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import atws.shared.chart.XScroll;
import contract.ContractId;

/**
 * The news list screen, as its table helper uses it.
 */
public interface ListActivityHost {
    ListView getListView();

    ContractId getContractId();

    XScroll getScroll();

    TableHelper getTableHelper();

    DetailsSource getSubscription();

    Activity getActivity();

    void onProgressChanged(int progress);

    void onItemSelected(View view, int conId);

    void openDetails(Intent intent);

    View getRootView();

    TextView getNewsLabel();
}
