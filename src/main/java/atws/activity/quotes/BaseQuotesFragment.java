/*
 * Shows a quotes screen made of watchlist pages, each a fixed-column table that can be reached by
 * swiping or by picking its tab, with a last tab for adding a page. A presenter supplied by a
 * subclass owns the page tracker, the rows and the quote subscriptions. The nested swiper builds
 * one page view per tracker page and pauses or resumes each page's adapter as the page hides or
 * shows. Results from launched screens are stored as runnables and replayed during resume, because
 * the swiper is only built on the first resume. Dialogs for adding, renaming and deleting pages
 * and for unavailable market data are created by numeric id through the activity's dialog calls.
 */
package atws.activity.quotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import atws.shared.app.AppState;
import utils.Logger;

import atws.activity.base.BaseFragment;
import atws.activity.base.FragmentMode;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.BaseActivityCallbacks;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.MarketDataAvailabilityStorage;
import atws.shared.activity.base.MarketDataDialogs;
import atws.shared.activity.quotes.PlaceholderRow;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.PageSwipeListener;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.component.RenderTimingLog;
import atws.shared.ui.table.DividerDecoration;
import atws.shared.ui.table.FixedColumnAdapter;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableRow;
import atws.shared.util.InputDialogListener;
import atws.ui.table.ColumnLayoutHelper;
import atws.uiutil.ActivityHelper;

import contract.ContractId;
import account2.AccountBase;
import account2.Control;
import account2.MktDataAvailability;
import data.contract.ContractDetails;
import data.quotes.QuoteEntry;
import app.parse.NameValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Quotes screen with swipeable watchlist pages.
 */
public abstract class BaseQuotesFragment<T extends QuotesPresenter> extends BaseFragment<T> implements MarketDataDialogs.Listener, BaseActivityCallbacks, PageSwipeListener<QuotesAdapter> {
    /**
     * The presenter built by createPresenter() in onCreateGuarded; it also serves as this
     * fragment's subscription.
     */
    protected QuotesPresenter quotesModel;
    /**
     * Listener for quote updates. When the swiper is built it is either created here or taken from
     * the presenter, and onPageShown hands it to the adapter of each page that is shown.
     */
    protected QuoteUpdateListener quoteListener;
    /**
     * Collects market data availability messages for dialog 6; it is saved with the instance state
     * and read back in onCreateGuarded.
     */
    private MarketDataAvailabilityStorage marketDataAvailability;
    private View rootView;
    /**
     * Stays null until the first onResumeGuarded, so code that can run earlier (searchSymbol,
     * addContracts, applyQuotesPageChanges) checks it.
     */
    private QuotePageSwiper pageSwiper;
    /**
     * Kept from onCreateGuarded for createPageView, which inflates each page without a parent.
     */
    private LayoutInflater inflater;

    /**
     * Search text that arrived before the swiper existed; applyPendingSearch replays it once the
     * swiper is built.
     */
    private CharSequence pendingSearchText = null;
    /**
     * Any non-search activity result, waiting for onResumeGuarded; a newer result replaces an
     * older one that has not run yet.
     */
    private Runnable pendingResultAction;
    /**
     * Search result waiting for onPostResumeGuarded; a newer one replaces an older one that has
     * not run yet.
     */
    private Runnable pendingSelectResult;
    /**
     * Chosen in onCreateGuarded by fragment mode; the screens opened from here all start through
     * it, so their request codes are the ones dispatchActivityResult matches.
     */
    private ResultLauncher launcher;

    private TabLayout tabLayout;
    /**
     * Non-null while dialog 6 is shown, so further messages update it instead of asking for a new
     * dialog.
     */
    private AlertDialog marketDataDialog;

    /**
     * Both edit fields are taken from their dialogs when the dialogs are created and read in the
     * confirm handlers; onPrepareDialog fills renameEdit.
     */
    private EditText pageNameEdit;
    private EditText renameEdit;

    /**
     * One listener shared by every page's list, attached in createPageView.
     */
    private final FixedColumnAdapter.RowClickListener rowClickListener = new FixedColumnAdapter.RowClickListener() {
        @Override
        public void onRowClick(int position, RecyclerView.Adapter adapter) {
            onRowClicked(position, adapter);
        }
    };

    /**
     * Called once, in onCreateGuarded; the result becomes the presenter for this fragment.
     */
    protected abstract QuotesPresenter createPresenter();

    public QuotePageSwiper getPageSwiper() {
        return pageSwiper;
    }

    public BaseQuotesFragment() {
        if (Control.isRelaxedMode())
            Logger.debug("BaseQuotesFragment()");
    }

    public QuotesPresenter getQuotes() {
        return quotesModel;
    }

    public MarketDataAvailabilityStorage getMarketDataAvailability() {
        return marketDataAvailability;
    }

    @Override
    public BaseSubscription<?> getSubscription() {
        return quotesModel;
    }

    /**
     * The tracker's index also serves as the tab position and as the swiper's target index.
     */
    protected int getCurrentPageIndex() {
        return getPageTracker().getCurrentIndex();
    }

