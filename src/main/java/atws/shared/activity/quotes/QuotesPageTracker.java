/*
 * Keeps the ordered list of watchlist pages and tracks which one is current, loading them from and
 * saving them to the ConfigStore. The constructor loads the stored pages and adds one empty page
 * if none were stored. It then restores the saved current index, clamped to the list. Pages can be
 * added up to MAX_PAGES: addPage makes the new page current, while addUntitledPage and
 * addNamedPage keep the previous current index. saveState writes all pages and the current index
 * back, and reload rebuilds the list from the store.
 */
package atws.shared.activity.quotes;

import atws.shared.R;
import atws.shared.activity.config.ConfigProvider;
import atws.shared.resources.StringResources;
import atws.shared.persistent.ConfigStore;
import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.ui.table.ColumnLayoutManager;
import atws.shared.ui.table.ItemMatcher;

import data.quotes.QuoteEntry;
import utils.Logger;

import java.util.ArrayList;
import java.util.Vector;

public class QuotesPageTracker {
    /**
     * Page limit checked by addPage, canAddPage, selectPage and indexOfQuote.
     */
    public static int MAX_PAGES = 50;

    protected ArrayList<QuotePage> pages;
    /**
     * Position of the current page in pages; getCurrentPage needs it to point at an existing page.
     */
    private int currentIndex;
    private final ConfigStore store;

    public QuotesPageTracker() {
        pages = new ArrayList<QuotePage>();
        currentIndex = 0;
        store = ConfigProvider.getConfig();
        // Pages are loaded before restoreIndex so the stored index can be clamped to the loaded
        // count.
        loadPages();
        if (pages.isEmpty()) {
            //by default, initially at least one page should be in the working comfiguration
            addPage(null);
        }

        restoreIndex();
    }

