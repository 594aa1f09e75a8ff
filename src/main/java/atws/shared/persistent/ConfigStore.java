package atws.shared.persistent;

import java.util.Vector;

import contract.ContractId;
import data.contract.ContractDetails;
import data.quotes.QuoteEntry;

/**
 * The watchlist configuration as the quote screens keep it: the pages and the current page's index. The logged in
 * user's storage holds it, else the app-wide one (which keeps the pages of the time before per-user settings).
 */
public interface ConfigStore extends UserSettings {
    Vector<PersistentQuotesPage> getQuotesPages();

    /**
     * Saves the pages; the callback, when given, runs once they are written.
     */
    void setQuotesPages(Vector<PersistentQuotesPage> pages, Runnable callback);

    int getCurrentQuotesPage();

    /**
     * The watchlist pages and the current one, under the names the watchlist dialogs use.
     */
    default Vector<PersistentQuotesPage> getPages() {
        return getQuotesPages();
    }

    default void setCurrentPage(int index) {
        setCurrentQuotesPage(index);
    }

    void setCurrentQuotesPage(int index);

    /**
     * The watchlist entry of a contract by its ConidEx (a combo leg's row).
     */
    default QuoteEntry getRecord(String conidEx) {
        return new ContractDetails(new ContractId(conidEx));
    }

    Vector<PersistentQuotesPage> getQuotePages();

    void saveQuotePages2(Vector<PersistentQuotesPage> items, Runnable callback);

    boolean isInitialized();

    boolean isInitializedFromCloud();

    void markInitialized();

    /**
     * Writes what was stored to disk now.
     */
    void save();

    /**
     * Forgets what is kept in memory; the stored settings stay.
     */
    void clearState();
}
