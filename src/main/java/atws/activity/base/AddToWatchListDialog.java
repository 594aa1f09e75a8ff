/*
 * Lets the user tick watchlist pages in a multi-choice list and appends a given set of contracts
 * to each ticked page. The constructor fills the list once with the persisted page names, sorted
 * ignoring case. Each tap enables Add and takes a snapshot of the checked positions. Add maps each
 * checked name back to its stored page, appends the contracts that page does not already hold if
 * it has room, and reports the outcome through showMessageWithPage, onWatchlistAdded or onError,
 * which all end in the subclass's showMessage. setContracts or setSelectedPages must supply a list
 * before Add is pressed, because the add step reads it.
 */
package atws.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import utils.Logger;

import atws.activity.navmenu.NavMenuBlankActivity;
import atws.activity.quotes.QuotesActivity;
import atws.activity.quotes.QuotesPresenter;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityCallback;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.app.BaseDialog;
import atws.shared.resources.StringResources;
import atws.shared.persistent.ConfigStore;
import atws.shared.persistent.PersistentQuotesPage;

import data.contract.ContractDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog which allows to pick watchlist pages to add the selected contracts to
 */
public abstract class AddToWatchListDialog extends BaseDialog {
    protected final Activity activity;
    private final ListView pagesList;
    /**
     * Holds the contracts to add, not pages; it is set by setContracts or setSelectedPages, and
     * addPagesToPage reads its size and items, so it must be non-null before Add runs.
     */
    private List<ContractDetails> selectedPages;
    /**
     * A snapshot of the list's checked positions, taken again on every tap and after a state
     * restore; Add reads this snapshot instead of querying the list.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();
    /**
     * A reused buffer of the page names read from the checked rows; it is cleared at the start of
     * every Add.
     */
    private final ArrayList<String> selectedSymbols = new ArrayList<String>();

