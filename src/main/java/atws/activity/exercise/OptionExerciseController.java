/*
 * Presents option-exercise positions. The constructor installs an ExerciseFilter as the model,
 * using columns merged from a fixed default set and the option-exercise header layout, and each
 * position item becomes an OptionExerciseRow. refresh rebuilds that column set, and only when it
 * differs from the filter's current set does it store the new set and run the base refresh.
 */
package atws.activity.exercise;

import atws.activity.portfolio.PortfolioPresenter;
import atws.shared.filter.BaseFilter;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.TableLayouts;

import columns.ColumnIds;
import columns.ColumnSet;

import data.portfolio.row.PortfolioRow;

import positions.PositionItem;

import sorting.SortColumn;
import sorting.SortOrder;

class OptionExerciseController extends PortfolioPresenter {

    private final static ColumnSet DEFAULT_COLUMNS = new ColumnSet(ColumnIds.POSITION, ColumnIds.EXPIRY, ColumnIds.LAST, ColumnIds.CHANGE,
            ColumnIds.CHANGE_PERCENT, ColumnIds.BID, ColumnIds.ASK, ColumnIds.UNDERLYING, ColumnIds.MARKET_VALUE, ColumnIds.EXERCISE);

    public static ColumnLayout getHeaderConfig() {
        return TableLayouts.optionExercise();
    }

    OptionExerciseController(OptionExerciseAdapter adapter, SortColumn sortColumn, SortOrder sortOrder, boolean sortClicked, int rowToScrollTo, int offsetFromTop, Integer scrolledReqId, Integer visibleDialogReqId) {
        super(adapter);
        setModel(new ExerciseFilter(this, createColumnConfig(), sortColumn, sortOrder, sortClicked, rowToScrollTo, offsetFromTop, scrolledReqId, visibleDialogReqId));
    }

    private static ColumnSet createColumnConfig() {
        ColumnSet tuner = new ColumnSet(DEFAULT_COLUMNS);
        // The header layout's column ids are added on top of the defaults, so the filter carries
        // both.
        tuner.addColumns(getHeaderConfig().getColumnIds());
        return tuner;
    }

    @Override
    public PortfolioRow createRow(PositionItem position) {
        return new OptionExerciseRow(position);
    }

    @Override
    public void refresh() {
        ColumnSet tuner = createColumnConfig();
        BaseFilter filter = getModel();
        // With an unchanged column set, refresh does nothing, so repeated refreshData calls from
        // the adapter do not reach the base refresh.
        if (ColumnIds.isDifferent(filter.getColumnSet(), tuner)) {
            filter.setColumnSet(tuner);
            super.refresh();
        }
    }
}
