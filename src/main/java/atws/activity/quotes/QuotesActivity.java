/*
 * Hosts the watchlist screen. Most work is delegated to the single BaseQuotesFragment, which owns
 * the page tracker, the adapter, the presenter and market-data availability. The activity handles
 * key presses, activity results, symbol search, the columns editor and the page-edit screen. It
 * also builds the page-config action list whose entries call back into these methods. Most methods
 * reach the fragment through getFragment(), so they assume the fragment has already been created.
 */
package atws.activity.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import atws.activity.base.ActivityFragment;
import atws.activity.base.ColumnsEditorActivity;
import atws.activity.base.PageNavigator;
import atws.activity.base.RootActivityProvider;
import atws.activity.base.SingleFragmentActivity;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.quotes.edit.QuotesPageEditActivity;
import atws.activity.selectcontract.LocalSearch;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.R;
import atws.uiutil.RootActivity;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.BaseActivityCallbacks;
import atws.shared.activity.base.MarketDataAvailabilityStorage;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigContext.ItemType;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotePageHost;
import atws.shared.activity.quotes.QuotePagesSource;
import atws.shared.activity.quotes.QuotePagesState;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.RowUpdateEvent;
import atws.ui.RowActions;
import atws.shared.ui.table.ColumnLayoutFactory;

import account2.Control;

import utils.Logger;

import app.parse.NameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch list main activity in which one can develop and manage watch lists.
 */
