/*
 * Screen listing the user's scanners. A ScannersListLogic built in onCreateContent holds the rows,
 * model, dialogs and saved state, and the activity forwards results, context-menu removals,
 * dialogs and state to it. The context menu offers removal only for rows that are neither default
 * nor read-only. The overflow items create a scanner, open ScannerListEditActivity with request
 * code 2, or remove the selected row. Results reach the logic only when they are OK and carry
 * data.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import atws.activity.base.ActivityMarker;
import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.pageconfig.PageItemsListener;
import atws.shared.activity.scanners.ScannersListArgs;
import atws.shared.activity.scanners.ScannersListLogic;
import atws.shared.activity.scanners.ScannersListPage;
import atws.shared.activity.scanners.ScannersListRow;
import atws.shared.activity.scanners.ScannersListView;
import atws.shared.resources.StringResources;

import data.table.TableRow;

import java.util.ArrayList;
import java.util.List;

public class ScannersListActivity
        extends BaseActivity<ScannersListController>
        implements ActivityMarker,
        ActivityListener,
        PageConfigProvider,
        ScannersListView {

    /**
     * Set in onCreateContent; every other callback depends on it.
     */
    private ScannersListLogic scannersLogic;

    @Override
    public ScannersListPage getScannersPage() {
        return super.getCurrentController();
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.SCANNERS_LIST_KEY;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_3dot;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.scanners_list);
        getToolbar().setTitleText(StringResources.getString(R.string.SCANNERS));
        scannersLogic = new ScannersListLogic();
        scannersLogic.initialize(this, getWindow().getDecorView());
    }

    @Override
    public ScannersListPage createController(ScannersListArgs args) {
        return new ScannersListController(args, getActivityKey());
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data never reach the logic; requestCode is passed
        // through unchanged so the logic can dispatch on it.
        if (resultCode == Activity.RESULT_OK && data != null) {
            scannersLogic.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        // The long-pressed position indexes straight into the logic's row model, so the list and
        // the row model have to stay in the same order.
        ScannersListRow scannerslistrow = (ScannersListRow) scannersLogic.getRowModel().getRows().getRow(adaptercontextmenuinfo.position);
        // For default rows and read-only scanners nothing is inflated, so the menu stays without
        // the remove entry.
        if (!scannerslistrow.isDefault() && !scannerslistrow.getScanner().isReadOnly()) {
            getMenuInflater().inflate(R.menu.scanners_list_context_menu, contextmenu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) menuitem.getMenuInfo();
        boolean flag = false;
        // Only the remove item is handled here, removing the row at the long-pressed position; any
        // other item goes to the base class.
        switch (menuitem.getItemId()) {
            case R.id.remove_scanner:
                scannersLogic.removeScanner(adaptercontextmenuinfo.position);
                flag = true;
                break;

            default:
                flag = super.onContextItemSelected(menuitem);
                break;
        }
        return flag;
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        // Dialogs the logic does not create come back as null and fall back to the base activity.
        Dialog dialog = scannersLogic.createDialog(i);
        if (dialog == null) {
            dialog = super.onCreateDialog(i);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        // Only dialog 82 gets an item list, and only if it implements PageItemsListener. Each pair
        // holds a label and an enabled flag: remove is enabled when a selected row exists and is
        // not default, and edit page when the model has at least one item. Example: no selection
        // (position -1) with three scanners gives remove disabled and edit page enabled.
        if (i == 82 && (dialog instanceof PageItemsListener)) {
            int position = scannersLogic.getListView().getSelectedItemPosition();
            TableRow tablerow = null;
            if (position >= 0) {
                tablerow = scannersLogic.getRowModel().getRows().getRow(position);
            }
            PageItemsListener pageitemslistener = (PageItemsListener) dialog;
            ArrayList arraylist = new ArrayList();
            arraylist.add(new Pair(StringResources.getString(R.string.REMOVE_SCANNER), Boolean.valueOf(tablerow != null && !tablerow.isDefault())));
            arraylist.add(new Pair(StringResources.getString(R.string.EDIT_PAGE), Boolean.valueOf(scannersLogic.getModel().getItems().size() > 0)));
            pageitemslistener.onItemsLoaded(arraylist);
        }
    }

    @Override
    protected void onSaveStateGuarded(Bundle savedInstanceState) {
        // All saved state is written by the logic.
        scannersLogic.saveState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The base restore runs first, and then the logic reads its own saved values.
        scannersLogic.restoreState(savedInstanceState);
    }

    @Override
    protected PageType getDefaultController() {
        return (ScannersListController) scannersLogic.getActiveController();
    }

    public void createScanner() {
        scannersLogic.startCreateScanner();
    }

    public void editPage() {
        scannersLogic.startEditPage();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> items = new ArrayList<>();
        // This action calls createScanner on the logic directly, while the public createScanner
        // method of this activity calls startCreateScanner.
        Runnable createScannerAction = new Runnable() {
            @Override
            public void run() {
                scannersLogic.createScanner();
            }
        };
        items.add(new PageConfigContext<>(
                StringResources.getString(R.string.CREATE_SCANNER),
                PageConfigContext.ItemType.ACTION,
                createScannerAction,
                null,
                "CreateScanner"));

        Runnable editPageAction = new Runnable() {
            @Override
            public void run() {
                // Opens the list editor with request code 2; onActivityResultGuarded2 passes its
                // result to the logic when the result is OK and carries data.
                Intent intent = new Intent(ScannersListActivity.this, ScannerListEditActivity.class);
                startActivityForResult(intent, 2);
            }
        };
        items.add(new PageConfigContext<>(
                StringResources.getString(R.string.EDIT_PAGE),
                PageConfigContext.ItemType.ACTION,
                editPageAction,
                null,
                "EditPage"));

        Runnable removeScannerAction = new Runnable() {
            @Override
            public void run() {
                // Uses the list view's selected position, which is -1 when nothing is selected,
                // and hands it to the logic unchanged.
                scannersLogic.removeScanner(scannersLogic.getListView().getSelectedItemPosition());
            }
        };
        items.add(new PageConfigContext<>(
                StringResources.getString(R.string.REMOVE_SCANNER),
                PageConfigContext.ItemType.ACTION,
                removeScannerAction,
                null,
                "RemoveScanner"));
        return items;
    }
}