    private void showDialogSafely(int id) {
        getActivity().showDialog(id);
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        // Both launchers use request code 100 for search results and 1 for the contract query.
        // They differ only in startPageAction, which the legacy launcher leaves empty, so tapping
        // a row opens contract details only in single fragment mode.
        launcher = FragmentMode.isSingleFragmentMode() ? new DefaultResultLauncher() : new LegacyResultLauncher();
        quotesModel = createPresenter();
        // On recreation, the availability messages come back from the bundle under the key that
        // onSaveInstanceStateGuarded writes; otherwise the storage starts empty.
        marketDataAvailability = savedInstanceState != null ?
                (MarketDataAvailabilityStorage) savedInstanceState.getParcelable("atws.form.quotes.mktDataAvailability") :
                new MarketDataAvailabilityStorage();
        inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Starts the screens opened from a quotes page; each method picks the request code that
     * dispatchActivityResult later matches.
     */
    private interface ResultLauncher {
        void startSelectContract(Intent intent);
        void startPageAction(Intent intent);
        void startContractDetails(Intent intent);
    }

    private class LegacyResultLauncher implements ResultLauncher {
        @Override public void startSelectContract(Intent intent) {
            getActivity().startActivityForResult(intent, 100);
        }

        @Override public void startContractDetails(Intent intent) {
            getActivity().startActivityForResult(intent, 1);
        }

        @Override public void startPageAction(Intent intent) {
            // do nothing
        }
    }

    private class DefaultResultLauncher implements ResultLauncher {
        @Override public void startSelectContract(Intent intent) {
            getActivity().startActivityForResult(intent, 100);
        }
        @Override public void startContractDetails(Intent intent) {
            getActivity().startActivityForResult(intent, 1);
        }
        @Override public void startPageAction(Intent intent) {
            getActivity().startActivityForResult(intent, 1);
        }
    }

    @Override
    protected View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quotes_new, container, false);
    }

    private void scrollToAddedQuote() {
        // Scroll to the quote passed in the intent once the layout is done, unless a filter is applied
        if (getActivity().getIntent().hasExtra("atws.quotes.addedquoteconidex") && !quotesModel.isFiltered()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    // The listener is removed at once, so the scroll is set up only for the first
                    // layout pass.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    String conid = getActivity().getIntent().getStringExtra("atws.quotes.addedquoteconidex");
                    ContractDetails contract = findQuoteByConid(getAdapter().getRows(), conid);
                    quotesModel.setQuotesAdded(true);
                    if(contract == null && !AppState.instance().isTesting()) {
                        Logger.warning("Failed to locate scroll to item for conid!" + conid);
                    } else {
                        scrollToContract(contract);
                    }
                }
            });
        }
    }

    private void scrollToContract(final ContractDetails contract){
        // Waits a second, then checks that the fragment is still attached and resumed, since the
        // page may have been left meanwhile.
        rootView.postDelayed(new Runnable() {
            @Override public void run() {
                if(getActivity() == null || !isResumed()) {
                    return;
                }
                QuotesAdapter adapter = getAdapter();
                // An index of -1 means the contract is not on the shown page, and nothing scrolls.
                int index = adapter.indexOfContract(contract);
                if(index != -1) {
                    QuotesTableRow row = adapter.getRowAtPosition(index);
                    // An expandable row is also selected through scrollToSymbol, which clears the
                    // filter; the selectRow column scroll is not requested here.
                    if (row.isExpandable()) {
                        String symbol = contract.getConidEx();
                        scrollToSymbol(symbol, false);
                    }

                    RecyclerView rv = pageSwiper.getCurrentPage().getRecyclerView();
                    rv.smoothScrollToPosition(index);
                }
            }
        }, 1000L);
    }

    @Override
    protected void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // Tabs are built before the swiper exists. On the first creation the swiper is null, so
        // the tabs stay disabled until onPageShown enables them.
        setupTabs();
        if(pageSwiper == null || pageSwiper.getCurrentPage() == null) {
            tabLayout.setEnabled(false);
        }
        // rootView must be set before scrollToAddedQuote, which registers its layout listener on
        // it.
        rootView = view;
        scrollToAddedQuote();
        onInitialized();
    }

    /**
     * The fragment's views (tabs, pages) are set up; a fixed list hides what it does not use.
     */
    protected void onInitialized() {
    }

    @Override
    protected void onResumeGuarded() {
        if(pageSwiper == null) {
            // A presenter that is not ready gets a new listener bound to this fragment; a ready
            // one keeps its listener, which is pointed at this fragment.
            if (!getQuotes().isReady()) {
                quoteListener = new QuoteUpdateListener(this);
                getQuotes().setQuoteListener(quoteListener);
            } else {
                quoteListener = getQuotes().getQuoteListener();
                quoteListener.setFragment(this);
            }

            boolean preloadSinglePage;

            // With preloading on, a tracker holding more than 1000 quotes across all pages still
            // fills only the current page. For example, 1200 quotes gives a single page, while
            // exactly 1000 does not.
            if (PageSwiper.isPreloadEnabled()) {
                int totalItemsCount = getPageTracker().countQuotes();
                if (totalItemsCount > 1000) {
                    Logger.log(String.format("QuotesActivity populating only one current page since all pages items %s > %s", totalItemsCount, 1000), true);
                    preloadSinglePage = true;
                } else {
                    preloadSinglePage = false;
                }
            } else {
                Logger.log("QuotesActivity populating only one current page based on PageSwiper.preload value.", true);
                preloadSinglePage = true;
            }

            pageSwiper = new QuotePageSwiper(this, R.id.swiper, preloadSinglePage);
            // The swiper exists now, so a search that came in earlier can run.
            applyPendingSearch();
        }

        // A pending refresh reloads the tracker and sets the dirty flag, so refreshIfNeeded below
        // rebuilds the pages and tabs.
        if(getQuotes().isRefreshing()){
            getPageTracker().reload(false);
            getQuotes().setDirty(true);
            getQuotes().setRefreshing(false);
        }

        refreshIfNeeded();
        attachPageView();

        QuotesAdapter adapter = getAdapter();
        adapter.refreshRows();
        super.onResumeGuarded();
        // When the app instance is not initialized, the adapter is taken out of its loading state,
        // its column layout is reset and its updates are resumed before the rows are refreshed
        // again.
        if(!AppInstance.instance().isInitialized()) {
            adapter.onLoadingChanged(false);
            ColumnLayoutHelper.of(adapter.getColumnLayout()).reset();
            adapter.resumeUpdates();
            adapter.refreshRows();
        }
        adapter.onFragmentResumed();
        adapter.expandSingleRow();
        pageSwiper.focusPages();
        updateDataMode();

        // Runs last, once the adapter is resumed and the data mode updated, so added contracts and
        // page edits land on a live page.
        if (pendingResultAction != null) {
            pendingResultAction.run();
        }
    }

    @Override protected void onPostResumeGuarded() {
        // Runs after the resume, so the swiper built in onResumeGuarded exists when searchSymbol
        // runs.
        if (pendingSelectResult != null) {
            pendingSelectResult.run();
        }
    }

    @Override
    public void onPause() {
        // The tracker's pages are saved on every pause, not only when the state bundle is written.
        getPageTracker().saveState();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        outState.putParcelable("atws.form.quotes.mktDataAvailability", marketDataAvailability);
        QuotesAdapter adapter = getAdapter();
        // The scroll position of the shown list is stored in the adapter before the adapter
        // persists its state.
        adapter.saveScrollState(pageSwiper.getCurrentPage().getRecyclerView());
        adapter.persistState();
    }

    /**
     *  Get the adapter of the currently shown page.
     * @return quotes adapter
     */
    public QuotesAdapter getAdapter() {
        // Returns null when the swiper has no current page.
        PageSwiper.Page<QuotesAdapter> page = pageSwiper.getCurrentPage();
        return page != null ? (QuotesAdapter)page.getContent() : null;
    }

    /** Loads the shown page's quotes again. */
    @Override
    public void refresh() {
        QuotesAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     *  Refresh pageSwiper if the page tracker was updated.
     */
    public void refreshIfNeeded() {
        QuotesPresenter presenter = getQuotes();
        // The presenter's dirty flag signals a changed page set. The order matters. Quotes are
        // unsubscribed before the swiper is rebuilt and resubscribed afterwards, so the new pages
        // receive the updates. Tabs are cleared first and rebuilt last.
        boolean pageTrackerUpdated = presenter.isDirty();
        Logger.info("refreshIfNeeded() pageTrackerUpdated=" + pageTrackerUpdated);

        if (pageTrackerUpdated) {
            tabLayout.removeAllTabs();
            presenter.setDirty(false);
            Logger.info(" page or pages was changed - refresh pageSwiper view");
            presenter.unsubscribeQuotes();
            presenter.setQuotesColumns((QuotesColumnManager) null);
            pageSwiper.refresh();
            presenter.subscribeQuotes();
            updateDataMode();
            attachPageView();
            refreshTabs();
        }
    }

    /**
     * Restores the scroll position that onSaveInstanceStateGuarded or onPageSelected stored in the
     * adapter.
     */
    protected void attachPageView() {
        QuotesAdapter adapter = getAdapter();
        adapter.restoreScrollState(pageSwiper.getCurrentPage().getRecyclerView());
    }

    public void setPageSwipeEnabled(boolean val) {
        pageSwiper.navigate(val);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dlg;
        // Dialog ids: 5 renames the current page, 6 shows unavailable market data, 17 confirms
        // deleting the current page and 103 asks for a new page name. Any other id goes to the
        // base class.
        switch (id) {
            case 5:
                dlg = createRenamePageDialog(id);
                break;
            case 6:
                // Kept so later messages update this dialog; dismissMarketDataDialog clears it
                // again.
                marketDataDialog = MarketDataAvailabilityStorage.createDialog(getContext(), this);
                dlg = marketDataDialog;
                break;
            case 17:
                 dlg = ActivityHelper.createConfirmDialog(getContext(), StringResources.getString(R.string.ARE_YOU_SURE_TO_DELETE_PAGE), R.string.DELETE, R.string.CANCEL, new Runnable() {
                     @Override public void run() {
                         BaseQuotesFragment.this.deletePage(BaseQuotesFragment.this.getPageTracker());
                     }
                 }, null);
                break;
            case 103:
                dlg = createNewPageDialog(id);
                break;
            default:
                dlg = super.onCreateDialog(id, bundle);
        }

        return dlg;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        boolean handled = true;
        switch (id) {
            // Fills the rename field with the current page's name, or leaves it empty for a page
            // that is not active. The whole name is selected so that typing replaces it.
            case 5:
                QuotesPageTracker tracker = getPageTracker();
                if (tracker != null) {
                    QuotePage page = tracker.getCurrentPage();
                    String pageName = page.isActive() ? page.getName() : "";
                    renameEdit.setText(pageName);
                    if (Logger.isNotEmpty(pageName)) {
                        renameEdit.setSelection(0, pageName.length());
                    }
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    private Dialog createNewPageDialog(int id) {
        InputDialogListener listener = new InputDialogListener() {
            @Override
            public boolean onConfirm(String str) {
                boolean result = true;
                String pageName = pageNameEdit.getText().toString().trim();
                // A blank name is accepted without adding a page.
                if (Logger.isEmpty(pageName)) {
                    return true;
                }

                QuotesPageTracker tracker = getPageTracker();
                // A free name appends a page, rebuilds the tabs and moves to the new last page. A
                // taken name shows a centred toast and returns false.
                if (tracker.isNameFree(pageName)) {
                    tracker.addNamedPage(pageName);
                    resetTabs();
                    pageSwiper.gotoPage(tracker.getPageCount() - 1);
                } else {
                    Toast toast = Toast.makeText(getContext(), R.string.PAGE_NAME_ALREADY_USED, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    result = false;
                }

                // The field is cleared in both cases, so the dialog opens empty next time.
                pageNameEdit.getText().clear();
                return result;
            }
        };

        InputDialogListener.Holder dlg = ActivityHelper.createRenameDialog(R.layout.page_add_dialog, getHostActivity(), id, StringResources.getString(R.string.NEW_WATCHLIST), null, null, listener);
        // Choosing the trailing new-page tab opens this dialog. On dismiss, the current page's tab
        // is selected again so the new-page tab does not stay chosen.
        dlg.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tabLayout.getTabCount() > getCurrentPageIndex()) {
                    tabLayout.getTabAt(getCurrentPageIndex()).select();
                }
            }
        });
        pageNameEdit = dlg.getEditText();
        return dlg.getDialog();
    }

    private Dialog createRenamePageDialog(int id) {
        InputDialogListener listener = new InputDialogListener() {
            @Override
            public boolean onConfirm(String str) {
                boolean result = true;
                String newName = renameEdit.getText().toString().trim();

                // The name is checked with isNameUnique; renamePage then ignores an empty one.
                if (getPageTracker().isNameUnique(newName)) {
                    renamePage(newName);
                } else {
                    Toast toast = Toast.makeText(getContext(), R.string.PAGE_NAME_ALREADY_USED, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    result = false;
                }
                return result;
            }
        };

        InputDialogListener.Holder dlg = ActivityHelper.showRenameDialog(getHostActivity(), id, StringResources.getString(R.string.RENAME_PAGE), null, null, listener);
        renameEdit = dlg.getEditText();
        return dlg.getDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is not handled here; it is deferred until the fragment resumes.
        deferActivityResult(requestCode, resultCode, data);
    }

    /**
     *  Search results are handled in onPostResumeGuarded(), all other results in onResumeGuarded().
     */
    public void deferActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (Control.isRelaxedMode()) {
            Logger.debug(" QuotesFragment.onActivityResult() requestCode=" + requestCode + "; resultCode=" + resultCode + "; data=" + data);
        }

        // Only a successful result for request code 99 that carries data counts as a search
        // result. Any other result, failed ones included, waits for onResumeGuarded.
        if (resultCode == Activity.RESULT_OK && requestCode == 99 && data != null ) {
            pendingSelectResult = new Runnable() {
                @Override public void run() {
                    // Each runnable clears its field before running, so a result is handled only
                    // once.
                    pendingSelectResult = null;
                    handleSearchResult(requestCode, resultCode, data);
                }
            };
        } else {
            pendingResultAction = new Runnable() {
                @Override public void run() {
                    pendingResultAction = null;
                    dispatchActivityResult(requestCode, resultCode, data);
                }
            };
        }
    }

    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Codes 1 and 100 (contract query and search results) add the returned contracts, 2
            // applies page edits and 111 resets the table layout. Anything but RESULT_OK is
            // ignored.
            if (requestCode == 1 || requestCode == 100) {
                addSelectedContracts(data);
            } else if (requestCode == 2) {
                applyQuotesPageChanges(data);
            } else if (requestCode == 111) {
                resetTableLayout();
            }
        }
    }

    protected void handleSearchResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 99 && data != null) {
            // The text typed in the search screen is searched across all pages.
            String text = data.getStringExtra("atws.selectcontract.local_search_text");
            if (text != null) {
                searchSymbol(text);
            }
        }
    }

    private void addSelectedContracts(Intent data) {

        ContractSelectedParcelable[] contracts = null;
        Bundle bundle = data.getExtras();

        // A single contract under the first key wins; only when it is absent is the bulk array
        // read, with each element cast to a selected contract.
        if (bundle != null) {
            ContractSelectedParcelable param = (ContractSelectedParcelable)bundle.getParcelable("atws.contractdetails.data");
            if (param != null) {
                contracts = new ContractSelectedParcelable[]{param};
            }

            if (contracts == null) {
                Parcelable[] values = bundle.getParcelableArray("atws.contractdetails.data.bulk");
                if (values != null && values.length > 0) {
                    contracts = new ContractSelectedParcelable[values.length];
                    int i = 0;
                    for (Parcelable p : values) {
                        contracts[i] = (ContractSelectedParcelable)p;
                        i += 1;
                    }
                }
            }
        }
        if (contracts != null) {
            // The contracts are added starting from the first one.
            addContracts(contracts, 0);
        }
    }

    /**
     *  When Edit Quotes Page performed, we update pages content and pages selected items.
     */
    protected void applyQuotesPageChanges(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle != null) {
            QuotesAdapter adapter = getAdapter();

            // Quotes for other pages arrive as two parallel entries: the page names and, at the
            // same index, an array of contract ids for that page.
            if (bundle.containsKey("atws.form.quotes.quotesOtherPageList")) {
                String[] names = bundle.getStringArray("atws.form.quotes.quotesOtherPageList");

                Object[] list = (Object[])bundle.getSerializable("atws.form.quotes.quotesOtherPageListValues");

                if (list != null && list.length > 0) {
                    for (int i = 0; i < names.length; i++) {
                        String pageName = names[i];
                        String[] curList = (String[])list[i];

                        // Page names that no longer exist and empty id lists are skipped.
                        int index = getPageTracker().indexOfPageNamed(pageName);
                        if (curList.length <= 0 || index < 0) {
                            continue;
                        }
                        QuotePage page = getPageTracker().getPage(index);

                        for (int k = 0; k < curList.length; k++) {
                            String symbol = curList[k];
                            // Ids are looked up in the shown page's rows, so only contracts
                            // already on this page can be copied. Ids not found there, and
                            // contracts the target page already holds, are logged and skipped.
                            ContractDetails contract = findQuoteByConid(adapter.getRows(), symbol);
                            if (contract == null && !AppState.instance().isTesting() || QuotesPageTracker.containsQuote(page, contract)) {
                                Logger.warning("onSymbolsEdited: Failed to add symbol to page " + symbol);
                                continue;
                            }

                            QuotesPageTracker.addQuote(page, contract);
                        }
                    }
                }
            }

            // The shown page's new content then replaces its rows; an empty result makes the
            // swiper rebuild instead.
            String[] curPageContent = bundle.getStringArray("atws.form.quotes.quotesPageContentModified");
            if (curPageContent != null) {
                // Without both a swiper and an adapter, the presenter's rows are edited instead.
                if (pageSwiper != null && adapter != null) {
                    if (updatePageContents(adapter.getRows(), curPageContent)) {
                        if (adapter.hasPendingSelection()) {
                            adapter.refreshSelection();
                        } else {
                            adapter.onRestoreState();
                        }
                        adapter.refreshRows();
                    } else {
                        pageSwiper.refresh();
                    }
                } else {
                    if (!updatePageContents(quotesModel.getRows(), curPageContent)) {
                        pageSwiper.refresh();
                    }
                }
            }
            updateDataMode();
        }
    }

    /**
     *  Find added quote by conId if was added
     */
    private static ContractDetails findQuoteByConid (List<QuotesTableRow> rows, String conId) {
        // Linear scan in which the first row whose contract id equals conId wins, compared with
        // equalsSafe; null comes back when no row matches.
        ContractDetails retval = null;
        for (int i = 0; i < rows.size(); i++) {
            ContractDetails c = rows.get(i).getContractDetails();
            String symbol = c == null && !AppState.instance().isTesting() ? null : c.getConidEx();
            if (Logger.equalsSafe(symbol, conId)) {
                retval = c;
                break;
            }
        }
        return retval;
    }

    private void resetTableLayout() {
        final QuotesAdapter adapter = getAdapter();
        // The posted part runs on a later pass of the looper, after the loading-state change has
        // been handled.
        adapter.onLoadingChanged(false);
        new Handler().post(new Runnable() {
            @Override public void run() {
                adapter.resumeUpdates();
                RecyclerView page = pageSwiper.getCurrentPage().getRecyclerView();
                FixedColumnTableLayoutManager tableLayoutManager = (FixedColumnTableLayoutManager)page.getLayoutManager();
                // Resets with true, as addContracts does; onPageShown passes false.
                tableLayoutManager.resetLayoutState(true);
                adapter.refreshRows();
            }
        });
    }

    /**
     *  Determines the market data mode of the current page's rows.
     */
    void updateDataMode() {
        AppInstance.instance().checkMarketDataMode();
        if (AppInstance.instance().isMarketDataModeSupported()) {
            // Rows are scanned in order. One delayed or frozen account ends the scan with delayed;
            // otherwise any realtime or snapshot row gives realtime, and no match gives none. Rows
            // without an account sub-name are skipped. For example, rows that are realtime and
            // then delayed give delayed.
            Boolean hasRT = null;
            boolean hasDW = false;

            for (QuotesTableRow row : getAdapter().getRows()) {
                AccountBase account = row.getAccount();
                String subName = account == null ? null : account.getSubName();
                if(subName != null) {
                    if (MktDataAvailability.isDelayedOrFrozen(subName)) {
                        hasDW = true;
                        hasRT = false;
                        break;
                    } else if (MktDataAvailability.isRealtimeOrSnapshot(subName)) {
                        hasRT = true;
                    }
                }
            }

            if (hasDW) {
                MktDataAvailability mode = MktDataAvailability.DELAYED;
            } else if (hasRT == Boolean.TRUE) {
                MktDataAvailability mode = MktDataAvailability.REALTIME;
            } else {
                MktDataAvailability mode = MktDataAvailability.NONE;
            }
        }
    }

    protected void addContracts(ContractSelectedParcelable[] contracts, int offset) {
        ContractDetails addedContract = null;
        QuotesPageTracker tracker = getPageTracker();

        for (int i = offset; i < contracts.length; i++) {
            ContractDetails contract = contracts[i].getQuoteItem();

            // The tracker's answer steers each contract: -2 shows a toast and skips it, -1 appends
            // an untitled page and targets it, and any other value is the index of the page that
            // already holds it.
            int existPageIndex = tracker.indexOfQuote(contract);
            if (existPageIndex == -2) {
                Toast.makeText(getContext(), R.string.CANT_ADD_INSTRUMENTS, Toast.LENGTH_SHORT).show();
            } else {
                if (pageSwiper != null) {
                    int index;
                    if (existPageIndex == -1) {
                        tracker.addUntitledPage();
                        resetTabs();
                        index = tracker.getPageCount() - 1;
                    } else {
                        index = existPageIndex;
                    }

                    // If the target page is not shown, the swiper animates there and this call
                    // stops. The completion calls the method again from the same contract, so the
                    // remaining contracts are handled by that repeated call.
                    if (index != tracker.getCurrentIndex()) {
                        final int fi = i;
                        pageSwiper.gotoPageAnimated(index, new Runnable() {
                            @Override public void run() {
                                addContracts(contracts, fi);
                            }
                        });
                        return;
                    } else {
                        QuotesAdapter adapter = getAdapter();
                        // Only the first contract added on the shown page is remembered, for the
                        // scroll at the end.
                        addedContract = addedContract == null ? contract : addedContract;
                        adapter.addRow(contract);
                        if (adapter.hasPendingSelection()) {
                            adapter.refreshSelection();
                        } else {
                            adapter.onRestoreState();
                        }
                    }
                } else {
                    // Before the swiper exists, the tracker and presenter are changed directly.
                    // Moving to another page unsubscribes, registers the subscription again,
                    // selects the page and adds the quote there; the current page just gains a
                    // subscribed row.
                    if(existPageIndex != tracker.getCurrentIndex()) {
                        quotesModel.unsubscribeQuotes();
                        SubscriptionManager.register(getSubscription());
                        tracker.selectPage(existPageIndex);
                        QuotesPageTracker.addQuote(tracker.getCurrentPage(), contract);
                    } else {
                        quotesModel.addSubscription(new QuotesTableRow(contract));
                    }
                }
            }
        }
        // After the loop, the layout of the current list is reset and, if anything was added, the
        // list scrolls to the first added contract after a delay.
        if(pageSwiper != null) {
            RecyclerView pageContent = pageSwiper.getCurrentPage().getRecyclerView();
            FixedColumnTableLayoutManager tableLayoutManager = (FixedColumnTableLayoutManager)pageContent.getLayoutManager();
            tableLayoutManager.resetLayoutState(true);
            if (addedContract != null) {
                scrollToContract(addedContract);
            }
        }
    }

    protected void hideTabBar() {
        TabLayout tabs = (TabLayout)findViewById(R.id.tabs);
        tabs.setVisibility(View.GONE);
    }

    /**
     * Tabs are rebuilt from scratch after the swiper catches up with the tracker's pages, which
     * keeps tab positions equal to page indexes.
     */
    private void resetTabs() {
        tabLayout.removeAllTabs();
        pageSwiper.syncPages();
        refreshTabs();
    }

    protected void onRowClicked(int position, RecyclerView.Adapter adapter) {
        // Taps during a page animation are dropped.
        if (pageSwiper.isAnimationRunning()) {
            Logger.debug("animation is running - do nothing on list item click");
            return;
        }

        QuotesAdapter ad = (QuotesAdapter)adapter;
        QuotesTableRow row = ad.getRowAtPosition(position);

        // The placeholder row at the end of the page opens contract search.
        if(row.isPlaceholder()) {
            openContractSearch();
        } else {
            ContractDetails c = row.getContractDetails();
            if(c.isSelectable()) {
                // A collapsed expandable row expands on the first tap. A second tap, or any tap on
                // a row that cannot expand, opens contract details. Rows whose contract is not
                // selectable do nothing.
                if (!row.isExpandable() || row.isExpanded()) {
                    openContractDetails(ad, row);
                } else if(!row.isExpanded()) {
                    ad.toggleRow(position);
                }
            }
        }
    }

    protected void openContractDetails(QuotesAdapter quotesAdapter, QuotesTableRow row) {
        ContractDetails contract = row != null ? row.getContractDetails() : null;
        // Rows without contract details are logged and ignored.
        if(contract == null) {
            Logger.warning("Failed to open Contract Details since row is undefined or fake.");
            return;
        }

        Intent details = new Intent(getContext(), ServiceLocator.getActivityClassProvider().contractDetailsActivity());
        details.putExtra("atws.contractdetails.data", new ContractSelectedParcelable(contract));

        // Pass the contracts of the current quote page to Contract Details
        int totalItems = quotesAdapter.getItemCount() - (quotesAdapter.hasExtraRow() ? 1 : 0);

        // Example: 12 items with an extra row leave 11. If row 10 is the placeholder, the array
        // gets the 10 contracts of rows 0 to 9.
        QuotesTableRow lastRow = quotesAdapter.getRow(totalItems - 1);
        if(lastRow.isPlaceholder()) {
            totalItems--;
        }

        ContractSelectedParcelable[] pageContracts = new ContractSelectedParcelable[totalItems];

        for (int i = 0; i < pageContracts.length; i++) {
            QuotesTableRow r = quotesAdapter.getRow(i);
            pageContracts[i] = new ContractSelectedParcelable(r.getContractDetails());
        }

        details.putExtra("atws.quotes.contracts", pageContracts);
        // The page's contracts travel with the chosen one through startPageAction.
        launcher.startPageAction(details);
    }

    private void deletePage(final QuotesPageTracker tracker) {
        if(pageSwiper != null) {
            // The index is taken before anything changes, because the removal runs later, once the
            // swiper has moved away from the page.
            final int currentIndex = tracker.getCurrentIndex();
            tabLayout.removeAllTabs();
            Runnable r = new Runnable() {
                @Override public void run() {
                    pageSwiper.removePage(currentIndex);
                    tracker.removePage(currentIndex);

                    ArrayList<QuotePage> pages = tracker.getPages();
                    if (!pages.isEmpty()) {
                        QuotePage page = pages.get(pages.size() - 1);
                        // If the last remaining page is empty and still carries the default title
                        // prefix, it gets a freshly generated name.
                        if (page.getQuotes().isEmpty() && page.getName().startsWith(QuotesPageTracker.getTitle())) {
                            page.setName(tracker.generatePageName());
                        }
                    }
                    refreshTabs();
                }
            };
            // When pages follow this one, the swiper moves on with runPrevious; on the last page
            // it uses runNext. getTargetPageIndex maps PREVIOUS to index plus 1 and NEXT to index
            // minus 1.
            if(tracker.getCurrentPage() != tracker.getLastPage()) {
                pageSwiper.runPrevious(r);
            } else {
                pageSwiper.runNext(r);
            }
        }
    }

    /**
     * Edit quotes in current page.
     * @param rows Data list from adapter
     * @param symbols New symbols list. Could be smaller size or have added/replaced rows
     */
    private boolean updatePageContents(List<QuotesTableRow> rows, String[] symbols) {
        boolean result = false;
        ArrayList<QuotesTableRow> oldSymbols = new ArrayList<>();
        // getSymbols leaves placeholders as null, so oldRows stays index-aligned with rows.
        String[] oldRows = getSymbols(rows);

        for (int i = 0; i < oldRows.length; i++) {
            // Rows whose id is not in the new list lose their subscription.
            if (oldRows[i] != null && indexOfSymbol(symbols, oldRows[i]) == -1) {
                oldSymbols.add(rows.get(i));
            }
        }
        quotesModel.removeSubscriptions(oldSymbols);

        oldRows = getSymbols(rows);               //rows may have changed after the removal, so get the symbols again
        QuotePage curPage = quotesModel.getTracker().getCurrentPage();
        // The page is rebuilt in the order of the new list, using only rows that still exist.
        curPage.clearQuotes();
        oldSymbols.clear();
        for (String symbol : symbols) {
            if (symbol == null) {
                continue;
            }
            int row = indexOfSymbol(oldRows, symbol);
            if (row != -1) {
                QuotesTableRow qrow =  rows.get(row);
                QuotesPageTracker.addQuote(curPage, qrow.getContractDetails());
                oldSymbols.add(qrow);
            }
        }
        // Example: rows A, B, C and a placeholder, with the new list C, A. B is unsubscribed, the
        // page and rows become C, A and a new placeholder, and true is returned. An empty new list
        // leaves no rows and no placeholder, and false is returned.
        rows.clear();
        rows.addAll(oldSymbols);
        result = !rows.isEmpty();

        if(result) {
            rows.add(new PlaceholderRow());
        }
        getAdapter().expandSingleRow();
        return result;
    }

    /**
     * Returns the first index whose non-null entry equals str, or -1.
     */
    private static int indexOfSymbol(String[] symbols, String str) {
        int retval = -1;
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i] != null && symbols[i].equals(str)) {
                retval = i;
                break;
            }
        }
        return retval;
    }

    /**
     * Placeholder rows leave null at their index, so positions match the row list.
     */
    static String[] getSymbols(List<QuotesTableRow> rows) {
        String[] symbols= new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            if(!rows.get(i).isPlaceholder()) {
                symbols[i] = rows.get(i).getContractDetails().getConidEx();
            }
        }
        return symbols;
    }

    /**
     * Empty names are ignored; the tab at the current page's position is relabelled in place.
     */
    private void renamePage(String newTitle) {
        if (Logger.isEmpty(newTitle)) {
            return;
        }

        QuotesPageTracker.renamePage(getPageTracker().getCurrentPage(), newTitle);
        if(tabLayout != null && tabLayout.getTabCount() > getCurrentPageIndex()) {
            TabLayout.Tab tab = tabLayout.getTabAt(getCurrentPageIndex());
            tab.setText(newTitle);
        }
    }

    public void gotoPage(int offset) {
        pageSwiper.gotoPage(offset);
    }

    public void gotoPageThen(int offset, Runnable completion) {
      pageSwiper.gotoPageAnimated(offset, completion);
    }

    /**
     * goPrevious leads to index plus 1 in this swiper, so the next page is the higher index;
     * showPreviousPage goes the other way.
     */
    public void showNextPage() {
        pageSwiper.goPrevious();
    }

    public void showPreviousPage() {
        pageSwiper.goNext();
    }

    /**
     * Adds one tab per page, titled by the tracker, then a trailing tab for a new watchlist. Tabs
     * are added unselected, and the current page's tab is selected on a later pass, once the tab
     * bar has taken the additions.
     */
    private void populateTabs() {
        for (QuotePage page : getPageTracker().getPages()) {
            String title = getPageTracker().pageTitle(page);
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addTab(tabLayout.newTab().setText(StringResources.getString(R.string.NEW_WATCHLIST_CAPTION)), false);
        tabLayout.post(new Runnable() {
            @Override public void run() {
                int position = getCurrentPageIndex();
                if(tabLayout.getTabCount() > position) {
                    tabLayout.getTabAt(position).select();
                }
            }
        });
    }

    protected void selectCurrentTab() {
        int index = getCurrentPageIndex();
        if(tabLayout != null && tabLayout.getTabCount() > index) {
            tabLayout.getTabAt(index).select();
        }
    }

    public void scrollToSymbol(String symbol, boolean selectRow) {

        // Empty symbols are ignored. Otherwise the filter is cleared so the row can be shown, and
        // the symbol is selected.
        if(Logger.isNotEmpty(symbol)) {
            final QuotesAdapter adapter = getAdapter();
            adapter.clearFilter();
            adapter.selectSymbol(symbol, -1);

            // With selectRow set, the list also scrolls to the index of the selected row, posted
            // to the list so the scroll runs on its next pass.
            if (selectRow && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        List<QuotesTableRow> rows = adapter.getDisplayedRows();
                        QuotesTableRow selected = (QuotesTableRow) adapter.getSelectedRow();
                        if (rows != null && selected != null) {
                            final int index = rows.indexOf(selected);
                            if (index >= 0) {
                                final OneWayScrollPaceableRecyclerView recyclerView = pageSwiper.getCurrentPage().getRecyclerView();
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.scrollToColumn(index);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    protected void setupTabs() {
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        populateTabs();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The new-page tab is recognised by its caption; choosing it opens dialog 103
                // instead of moving to a page.
                if(tab.getText().equals(StringResources.getString(R.string.NEW_WATCHLIST_CAPTION))) {
                    showDialogSafely(103);
                } else if(position != getCurrentPageIndex()) {
                    pageSwiper.gotoPage(position);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        selectCurrentTab();
    }

    public String[] getPageSymbols() {
        return getSymbols(getAdapter().getRows());
    }

    private void refreshTabs() {
        populateTabs();
        selectCurrentTab();
    }

    public void searchSymbol(CharSequence text) {
        if (pageSwiper != null) {
            String filter = text.toString().trim();
            // Blank text does nothing and keeps any pending search.
            if (0 == filter.length()) {
                return;
            }
            // The filter is upper-cased and matched as a prefix of each quote's symbol, then its
            // local symbol, then its description, each upper-cased. For example, "ib" matches a
            // symbol "IBM".
            filter = filter.toUpperCase();
            List<ContractDetails> contracts = new ArrayList<>();
            List<ContractId> conids = new ArrayList<>();

            List<QuotePage> pages = getPageTracker().getPages();
            int pageIdx = -1;
            String codeConId = null;
            int k = pages.size();

            for (int i = 0; i < k; i++) {
                QuotePage page = pages.get(i);
                Vector<QuoteEntry> quotes = page.getQuotes();

                int r = quotes.size();
                for (int j = 0; j < r; j++) {
                    QuoteEntry contract = quotes.get(j);
                    String symb = contract.getSymbol();
                    boolean addSymbol = Logger.isNotEmpty(symb) && symb.toUpperCase().startsWith(filter);
                    if (!addSymbol) {
                        symb = Logger.notNull(contract.getLocalSymbol());
                        addSymbol = symb.toUpperCase().startsWith(filter);
                    }
                    if (!addSymbol) {
                        symb = Logger.notNull(contract.getDescription());
                        addSymbol = symb.toUpperCase().startsWith(filter);
                    }
                    if (!addSymbol) {
                        continue;
                    }
                    ContractId cid = contract.getContractId();
                    // A contract on several pages counts once, kept with the first page where it
                    // appears.
                    if (conids.contains(cid)) {
                        continue;
                    }
                    contracts.add((ContractDetails) contract);
                    conids.add(cid);
                    cid = contract.getContractId();
                    codeConId = cid == null ? null : cid.getFullId();
                    pageIdx = i;
                }
            }
            // With exactly one match, pageIdx and codeConId belong to it: the swiper goes to its
            // page, then selects the contract and scrolls to it. Several matches open the search
            // results screen, and none shows a toast.
            int size = contracts.size();

            if(size == 0) {
                Toast.makeText(getContext(), StringResources.getString(R.string.NO_TICKERS_FOUND), Toast.LENGTH_SHORT).show();
            } else if(size == 1) {
                final String resultId = codeConId;
                gotoPageThen(pageIdx, new Runnable() {
                    @Override public void run() {
                        scrollToSymbol(resultId, true);
                    }
                });
            } else {
                openSearchResults(filter, contracts, size);
            }
            pendingSearchText = null;
        } else {
            // Before the swiper exists, the text is kept for applyPendingSearch.
            pendingSearchText = text;
        }
    }

    void applyPendingSearch() {
        if(pendingSearchText != null) {
            searchSymbol(pendingSearchText);
        }
    }

    @Override
    public void onRowUpdated(TableRow row) {
        // Row updates go to the shown page's adapter; with no adapter they are dropped.
        QuotesAdapter adapter = getAdapter();
        if(adapter != null) {
            adapter.updateRow(row);
        }
    }

    /**
     * A message for the screen: a row's market data is not available (its availability, and the
     * row's exchange and symbol), as the rows' listener tells it.
     */
    public void onMessageReceived(String messageType, NameValue message) {
        onMarketDataUnavailable(messageType, message);
    }

    @Override
    public boolean isMarketDataDialogSuppressed() {
        return false;
    }

    @Override
    public void onMarketDataUnavailable(String str, NameValue msg) {
        // Messages accumulate. The first one shows dialog 6, and later ones update the text of the
        // open dialog.
        marketDataAvailability.add(str, msg);
        if(marketDataDialog == null) {
            showDialogSafely(6);
        } else {
            marketDataDialog.setMessage(marketDataAvailability.getMessage());
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public QuotesPageTracker getPageTracker() {
        // Returns null while no presenter exists, that is, before onCreateGuarded.
        return getQuotes() == null ? null : getQuotes().getTracker();
    }

    @Override
    public View createPageView() {
        // Each page gets its own inflated list with dividers, no item animations and the shared
        // row click listener.
        View view = inflater.inflate(R.layout.quote_page, null, false);
        OneWayScrollPaceableRecyclerView recyclerView = (OneWayScrollPaceableRecyclerView)view.findViewById(R.id.quotes_list);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        // A horizontal scroll that reaches the table's edge hands the gesture to the swiper,
        // passing on which side was reached.
        recyclerView.setHScrollListener(new FixedColumnTableLayoutManager.EdgeListener() {
            @Override public void onEdgeReached(boolean isLeftEdge) {
                pageSwiper.navigate(isLeftEdge);
            }
        });
        recyclerView.setItemAnimator(null);
        recyclerView.setOnRowClickListener(rowClickListener);
        return view;
    }

    @Override
    public int getTargetPageIndex(PageSwiper.PageTarget target) {
        // Example with current index 2: PREVIOUS gives 3, NEXT gives 1, null gives 2, and any
        // other target gives its own offset.
        return target == PageSwiper.PageTarget.PREVIOUS ? getCurrentPageIndex() + 1 : (target == PageSwiper.PageTarget.NEXT ? getCurrentPageIndex() - 1 : (target == null ? getCurrentPageIndex() : target.getOffset()));
    }

    @Override
    public void onMarketDataChoice(boolean realTime) {
        // The choice is stored before the dialog is closed and the storage cleared.
        marketDataAvailability.setChoice(realTime);
        dismissMarketDataDialog();
    }

    @Override
    public void dismissMarketDataDialog() {
        // Clearing the storage and the field lets the next message show a fresh dialog, and
        // removing dialog 6 makes the activity build it anew. The adapter is then redrawn.
        marketDataAvailability.clear();
        marketDataDialog = null;
        getActivity().removeDialog(6);
        QuotesAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getMarketDataMessage() {
        return marketDataAvailability.getMessage().toString();
    }

    public void openSearchResults(String text, List<ContractDetails> contracts, int contractsSize) {
        Intent intent = new Intent(getContext(), QuotesSearchActivity.class);
        // The matches and the filter text (as the page name) go to the search results screen,
        // started with request code 100, so the chosen contracts come back through
        // addSelectedContracts.
        ContractSelectedParcelable[] pageContracts = new ContractSelectedParcelable[contractsSize];
        for (int i = 0; i < contractsSize; i++) {
            ContractDetails contract = contracts.get(i);
            pageContracts[i] = new ContractSelectedParcelable(contract);
        }
        intent.putExtra("atws.quotes.contracts", pageContracts);
        intent.putExtra("atws.quotes.pageName", text);
        launcher.startSelectContract(intent);
    }

    protected void openContractSearch() {
        openContractQuery((String) null);
    }

    public void openContractQuery(String contractQuery) {
        Intent intent = new Intent(getContext(), QueryContractActivity.class);
        if (contractQuery != null) {
            intent.putExtra("atws.form.selectcontract.contractQuery", contractQuery);
        }
        // Asks the query screen to return here. It is started with request code 1, whose result
        // adds the chosen contracts.
        intent.putExtra("atws.form.selectcontract.returnToParent", true);
        launcher.startContractDetails(intent);
    }

    /**
     * Links page changes to the tracker and to each page's adapter. Directions run against the
     * tracker: previous moves to the higher index and next to the lower one, as canGoPrevious and
     * canGoNext show.
     */
    public class QuotePageSwiper extends PageSwiper<QuotesAdapter> {
        /**
         * Set in onPageSelected only while render timing is on. Durations are nanoTime differences
         * divided by 1E06, which gives milliseconds.
         */
        private long startTime;

        QuotePageSwiper(PageSwipeListener<QuotesAdapter> owner, int parentId, boolean preloadSinglePage) {
            super(owner, parentId, preloadSinglePage);
        }

        @Override
        protected boolean canGoPrevious() {
            return getPageTracker().hasNext();
        }

        @Override
        protected boolean canGoNext() {
            return getPageTracker().hasPrevious();
        }

        @Override
        protected void onPageSelected(PageTarget target) {
            if (RenderTimingLog.enabled) {
                RenderTimingLog.logAndReset("onBeforeChange");
                startTime = System.nanoTime();
            }
            // The page being left stores its scroll position, stops its updates and turns off
            // remeasuring before the switch.
            QuotesAdapter adapter = (QuotesAdapter)getCurrentPage().getContent();
            adapter.saveScrollState(getCurrentPage().getRecyclerView());
            adapter.pauseUpdates();
            adapter.onPageHidden();
            FixedColumnTableLayoutManager lm = (FixedColumnTableLayoutManager)getCurrentPage().getRecyclerView().getLayoutManager();
            lm.setRemeasureOnLayout(false);
        }

        @Override
        protected void onSwitchStart() {
            if (RenderTimingLog.enabled) {
                double totalTime = (System.nanoTime() - startTime) / 1E06;
                Logger.warning("animationStarted in " + totalTime + " ms");
                RenderTimingLog.logTimings("animationStarted");
            }
        }

        @Override
        protected void onPageShown(PageTarget target) {
            tabLayout.setEnabled(true);
            int index = BaseQuotesFragment.this.getTargetPageIndex(target);
            // The tracker follows the swiper first. If the swiper has no current page, it syncs
            // its pages with the tracker and looks again.
            getPageTracker().selectPage(index);
            Page curPage = getCurrentPage();
            if (curPage == null) {
                syncPages();
                curPage = getCurrentPage();
            }

            QuotesAdapter adapter = (QuotesAdapter)curPage.getContent();
            // The shown adapter gets its column layout and the shared quote listener, and its
            // updates resume.
            adapter.applyColumnLayout(adapter.getColumnLayout());
            adapter.setQuoteListener(quoteListener);
            adapter.resumeUpdates();
            adapter.onFragmentResumed();
            selectCurrentTab();
            updateDataMode();
            RecyclerView page = curPage.getRecyclerView();
            FixedColumnTableLayoutManager tableLayoutManager = (FixedColumnTableLayoutManager)page.getLayoutManager();
            // Remeasuring is turned back on before the scroll position is restored and the layout
            // state is reset with false.
            tableLayoutManager.setRemeasureOnLayout(true);
            adapter.restoreScrollState(page);
            tableLayoutManager.resetLayoutState(false);
            resumeAdapter(adapter);
            if (RenderTimingLog.enabled) {
                double totalTime = (System.nanoTime() - startTime) / 1E06;
                Logger.warning("animationFinished in " + totalTime + " ms");
            }
        }

        @Override
        protected void onAfterChange(View page) {
            if (RenderTimingLog.enabled) {
                RenderTimingLog.logAndReset("onAfterChange+");
            }
        }

        public void gotoPage(final int targetIndex) {
            gotoPageAnimated(targetIndex, null);
        }

        public void gotoPageAnimated(final int targetIndex, final Runnable completion) {
            PageTarget target = new PageTarget(targetIndex);
            int curIdx = BaseQuotesFragment.this.getCurrentPageIndex();

            // The direction follows the index: a higher index uses the forward animation, a lower
            // one the reverse animation, and an equal one shows the page without animation. The
            // completion is passed along in every case.
            if(targetIndex > curIdx) {
                showPage(target, completion);
            } else if(targetIndex < curIdx) {
                showPageReverse(target, completion);
            } else {
                Logger.info("QuotePageSwiper.gotoPage() no page change animation required");
                showPageWithoutAnimation(target, completion);
            }
        }

        @Override public void refresh() {
            // After the base rebuild, the tracker's current page is shown again.
            super.refresh();
            int pageIndex = getPageTracker().getCurrentIndex();
            Logger.info("QuotePageSwiper.refreshView() pageIndex=" + pageIndex);
            gotoPage(pageIndex);
        }

        void initPages() {
            // Restores the state or refreshes the selection of the shown page's adapter, the same
            // step onPageShown ends with.
            resumeAdapter((QuotesAdapter)getCurrentPage().getContent());
        }

        /** On the fragment's first start: the shown page's quotes start and its adapter is resumed, as onPageShown does. */
        public void initialize() {
            ((QuotesAdapter) getCurrentPage().getContent()).resumeUpdates();
            initPages();
        }

        /** The shown page: its adapter and its list. */
        PageSwiper.Page<QuotesAdapter> getViewHolder() {
            return getCurrentPage();
        }

        private void resumeAdapter(final QuotesAdapter adapter) {
            // An adapter that is still updating gets its selection refreshed 600 ms later on the
            // current page's list; otherwise its saved state is restored at once.
            if(adapter.isUpdating()) {
                PageSwiper.Page currentPage = pageSwiper.getCurrentPage();
                if(currentPage != null) {
                    currentPage.getRecyclerView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshSelection();
                        }
                    }, 600L);
                }
            } else {
                adapter.onRestoreState();
            }
        }
    }
}