public class QuotesActivity<T extends QuotesPresenter> extends SingleFragmentActivity<T> implements PageNavigator, RootActivityProvider,
        PageTabListener.PageTabCallback, BaseActivityCallbacks, ActivityListener, PageConfigProvider, QuotePagesSource, RowActions.ActionListener {

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_3dot;
    }

    @Override
    public boolean hasNavMenu() { return true; }

    public QuotesPageTracker getWatchlists() {
        return getQuotesFragment().getPageTracker();
    }

    public QuotesAdapter getQuotesPage() {
        return getQuotesFragment().getAdapter();
    }

    @Override
    public QuotePagesState getQuotePagesState() {
        return getQuotesModel();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Works only when the hosted fragment is a BaseQuotesFragment; createFragment supplies a
     * QuotesFragment for this.
     */
    private BaseQuotesFragment getQuotesFragment() {
        return (BaseQuotesFragment) getFragment();
    }

    protected QuotesPresenter getQuotesModel() {
        return getQuotesFragment().getQuotes();
    }

    private MarketDataAvailabilityStorage getAvailabilityStorage() {
        return getQuotesFragment().getMarketDataAvailability();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean allowsMaxWidth() {
        return false;
    }

    protected int getCurrentPageIndex() {
        return getWatchlists().getCurrentIndex();
    }

    @Override
    protected ActivityFragment createFragment() {
        QuotesFragment fragment = new QuotesFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    protected void updateTitle() {
        TextView title = (TextView) getToolbar().getTitleView();
        // Shows the title of the tracker's current page in the toolbar title view.
        title.setText(getWatchlists().pageTitle(getWatchlists().getCurrentPage()));
    }

    public void refreshQuotes() {
        getQuotesFragment().refreshIfNeeded();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only key-up events are handled here. Search opens symbol search, and the right and left
        // D-pad keys turn page swiping on and off. Any other key falls through to the base class.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                openSymbolSearch();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                getQuotesFragment().setPageSwipeEnabled(true);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                getQuotesFragment().setPageSwipeEnabled(false);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    public void showColumnsEditor() {
        ColumnLayout columnLayout = ColumnLayoutFactory.createLayout(getQuotesPage().getPage());
        // In web-app read-only state the web column chooser opens instead of the native editor;
        // both receive the same layout.
        if (Control.getInstance().getReadOnlyState().isWebApp()) {
            WebAppColumnsChooserActivity.start(this, columnLayout);
        } else {
            ColumnsEditorActivity.start(this, columnLayout);
        }
    }

    @Override
    protected void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        if (Control.isRelaxedMode()) {
            Logger.debug("QuotesActivity.onActivityResult() requestCode=" + requestCode + "; resultCode=" + resultCode + "; data=" + data);
        }

        // A result for request code 111 marks the presenter dirty whatever the result code,
        // including a cancel.
        if (requestCode == 111) {
            getQuotesModel().setDirty(true);
        }

        // Only successful results with data and a request code within the low 16 bits are passed
        // to the fragment, which applies them later. For example, 2 or 99 qualify, but 0x10002
        // does not.
        if (data != null && resultCode == RESULT_OK && (requestCode >> 16) == 0) {
            getQuotesFragment().deferActivityResult(requestCode, resultCode, data);
        }
    }

    protected void addInstrument() {
        // Subclasses that return false from allowsPageEditing turn adding into a no-op.
        if (allowsPageEditing()) {
            addFragmentWithTag(null);
        }
    }

    /**
     * The user may change the pages (add contracts); a fixed list of contracts may not.
     */
    public boolean allowsPageEditing() {
        return true;
    }

    /**
     * Sets up the screen's own tabs; the watchlist's page tabs are its fragment's.
     */
    protected void initTabs() {
    }

    protected void addFragmentWithTag(String symbol) {
        QuotePage currentPage = getWatchlists().getCurrentPage();
        // Once the current page holds MAX_ROWS quotes, a toast is shown and no contract query
        // opens. A null current page always proceeds.
        if (currentPage != null && currentPage.getQuotes().size() >= QuotePage.MAX_ROWS) {
            Toast.makeText(getApplicationContext(), StringResources.getString(R.string.MAXIMUM_NUMBER_OF_TICKERS_EXCEEDED, QuotePage.MAX_ROWS),
                    Toast.LENGTH_SHORT).show();
        } else {
            getQuotesFragment().openContractQuery(symbol);
        }
    }

    public void addQuote(View view) {
        addInstrument();
    }

    /**
     * Collects the titles and row counts of every page other than the current one and sends them
     * to the page editor with request code 2. The pages are matched by title index.
     */
    private void editPages() {
        ArrayList<String> nonEmptyTatas = new ArrayList<String>();
        QuotesPageTracker wl = getWatchlists();
        // Sized for all pages but one. For example, with 3 pages and current index 1 it holds the
        // counts of pages 0 and 2. This only fits if exactly one title maps to the current index.
        int[] sizes = new int[wl.getPages().size() - 1];
        int sizesIdx = 0;
        for (QuotePage page : wl.getPages()) {
            String title = wl.pageTitle(page);
            if (wl.indexOfPageNamed(title) != getCurrentPageIndex()) {
                nonEmptyTatas.add(title);
                sizes[sizesIdx++] = page.getQuotes().size();
            }
        }
        Intent intent = new Intent(this, QuotesPageEditActivity.class);
        intent.putExtra("atws.form.quotes.quotesPageContent", getQuotesFragment().getPageSymbols());
        intent.putExtra("atws.form.quotes.quotesOtherPageList", nonEmptyTatas.toArray(new String[nonEmptyTatas.size()]));
        intent.putExtra("atws.form.quotes.quotesOtherPageListSize", sizes);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onMessageReceived(String jsonMessageType, NameValue message) {
        getQuotesFragment().onMessageReceived(jsonMessageType, message);
    }

    protected void openSymbolSearch() {
        // Clears the extras, action, data and flags of this activity's own intent before starting
        // the search. Later reads of getIntent() then see none of them.
        Intent intent = getIntent();
        intent.replaceExtras(new Bundle());
        intent.setAction("");
        intent.setData(null);
        intent.setFlags(0);

        intent = new Intent(this, QueryContractActivity.class);
        intent.putExtra("atws.selectcontract.local_search_text", StringResources.getString(R.string.GO_TO_SYMBOL_ON_WATCHLIST));
        intent.putExtra("atws.selectcontract.local_search_mode", LocalSearch.SearchMode.WATCHLIST);

        // The search result comes back with request code 99 and, if successful with data, goes to
        // the fragment through onActivityResultGuarded.
        startActivityForResult(intent, 99);
    }

    @Override
    protected View.OnClickListener createSearchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSymbolSearch();
            }
        };
    }

    @Override
    public ArrayList<QuotePageHost> getPages() {
        ArrayList<QuotePageHost> pages = new ArrayList<QuotePageHost>();
        pages.add(getQuotesPage());
        return pages;
    }

    @Override
    public void gotoPage(int index) {
        getQuotesFragment().gotoPage(index);
    }

    @Override
    public void showNextPage() {
        getQuotesFragment().showNextPage();
    }

    @Override
    public void showPreviousPage() {
        getQuotesFragment().showPreviousPage();
    }

    @Override
    public void onRowUpdated(RowUpdateEvent event) {
        QuotesAdapter quotesAdapter = getQuotesPage();
        if (quotesAdapter != null) {
            quotesAdapter.onRowUpdated(event);
        }
    }

    @Override
    public boolean isRowClickEnabled() {
        return false;
    }

    @Override
    public RootActivity<QuotesActivity> getRoot() {
        return new RootActivity<>(QuotesActivity.class);
    }

    @Override
    public void onMarketDataAvailabilityChanged(boolean availableNow) {
        getAvailabilityStorage().setAvailable(availableNow);
        // The new state is stored before refresh, so the refreshed page reads it.
        refresh();
    }

    @Override
    public void refresh() {
        getQuotesFragment().refresh();
    }

    @Override
    public String getAvailabilityLabel() {
        return getAvailabilityStorage().getState().toString();
    }

    /**
     * Builds the action list fresh on every call. Add instrument, rename, edit columns and create
     * watchlist are always present. Edit instruments appears only when the current page has
     * quotes, and delete only when there is more than one page.
     */
    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        final List<PageConfigContext<? extends Object>> pageConfigContexts = new ArrayList<>();
        pageConfigContexts.add(new PageConfigContext<>(StringResources.getString(R.string.ADD_INSTRUMENT), ItemType.ACTION, new Runnable() {
            @Override
            public void run() {
                addInstrument();
            }
        }, null, "AddInstrument"));
        pageConfigContexts.add(new PageConfigContext<>(StringResources.getString(R.string.EDIT_WATCHLIST_NAME), ItemType.ACTION, new Runnable() {
            @Override
            public void run() {
                showDialog(5);
            }
        }, null, "EditWatchlistName"));
        QuotePage page = getWatchlists().getCurrentPage();
        if (page != null && !page.getQuotes().isEmpty()) {
            pageConfigContexts.add(new PageConfigContext<>(StringResources.getString(R.string.EDIT_INSTRUMENTS), ItemType.ACTION, new Runnable() {
                @Override
                public void run() {
                    editPages();
                }
            }, null, "EditSymbols"));
        }
        if (getWatchlists().getPageCount() > 1) {
            pageConfigContexts.add(new PageConfigContext<>(StringResources.getString(R.string.DELETE_WATCHLIST), ItemType.ACTION, new Runnable() {
                @Override
                public void run() {
                    showDialog(17);
                }
            }, null, "DeleteWatchlist"));
        }
        pageConfigContexts.add(new PageConfigContext<>(StringResources.getString(R.string.EDIT_COLUMNS), ItemType.ACTION, new Runnable() {
            @Override
            public void run() {
                showColumnsEditor();
            }
        }, null, "EditColumns"));
        pageConfigContexts.add(new PageConfigContext<>(StringResources.getString(R.string.CREATE_NEW_WATCHLIST), ItemType.ACTION, new Runnable() {
            @Override
            public void run() {
                // The page limit is checked when the action runs, not when the list is built.
                if (getWatchlists().getPageCount() < QuotesPageTracker.MAX_PAGES) {
                    showDialog(103);
                } else {
                    Toast.makeText(getApplicationContext(), StringResources.getString(R.string.MAXIMUM_NUMBER_OF_PAGES_EXCEEDED,
                            QuotesPageTracker.MAX_PAGES), Toast.LENGTH_LONG).show();
                }
            }
        }, null, "CreateNewWatchlist"));
        return pageConfigContexts;
    }
}