    public ArrayList<QuotePage> getPages() {
        return pages;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPageCount() {
        return pages.size();
    }

    public QuotePage getCurrentPage() {
        // Throws if pages is empty; the constructor, reset and reload each leave at least one
        // page.
        return pages.get(currentIndex);
    }

    public QuotePage getPage(int idx) {
        // Returns null past the end; idx must not be negative.
        return idx < getPageCount() ? pages.get(idx) : null;
    }

    public QuotePage getLastPage() {
        return pages.get(getPageCount() - 1);
    }

    public boolean hasNext() {
        return getCurrentIndex() < getPageCount() - 1;
    }

    public boolean hasPrevious() {
        return getCurrentIndex() > 0;
    }

    public boolean isSaveEnabled() {
        // Always true here; saveState writes nothing when a subclass returns false.
        return true;
    }

    protected ConfigStore getStore() {
        return store;
    }

    public static String quotesPagePrefix() {
        return StringResources.getString(R.string.QUOTES) + " - ";
    }

    public static String getPageTitle(int pageNumber) {
        // Page 1 or lower gets the plain QUOTES text; higher numbers get the prefix plus the
        // number, so 3 gives the prefix followed by 3.
        if (pageNumber > 1)
            return quotesPagePrefix() + pageNumber;
        else
            return StringResources.getString(R.string.QUOTES);
    }

    private void restoreIndex() {
        // Clamps the stored index to 0..size-1: a stored 7 with 3 pages gives 2, and with no pages
        // the result is 0.
        currentIndex = Math.max(0, Math.min(pages.size() - 1, getStore().getCurrentQuotesPage()));
    }

    public boolean addPage(String title) {

        // A new page becomes current. An empty title leaves the page unnamed unless the caller
        // renames the page.
        if (pages.size() < MAX_PAGES) {
            // A null or empty title becomes ""; the new page is inactive and uses the default
            // layout.
            if (Logger.isEmpty(title))
                title = "";
            pages.add(new QuotePage(title, false));
            currentIndex = pages.size() - 1;
            return true;
        }

        return false;
    }

    public boolean removePage(int idx) {
        // The current page can't be removed. Removing a page before it shifts the index down so
        // the same page stays current: with current 3, removing 1 makes current 2.
        if (currentIndex != idx) {
            pages.remove(idx);
            if (idx < currentIndex) {
                currentIndex--;
            }
            return true;
        }

        return false;
    }

    public int indexOfQuote(QuoteEntry ct) {
        int i;
        // Searches from the current page onward, never before it, for a page that has room or
        // already holds the quote.
        for (i = currentIndex; i < pages.size(); i++) {
            if (pages.get(i).canAddQuote(ct)) {
                return i;
            }
        }

        // When no page fits, the loop ends at the page count: -1 means a new page could still be
        // added, and -2 means MAX_PAGES is reached.
        return i < MAX_PAGES ? -1 : -2;
    }

    public String pageTitle(QuotePage page) {
        int i = pages.indexOf(page);
        // A named page shows its name. An unnamed page shows the QUOTES text at index 0, otherwise
        // the prefix plus its zero-based index, so an unnamed page at index 2 gets the prefix and
        // 2.
        return Logger.isNotEmpty((CharSequence) page.getName()) ?
                page.getName() :
                i == 0 ?
                        StringResources.getString(R.string.QUOTES) :
                        quotesPagePrefix() + String.valueOf(i);
    }

    public final void saveState() {
        if (isSaveEnabled()) {
            ConfigStore store = getStore();

            // Converts a copy of the list, then stores the current index beside it for
            // restoreIndex on the next load.
            store.setQuotesPages(QuotesPageTracker.toStorable(new ArrayList<QuotePage>(pages)), null);
            store.setCurrentQuotesPage(currentIndex);
        }
    }

    protected void loadPages() {
        for (PersistentQuotesPage persistentPage : getStore().getQuotesPages()) {
            pages.add(new QuotePage(persistentPage));
        }
    }

    public QuotePage selectPage(int pageIndex) {
        // Accepts 0..size, and size only while below MAX_PAGES.
        if (pageIndex >= MAX_PAGES || pageIndex < 0 || pageIndex > pages.size()) {
            throw new IllegalArgumentException("QuotesPageTracker: attempt to set illegal pageIndex=" + pageIndex + "; pageCount=" + pages.size());
        }

        if (pageIndex == pages.size()) {
            // Selecting one past the end appends an empty, inactive page with the layout manager's
            // layout for an empty name.
            pages.add(new QuotePage("", false, false));
        }

        currentIndex = pageIndex;
        return pages.get(currentIndex);
    }

    public boolean addUntitledPage() {
        int prevIndex = currentIndex;
        // addPage makes the new page current; the previous index is put back after naming, so the
        // current page doesn't change.
        if (addPage(null)) {
            QuotePage page = getLastPage();
            // Runs after the page is added, so the page count includes it.
            String untitledName = generatePageName();
            page.setName(untitledName);
            page.setTableModel(ColumnLayoutManager.getInstance().getLayout("WATCHLIST", untitledName));
            currentIndex = prevIndex;
            return true;
        }
        return false;
    }

    /**
     * Adds a page with the specified name and keeps the current page index.
     * If MAX_PAGES is reached the method returns "false" and no page is added.
     */
    public boolean addNamedPage(String pageName) {
        int prevIndex = currentIndex;
        if (addPage(pageName)) {
            QuotePage page = getLastPage();
            page.setName(pageName);
            page.setTableModel(ColumnLayoutManager.getInstance().getLayout("WATCHLIST", pageName));
            currentIndex = prevIndex;
            return true;
        }
        return false;
    }

    /**
     * Starts from the title for the current page count and appends " (1)", " (2)" and so on until
     * no page has that name. With 3 pages, one of them already named the count-3 title, the result
     * is that title plus " (1)".
     */
    public String generatePageName() {
        String defaultName = getPageTitle(getPageCount());
        String pageName = defaultName;
        int counter = 1;
        while (hasPageNamed(pageName)) {
            pageName = defaultName + " (" + counter + ")";
            ++counter;
        }

        return pageName;
    }

    public int countQuotes() {
        int result = 0;
        for (QuotePage page : pages) {
            result += page.getQuotes().size();
        }

        return result;
    }

    private boolean hasPageNamed(String name) {
        for (QuotePage page : pages) {
            if (Logger.isEqual(page.getName(), name)) {
                return true;
            }
        }

        return false;
    }

    public void reset() {
        pages.clear();
        // Leaves exactly one empty page, which addPage makes current at index 0.
        addPage(null);
    }

    public int indexOfPageNamed(String name) {
        for (int i = 0; i < pages.size(); i++) {
            // Exact, case-sensitive match through String.equals.
            if (pages.get(i).getName().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    public static void addQuote(QuotePage page, QuoteEntry ct) {
        page.addQuote(ct);
    }

    public static boolean containsQuote(QuotePage page, QuoteEntry ct) {
        return findQuoteIndex(page, ct) != -1;
    }

    public static int findQuoteIndex(QuotePage page, final QuoteEntry ct) {
        return page.findIndex(new ItemMatcher<QuoteEntry>() {
            @Override
            public boolean matches(QuoteEntry contractDetails) {
                return Logger.isEqual(contractDetails.getContractId(), ct.getContractId());
            }
        });
    }

    /**
     * The name untitled watchlist pages start with.
     */
    public static String getTitle() {
        return StringResources.getString(R.string.QUOTES);
    }

    public static void renamePage(QuotePage page, String name) {
        renameAndActivate(page, name);
    }

    /**
     * Whether the user may add a page: not past the most pages a user keeps.
     */
    public boolean canAddPage() {
        return pages.size() < MAX_PAGES;
    }

    public static void renameAndActivate(QuotePage page, String name) {
        page.setName(name);
        // Setting the page active also clears its dirty flag.
        page.setActive(true);
    }

    public static boolean removeQuote(QuotePage page, QuoteEntry ct) {
        return page.removeQuote(ct);
    }

    private static Vector<PersistentQuotesPage> toStorable(ArrayList<QuotePage> pages) {
        Vector<PersistentQuotesPage> persistentPages = new Vector<PersistentQuotesPage>();

        // Every page is stored, including pages with no quotes.
        for (QuotePage page : pages) {
            if (page.getQuotes().isEmpty()) {
            }
            persistentPages.add(new PersistentQuotesPage(page));
        }

        return persistentPages;
    }

    public boolean isNameUnique(String newName) {
        // The current page is skipped, so keeping its own name counts as unique; names are
        // compared with Logger.isEqual.
        QuotePage current = getCurrentPage();

        for (QuotePage quotePage : pages) {
            if (current != quotePage && Logger.isEqual(newName, quotePage.getName())) {
                return false;
            }
        }

        return true;
    }

    public boolean isNameFree(String newName) {
        // Unlike isNameUnique, this compares case-insensitively and checks every page, the current
        // one included.
        for (QuotePage quotePage : pages) {
            if (Logger.equalsIgnoreCase(newName, quotePage.getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reloads the pages from the store.
     * If useFirst is set to true the first page becomes current and, when the last page has quotes,
     * an additional untitled page is added.
     */
    public void reload(boolean useFirst) {
        // Pages in memory are dropped, not saved, before reloading.
        pages.clear();
        loadPages();

        if (pages.isEmpty()) {
            // addUntitledPage puts back the old index, which the branch below then replaces.
            addUntitledPage();
        }

        if (useFirst) {
            currentIndex = 0;
            if (getLastPage().getQuotes().size() > 0) {
                addUntitledPage();
            }
        } else {
            restoreIndex();
        }
    }
}
