/*
 * Shows the rows of a single scanner as a scrolling table. A ScannerListLogic built in
 * onCreateContent, and initialized again on every resume, owns the table adapter and the
 * presenter; the activity forwards table updates, reloads and error display to it. A TableScroller
 * keeps the list's scroll position, restoring it from saved state on create and from the intent
 * extras once content has loaded and on resume. When the current scanner is a ViewRow, the
 * overflow menu offers an edit action that opens the filter settings with request code 2, and an
 * OK result from it is handed back to the logic.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import atws.activity.base.RootActivityProvider;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.navigation.ActivityDescriptor;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.scanners.ScannerFilterSettings;
import atws.shared.activity.scanners.ScannerModel;
import atws.shared.activity.scanners.ScannerPresenter;
import atws.shared.activity.scanners.ScannerScreen;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.AdapterModel;
import atws.shared.ui.table.ScrollControlListView;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableUpdate;
import atws.shared.util.TableScroller;
import atws.ui.table.TableActivity;

import contract.ContractId;
import app.parse.NameValue;
import app.parse.ViewRow;

import java.util.ArrayList;
import java.util.List;

public class ScannerActivity
        extends TableActivity<ScannerController>
        implements RootActivityProvider,
        PageTabListener.PageTabCallback,
        ActivityListener,
        PageConfigProvider,
        ScannerScreen {

    /**
     * Created in onCreateContent from the list view; the null checks in later callbacks cover
     * calls made before it exists.
     */
    private TableScroller tableScroller;

    /**
     * Owns the adapter returned by getTableModel and the presenter; the casts to
     * ScannerListController below depend on ScannerListLogic.createAdapter having built that
     * adapter.
     */
    private ScannerListLogic scannerLogic;

    @Override
    protected AdapterModel getAdapterModel() {
        return getTableModel();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back_3dot;
    }

    @Override
    protected int getListViewId() {
        return R.id.quotes_list;
    }

    protected TableModel getTableModel() {
        return scannerLogic.getAdapter();
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.SCANNER_KEY;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.scanner_new);
        scannerLogic = new ScannerListLogic();
        scannerLogic.initialize(this, getWindow().getDecorView(), null);
        tableScroller = new TableScroller((ScrollControlListView) getListView());
        tableScroller.restoreState(savedInstanceState);
        ((ScannerListController) scannerLogic.getAdapter()).setOnLoaded(new Runnable() {
            @Override
            public void run() {
                // Runs when the adapter finishes loading. It reselects the contract the
                // presenter's tab listener currently points at, skipping this when there is no
                // presenter or listener, then reapplies the scroll position from the intent
                // extras.
                ScannerPresenter presenter = scannerLogic.getPresenter();
                PageTabListener tabListener;
                if (presenter != null) {
                    tabListener = presenter.getTabListener();
                } else {
                    tabListener = null;
                }

                if (tabListener != null) {
                    tabListener.selectContract((ContractId) tabListener.getCurrentItem());
                }
                if (tableScroller != null) {
                    tableScroller.restoreState(getIntent().getExtras());
                }
            }
        });
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        // Only request code 2, the code used by the edit action in getContexts, is handled, and
        // only when the result is OK; every other result is dropped.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                scannerLogic.handleResult(requestCode, data);
            }
        }
    }

    @Override
    protected PageType<?> getDefaultController() {
        // Returns the logic's presenter as the default page controller; the cast requires it to be
        // a ScannerController, which is what createScannerController builds.
        return (ScannerController) scannerLogic.getPresenter();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ScannerPresenter createScannerController(ScannerModel model) {
        return new ScannerController(model, getActivityKey());
    }

    @Override
    public ListView getScreenListView() {
        return getListView();
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        tableScroller.saveState(outState);
        tableScroller.restoreFromIntent(getIntent());
        super.onSaveStateGuarded(outState);
    }

    @Override
    public ScannerPresenter getPresenter() {
        return getCurrentController();
    }

    @Override
    protected void onResumeGuarded() {
        // The logic is initialized again on every resume, after the first initialization in
        // onCreateContent, and before the base resume and the content reload.
        scannerLogic.initialize(this, getWindow().getDecorView(), null);
        super.onResumeGuarded();
        ((ScannerListController) scannerLogic.getAdapter()).reloadContent();
        if (tableScroller != null) {
            tableScroller.restoreState(getIntent().getExtras());
        }
    }

    /**
     * Entry point for a full refresh: it takes the scroll position from the intent, then asks the
     * adapter to reload its content.
     */
    public void reload() {
        if (tableScroller != null) {
            tableScroller.restoreFromIntent(getIntent());
        }
        ((ScannerListController) scannerLogic.getAdapter()).reloadContent();
    }

    public void showErrors(final String[] errors) {
        // runOnUiThread lets this be called from any thread; the window background is switched to
        // the error drawable and the error strings go to the logic's header handling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setBackgroundDrawableResource(R.drawable.error_bg);
                scannerLogic.hideTableHeader(errors);
            }
        });
    }

    @Override
    public ActivityDescriptor<ScannerActivity> getRoot() {
        // Each call returns a new descriptor that names this class as the root screen.
        return new ActivityDescriptor<>(ScannerActivity.class);
    }

    @Override
    public void onQuotesChanged(TableUpdate tableUpdate) {
        ((ScannerListController) scannerLogic.getAdapter()).applyUpdate(tableUpdate);
    }

    @Override
    public void onEvent(String eventName, NameValue data) {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> items = new ArrayList<>();
        // The edit item is offered only when the scanner is a ViewRow, because
        // ScannerFilterSettings.createIntent takes one; otherwise the returned list is empty.
        if (scannerLogic.getScanner() instanceof ViewRow) {
            Runnable editAction = new Runnable() {
                @Override
                public void run() {
                    Intent intent = ScannerFilterSettings
                            .createIntent(ScannerActivity.this, (ViewRow) scannerLogic.getScanner());
                    startActivityForResult(intent, 2);
                }
            };

            items.add(new PageConfigContext<>(
                    StringResources.getString(R.string.EDIT_SCANNER),
                    PageConfigContext.ItemType.ACTION,
                    editAction,
                    null,
                    "EditScanner"));
        }
        return items;
    }
}
