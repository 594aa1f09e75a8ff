package atws.shared.portfolio;

import account.AccountEvents;

import atws.activity.portfolio.PortfolioPresenter;
import atws.shared.activity.bridge.SharedActivityBridge;
import atws.shared.filter.BaseFilter;

import columns.ColumnSet;

import sorting.SortColumn;
import sorting.SortOrder;
import sorting.SortingDirection;
import portfolio.SortMethod;

/**
 * The portfolio screen's positions: those of the selected account, sorted as the user chose.
 */
public class PortfolioTableModel extends BaseFilter {

    public PortfolioTableModel(PortfolioPresenter presenter, ColumnSet columnSet, SortMethod sortingType, SortingDirection sortingDirection,
            boolean justUpdatePrices, int topSymbolPos, int topVisibleRow, Integer detailsInternalId, Integer selectedId,
            AccountEvents.Listener relay, SharedActivityBridge bridge) {
        super(presenter, columnSet, SortColumn.DEFAULT, sortingDirection == SortingDirection.DESCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING,
                true, topSymbolPos, topVisibleRow, detailsInternalId, selectedId, relay, bridge);
        if (sortingType != null) {
            setSortingType(sortingType);
        }
    }

    @Override
    protected void appendFilterQuery(StringBuilder query) {
        appendBaseFilter(query);
    }

    @Override
    protected Boolean getDefaultFilter() {
        return null;
    }
}
