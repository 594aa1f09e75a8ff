package atws.shared.marketdata;

import android.content.Intent;
import android.view.View;

import atws.shared.chart.XScroll;
import atws.shared.list.ListLogicProvider;
import atws.shared.list.TitleProvider;
import contract.ContractId;

/**
 * A panel of a contract's screen that shows a list of the contract (its news, its reports): its list and logic, its
 * container and title, the screen's scroll view and dialogs, and where a tapped item opens.
 */
public interface MarketDataHost extends ListLogicProvider, TitleProvider {
    MarketDataSource getMarketDataSource();

    void showDialog(int id);

    /** The list's header shows the count of its rows. */
    void updateHeader(View header, int rowsCount);

    ContractId getContractId();

    XScroll getXScroll();

    /** Opens a tapped news item (the intent carries it). */
    void openNews(Intent intent);

    /** The view that holds the panel. */
    View getContainer();

    /** The screen's scroll view moved to scrollY. */
    void onScrolled(int scrollY);
}
