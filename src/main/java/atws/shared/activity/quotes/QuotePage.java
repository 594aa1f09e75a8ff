/*
 * Holds one watchlist page: its name, its ordered quote entries, the column layout its table uses,
 * and view state such as scroll position and a saved Parcelable. A page is built either from a
 * stored PersistentQuotesPage or fresh from a name. A fresh page gets a new default layout or the
 * layout manager's layout under that name. Each change to the quote list made through this class,
 * and setActive(true), clears the dirty flag loaded from storage. Searches and removals match
 * quotes by contract id; the room check also compares the secondary key.
 */
package atws.shared.activity.quotes;

import android.os.Parcelable;

import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayoutManager;
import atws.shared.ui.table.DefaultColumnLayouts;
import atws.shared.ui.table.ItemMatcher;

import com.connection.data.Subscription;

import data.quotes.QuoteEntry;
import utils.Logger;

import java.util.Vector;

/**
 * A named page of watchlist quotes.
 */
public class QuotePage {
    /**
     * Row limit used by canAddQuote and as the initial capacity of a fresh page's list; addQuote
     * and insertQuote don't check it.
     */
    public static int MAX_ROWS = 100;
    private String name;
    private Vector<QuoteEntry> quotes;
    private Subscription subscription = null;
    private Parcelable savedState = null;
    private com.connection.util.ScrollPosition scrollPosition;
    private boolean active;
    private ColumnLayout tableModel;
    /**
     * Loaded from storage and afterwards only ever set to false here.
     */
    private boolean dirty;

    public QuotePage(PersistentQuotesPage persistentPage) {
        name = persistentPage.getName();
        // Copies the stored quotes into a new Vector, so adding or removing rows here doesn't
        // change the stored page's list.
        quotes = new Vector<QuoteEntry>(persistentPage.getQuotes());
        dirty = persistentPage.isDirty();
        setSavedState(persistentPage.getSavedState());
        // When no layout name was stored, the layout is looked up under the page's own name.
        String tableModelName = persistentPage.getTableModelName();
        if (Logger.isEmpty((CharSequence) tableModelName))
            tableModelName = name;
        tableModel = ColumnLayoutManager.getInstance().getLayout("WATCHLIST", tableModelName);
    }

    public QuotePage(String pageName, boolean active, boolean defaultTableModel) {
        name = pageName;
        quotes = new Vector<QuoteEntry>(MAX_ROWS);
        this.active = active;
        ColumnLayoutManager tableModelManager = ColumnLayoutManager.getInstance();
        // With defaultTableModel true a fresh default WATCHLIST layout named after the page is
        // created; with false the layout manager's layout under that name is used.
        tableModel = defaultTableModel ? DefaultColumnLayouts.forTable("WATCHLIST").create(pageName) : tableModelManager.getLayout("WATCHLIST", pageName);
    }

    /**
     * Creates a quote page with the default table model.
     */
    public QuotePage(String pageName, boolean active) {
        this(pageName, active, true);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the field itself, so changes callers make to it directly don't clear the dirty flag.
     */
    public Vector<QuoteEntry> getQuotes() {
        return quotes;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDirtyFlag() {
        return dirty;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public Parcelable getSavedState() {
        return savedState;
    }

    public ColumnLayout getTableModel() {
        return tableModel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
        // Activating a page clears its dirty flag; deactivating leaves the flag as it is.
        if (active) {
            resetDirty();
        }
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setSavedState(Parcelable savedState) {
        this.savedState = savedState;
    }

    /** Where the page's table was scrolled to when it was left; null before. */
    public com.connection.util.ScrollPosition getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(com.connection.util.ScrollPosition scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public void setTableModel(ColumnLayout tableModel) {
        this.tableModel = tableModel;
    }

    public void insertQuote(QuoteEntry ct, int index) {
        // An index outside 0..size is logged and the quote appended instead: index 7 on a 5-row
        // page puts it at index 5. An index equal to size is a normal append.
        if (index > quotes.size() || index < 0) {
            quotes.add(ct);
            Logger.error(String.format("QuotePage: error during added row's index=%s calculation, list size=%s", index, quotes.size()));
        } else {
            quotes.add(index, ct);
        }
        resetDirty();
    }

    public void addQuote(QuoteEntry ct) {
        quotes.add(ct);
        resetDirty();
    }

    public void clearQuotes() {
        quotes.clear();
        resetDirty();
    }

    public boolean removeQuote(final QuoteEntry ct) {
        // Only the first row with the same contract id is removed; secondary keys are not compared
        // here.
        int index = findIndex(new ItemMatcher<QuoteEntry>() {
            @Override
            public boolean matches(QuoteEntry contractDetails) {
                return Logger.isEqual(contractDetails.getContractId(), ct.getContractId());
            }
        });
        if (index != -1) {
            quotes.remove(index);
            resetDirty();
            return true;
        }

        return false;
    }

    public int findIndex(ItemMatcher<QuoteEntry> predicate) {
        // Linear scan that returns the first index the predicate accepts, or -1 if none does.
        for (int i = 0; i < quotes.size(); i++) {
            if (predicate.matches(quotes.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true if the page still has room or already holds the quote.
     */
    public boolean canAddQuote(QuoteEntry ct) {
        // Below MAX_ROWS any quote fits. At the limit, only a quote whose contract id and
        // secondary key both match an existing entry is accepted, so a new contract on a 100-row
        // page gets false.
        if (quotes.size() < QuotePage.MAX_ROWS) {
            return true;
        }

        for (QuoteEntry existingCt : quotes) {
            if (Logger.isEqual(ct.getContractId(), existingCt.getContractId()) && Logger.isEqual(ct.getSecondaryKey(), existingCt.getSecondaryKey())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "QuotePage [name=" + name + "]";
    }

    private void resetDirty() {
        dirty = false;
    }
}