    /**
     * Shows the message for the given conid and page index
     */
    protected void showMessageWithPage(String message, String conid, int pageIndex) {
        List<PersistentQuotesPage> pages = getConfigStore().getPages();
        // A valid index (for example 0 when the first stored page took contracts) reports that
        // page's name, its index as text and its current row count; -1, which means no page
        // accepted anything, falls back to the plain message.
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            onWatchlistAdded(pages.get(pageIndex).getName(), String.valueOf(pageIndex), pages.get(pageIndex).getContracts().size());
        } else {
            showMessage(message);
        }
    }

    /**
     * The contracts went into a watchlist: its name, its id (the page's index) and its row count.
     */
    protected void onWatchlistAdded(String watchListName, String watchListID, int size) {
        showMessage(watchListName);
    }

    /**
     * No chosen watchlist took the contracts.
     */
    protected void onError(String errMsg) {
        showMessage(errMsg);
    }

    /**
     * Subclasses decide how text reaches the user; the default onWatchlistAdded and onError both
     * end up here.
     */
    protected abstract void showMessage(String str);

    /**
     * Every lookup in this class goes through this store, so page indexes always follow the order
     * of its getPages list.
     */
    protected static ConfigStore getConfigStore() {
        return WatchlistConfig.getPersistentConfig();
    }

    public AddToWatchListDialog(Activity activity) {
        super(activity);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.pages_dlg, null);
        pagesList = (ListView) dialogView.findViewById(R.id.pages_list);
        // Add stays enabled only while at least one row is checked. Refreshing the snapshot here
        // keeps checkedPositions in step with what the user sees.
        pagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getButton(BUTTON_POSITIVE).setEnabled(pagesList.getCheckedItemCount() > 0);
                checkedPositions = pagesList.getCheckedItemPositions();
            }
        });
        // Multiple choice lets the contracts go into several pages in one Add.
        pagesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        this.activity = activity;
        setTitle(StringResources.getString(R.string.ADD_TO_WATCH_LIST));
        setButton(BUTTON_POSITIVE, StringResources.getString(R.string.ADD), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();

                // add symbols into watchlist
                ListAdapter la = pagesList.getAdapter();
                selectedSymbols.clear();
                // A SparseBooleanArray can keep rows that were unchecked, with the value false.
                // For example, ticking row 2 and then unticking it leaves key 2 mapped to false,
                // so only true entries count.
                for (int i = 0; i < checkedPositions.size(); i++) {
                    int position = checkedPositions.keyAt(i);
                    if (checkedPositions.valueAt(i)) {
                        selectedSymbols.add((String) la.getItem(position));
                    }
                }
                ArrayList<PersistentQuotesPage> selectedPages = new ArrayList<PersistentQuotesPage>();
                for (String quoteName : selectedSymbols) {
                    // Names come from the same store's pages. The first page whose name matches
                    // ignoring case is chosen.
                    selectedPages.add(findPageByName(quoteName));
                }
                addToWatchlist(selectedPages);
                // Clearing the checks and disabling Add resets the dialog, so the next time it
                // opens nothing is preselected.
                pagesList.clearChoices();
                getButton(BUTTON_POSITIVE).setEnabled(false);
            }
        });

        // Cancel performs the same reset as Add but adds nothing.
        setButton(BUTTON_NEGATIVE, StringResources.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
                pagesList.clearChoices();
                getButton(BUTTON_POSITIVE).setEnabled(false);
            }
        });

        // The list is built only here, so pages created later do not appear unless
        // populateSymbolList runs again.
        populateSymbolList();
        setView(dialogView);
    }

    /**
     * Add is re-evaluated from the list's currently checked pages.
     */
    public void setContracts(List<ContractDetails> contracts) {
        setSelectedPages(contracts);
    }

    public void setSelectedPages(List<ContractDetails> newSelectedPages) {
        selectedPages = newSelectedPages;
        // The contracts change, but the checked pages stay; Add is re-enabled only if some pages
        // are still ticked.
        getButton(BUTTON_POSITIVE).setEnabled(pagesList.getCheckedItemCount() > 0);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the ListView may have re-checked rows, so the snapshot and the Add
        // button are brought back in line with it.
        checkedPositions = pagesList.getCheckedItemPositions();
        getButton(BUTTON_POSITIVE).setEnabled(pagesList.getCheckedItemCount() > 0);
    }

    protected void populateSymbolList() {
        List<QuotePage> list = getWatchlistItems();
        // With no stored pages no adapter is set. The list stays empty and Add can never be
        // enabled.
        if (list.size() != 0) {
            List<String> entries = new ArrayList<String>();
            for (QuotePage quotePage : getWatchlistItems()) {
                entries.add(quotePage.getName());
            }
            // Sorting ignores case, so "tech", "Bonds", "alpha" becomes "alpha", "Bonds", "tech".
            Collections.sort(entries, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_list_item_multiple_choice, entries);
            pagesList.setAdapter(adapter);
        }
    }

    /**
     * Counts the pages that accepted at least one contract and remembers the store index of the
     * first such page for the success message.
     */
    private void addToWatchlist(ArrayList<PersistentQuotesPage> pages) {
        int count = 0;
        int confirmedPage = -1;
        for (PersistentQuotesPage page : pages) {
            int currConfirmedPage = addPagesToPage(page);
            if (currConfirmedPage != -1) {
                count++;
                // Only the first accepting page's index is kept; later ones still raise the count.
                confirmedPage = (confirmedPage == -1) ? currConfirmedPage : confirmedPage;
            }
        }

        // The quotes screen is asked to refresh only if some page actually changed and that screen
        // currently exists.
        if (count != 0) {
            QuotesPresenter ui = SubscriptionManager.getQuotesActivity();
            if (ui != null) {
                ui.setRefreshing(true);
            }
        }

        // Formats the number of accepting pages against the number chosen, for example 2 of 3 when
        // one page was full or already held every contract.
        final String message = String.format(StringResources.getString(R.string.ADDED_TO_COUNT_WATCHLIST), count, pages.size());
        if (count > 0) {
            // The conid of the first contract, or null when there are none.
            String conid = selectedPages == null || selectedPages.isEmpty() ? null : String.valueOf(selectedPages.get(0).getConid());
            showMessageWithPage(message, conid, confirmedPage);
        } else {
            onError(message);
        }
    }

    /**
     * Wraps each stored page in a new QuotePage, keeping the store's order; both the list builder
     * and its caller rely on that order.
     */
    public List<QuotePage> getWatchlistItems() {
        List<QuotePage> list = new ArrayList<>();
        for (PersistentQuotesPage page : getConfigStore().getPages()) {
            list.add(new QuotePage(page));
        }
        return list;
    }

    /**
     * Adds the selected contracts to the given page, skipping those already present.
     * Nothing is added if the page would exceed the row limit.
     *
     * @param page Selected page to add to.
     * @return index of the page or -1 if nothing was added to this page
     */
    private int addPagesToPage(PersistentQuotesPage page) {
        // The limit check is all-or-nothing and counts every contract, even ones that would be
        // skipped as duplicates. A page with MAX_ROWS-1 rows and 2 selected contracts is refused
        // even if one of them is already there.
        if (page.getContracts().size() + selectedPages.size() > QuotePage.MAX_ROWS) {
            return -1;
        }

        int addedSymbolsCount = 0;
        // Contracts are appended straight to the list the page returns, so the change goes into
        // that page's own contract list.
        List<ContractDetails> contracts = page.getContracts();
        for (ContractDetails selectedCD : selectedPages) {
            boolean skip = false;
            for (ContractDetails cd : contracts) {
                // A contract counts as already present when its symbol key matches one on the
                // page, compared with Logger.isSame.
                if (Logger.isSame(cd.getSymbolKey(), selectedCD.getSymbolKey())) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                contracts.add(selectedCD);
                addedSymbolsCount++;
            }
        }

        // A page that already held every contract returns -1, so the caller does not count it as
        // accepted.
        if (addedSymbolsCount > 0) {
            int pageIndexNewValue = indexOfPage(page);
            if (pageIndexNewValue >= 0) {
                return pageIndexNewValue;
            } else {
                Logger.error("Page index is wrong. page=" + page);
            }
        }

        return -1;
    }

    /**
     * Linear scan that ignores case; the first match wins, and null is returned if no page has
     * that name.
     */
    private PersistentQuotesPage findPageByName(String pageName) {
        for (PersistentQuotesPage page : getConfigStore().getPages()) {
            if (page.getName().equalsIgnoreCase(pageName))
                return page;
        }
        return null;
    }

    /**
     * Compares by identity (==), so only the exact page instance taken from the store matches, not
     * an equal copy.
     */
    protected int indexOfPage(PersistentQuotesPage page) {
        List<PersistentQuotesPage> pgs = getConfigStore().getPages();
        for (int i = 0; i < pgs.size(); i++) {
            if (pgs.get(i) == page) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Open quotes activity
     *
     * @param conid     conid of the added contract, or null.
     * @param pageIndex index of the page to set as current
     */
    protected void openQuotesActivity(final String conid, final int pageIndex) {
        // This callback is handed to ActivityRegistry.launch; its canOpen returns false for every
        // source activity.
        ActivityCallback startQuotes = new ActivityCallback() {
            @Override
            public boolean canOpen(Activity sourceActivity) {
                return false;
            }

            private boolean launched = false;

            @Override
            public void onOpen(Activity mainActivity, boolean alreadyOpen) {
                // The launched flag makes onOpen start the quotes activity at most once, however
                // often it is called.
                if (!launched) {
                    launched = true;
                    Intent launchIntent = new Intent(mainActivity, QuotesActivity.class);
                    if (conid != null) {
                        // The added conid travels with the intent under this key, and an existing
                        // quotes presenter is unpaused.
                        launchIntent.putExtra("atws.quotes.addedquoteconidex", conid);
                        QuotesPresenter quotes = SubscriptionManager.getQuotesActivity();
                        if (quotes != null) {
                            quotes.setPaused(false);
                        }
                    }

                    if (pageIndex != -1) {
                        // The page is stored as current before the activity starts.
                        getConfigStore().setCurrentPage(pageIndex);
                    }

                    mainActivity.startActivity(launchIntent);
                }
            }
        };
        // Launching goes through NavMenuBlankActivity, and the callback above then opens the
        // quotes screen.
        ActivityRegistry.getInstance().launch(activity, NavMenuBlankActivity.class, startQuotes);
    }
}
