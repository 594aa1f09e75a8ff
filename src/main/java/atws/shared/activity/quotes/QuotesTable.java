/*
 * Base table adapter that shows one QuotePage as rows: one QuotesTableRow per quote entry, plus a
 * shared placeholder row at the end. loadPage rebuilds the rows from the page and refreshes the
 * table. Lookups by contract id skip the placeholder, and lookups by record match it only by
 * identity. Listeners set here reach only rows that already exist; loadPage gives new rows the
 * listener passed to the constructor. Static render profilers and a counter collect timing stats,
 * and resetStats zeroes them.
 */
package atws.shared.activity.quotes;

import atws.activity.base.ActivityFragment;
import atws.shared.R;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ItemMatcher;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableHost;

import contract.ContractId;
import data.quotes.QuoteEntry;
import account2.ContractRecord;
import utils.Logger;

import java.util.List;

public abstract class QuotesTable extends BaseTableAdapter<QuotesTableRow> implements QuotePageHost {
    /** Render counters of the quotes tables, for the render timings log. */
    public static final atws.shared.ui.component.RenderProfiler notifyChange = new atws.shared.ui.component.RenderProfiler();
    public static final atws.shared.ui.component.RenderProfiler notifyChangeUi = new atws.shared.ui.component.RenderProfiler();
    public static int invisibleRowUpdate;

    public static void resetStats() {
        notifyChange.reset();
        notifyChangeUi.reset();
        invisibleRowUpdate = 0;
    }

    protected final QuotePage watchlistPage;
    private final RowListener rowListener;
    protected boolean loaded;

    /**
     * One placeholder instance per table, added again after each loadPage clears the rows.
     */
    private final PlaceholderRow placeholderRow = new PlaceholderRow();

    public QuotesTable(ActivityFragment context, QuotePage watchlistPage, RowListener rowListener, int rowLayoutId, int headerLayoutId, int autofitColumnId, ColumnLayout columnLayout) {
        super(new TableHost.FragmentHost(context), rowLayoutId, headerLayoutId, autofitColumnId, columnLayout);

        this.watchlistPage = watchlistPage;
        this.rowListener = rowListener;
    }

    /**
     * What the page's layout manager asks of the table: whether its first column stays while the others scroll.
     */
    public atws.shared.ui.table.support.TableHelper<QuotesTableRow> getModel() {
        return getRowAdapter();
    }

    @Override
    public QuotePage getPage() {
        return this.watchlistPage;
    }

    protected abstract void onLoadingChanged(final boolean z);

    public void markLoaded() {
        loaded = true;
    }

    @Override
    protected int getRowLayoutId() {
        return R.id.row_scrollable;
    }

    public void setRowListener(RowListener rowListener) {
        // Only rows now in the list get the listener; the constructor's listener field is
        // unchanged, so rows later built by loadPage use that one.
        for (QuotesTableRow row : getRows()) {
            row.setListener(rowListener);
        }
    }

    /**
     * The rows' listener under the watchlist's name (its quotes' market data availability).
     */
    public void setQuoteListener(RowListener listener) {
        setRowListener(listener);
    }

    public void clearRowListeners() {
        for (QuotesTableRow row : getRows()) {
            row.clearListener();
        }
    }

    public QuotesTableRow findRowByRecord(ContractRecord record) {
        for (QuotesTableRow row : getRows()) {
            // Matches by identity, not equals, so only the same record object the row holds is
            // found.
            if (row.getBaseRecord() == record) {
                return row;
            }
        }

        return null;
    }

    public int countNonEmptyRows() {
        int size = 0;
        for (QuotesTableRow row : getRows()) {
            if (!row.isPlaceholder()) {
                ++size;
            }
        }

        return size;
    }

    public void loadPage(QuotePage page) {
        final List<QuotesTableRow> rows = getRows();
        // Clearing also drops the old placeholder, so after loading the list ends with exactly
        // one.
        rows.clear();

        for (QuoteEntry contractDetail : page.getQuotes()) {
            final QuotesTableRow row = new QuotesTableRow(contractDetail);
            row.setListener(rowListener);

            rows.add(row);
        }

        addPlaceholderRow();

        refreshTable();
    }

    public int indexOfQuote(final QuoteEntry ct) {
        // Delegates to the ContractId overload.
        return indexOfContract(ct.getContractId());
    }

    /**
     * The row of a page's contract, as the watchlist names it.
     */
    public int indexOfContract(final QuoteEntry entry) {
        // Goes through indexOfQuote, which calls the ContractId overload, so both QuoteEntry forms
        // give the same result.
        return indexOfQuote(entry);
    }

    public int indexOfContract(final ContractId contractId) {
        return findIndex(new ItemMatcher<QuotesTableRow>() {
            @Override
            public boolean matches(QuotesTableRow row) {
                // The placeholder has no entry, so it is skipped before getEntry is used.
                if (row.isPlaceholder()) {
                    return false;
                } else {
                    QuoteEntry rowContract = row.getEntry();
                    return Logger.isEqual(contractId, rowContract.getContractId());
                }
            }
        });
    }

    protected void addPlaceholderRow() {
        getRows().add(placeholderRow);
    }
}
