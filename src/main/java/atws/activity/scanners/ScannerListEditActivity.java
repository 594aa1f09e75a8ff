/*
 * Edit screen for the list of scanners. It is built on the shared quotes edit base, with a
 * ScannerListEditLogic acting as its adapter and state source. The title shows either the number
 * of selected rows or a plain edit label, and the toolbar's delete tool appears only while
 * something is selected. Deleting rebuilds the adapter's items from the unselected ones and sets a
 * modified flag. That flag and the base's changed-items check together decide whether there are
 * unsaved changes, and the result is carried through saved state.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.quotes.edit.QuotesEditBaseActivity;
import atws.app.R;
import atws.shared.activity.scanners.ScannerListEditLogic;
import atws.shared.activity.scanners.ScannerListEditView;
import atws.shared.resources.StringResources;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.RowAdapterItems;
import atws.shared.ui.table.TableAdapter;

import java.util.ArrayList;

public class ScannerListEditActivity
        extends QuotesEditBaseActivity<ScannerListEditLogic.ScannerItem>
        implements ScannerListEditView {

    private View deleteButton;
    private boolean modified;
    /**
     * Created at the very start of onCreateContent, before super.onCreateContent receives the
     * restored state; getAdapter reads it.
     */
    private ScannerListEditLogic scannerModel;

    @Override
    protected TableAdapter<ScannerListEditLogic.ScannerItem> getAdapter() {
        return scannerModel.getAdapter();
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_scanner_edit_tools;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        scannerModel = new ScannerListEditLogic();
        scannerModel.initialize(this);
        // The logic turns the saved state into the bundle given to the base class; the modified
        // flag is read from that same bundle later, so it has to be non-null.
        Bundle state = scannerModel.restoreState(savedInstanceState);

        super.onCreateContent(state);
        TwsToolbar toolbar = getToolbar();
        if (toolbar != null) {
            deleteButton = toolbar.findViewById(R.id.deleteTool);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteSelected();
                    }
                });
            }
        }

        modified = state.getBoolean("atws.form.quotes.quotesPageContentModifiedFlag", false);
        updateTitle();
    }

    @Override
    protected void onItemsUpdated() {
        updateTitle();
    }

    @Override
    protected void restoreEditorState(Bundle state, String[] stringArray, boolean[] boolArray) {
        scannerModel.applyState(stringArray, boolArray);
    }

    @Override
    public Activity handleBackPressed() {
        return this;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    public final void updateTitle() {
        // Example: with 3 rows selected the title reads "3 " followed by the SELECTED string, the
        // delete tool is shown and the header gets its selected theme; with 0 it shows the EDIT
        // string and the tool is hidden.
        int selectedCount = countSelected();
        getToolbar().setTitleText((selectedCount > 0) ?
                (selectedCount + " " + StringResources.getString(R.string.SELECTED)) :
                StringResources.getString(R.string.EDIT));
        // deleteButton is only set when the toolbar contains a delete tool, and this line relies
        // on it having been found.
        deleteButton.setVisibility((selectedCount > 0) ? View.VISIBLE : View.GONE);
        applyHeaderTheme(selectedCount > 0);
    }

    private void deleteSelected() {
        // Any selected item marks the list as modified, and the unselected items, in their
        // original order, become the new item list. Example: items A, B, C with B selected leave
        // A, C.
        if (countSelected() > 0) {
            ArrayList<ScannerListEditLogic.ScannerItem> items = scannerModel.getAdapter().getItems();
            ArrayList<ScannerListEditLogic.ScannerItem> notSelected = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ScannerListEditLogic.ScannerItem item = items.get(i);
                if (!item.isSelected()) {
                    notSelected.add(item);
                } else {
                    modified = true;
                }
            }
            removeItems(notSelected);
        }
    }

    private int countSelected() {
        int res = 0;
        for (RowAdapterItems.SelectableRow row : scannerModel.getAdapter().getRows()) {
            if (row.isSelected()) {
                res++;
            }
        }
        return res;
    }

    /**
     * Despite the parameter name, these are the items to keep: the adapter's list is cleared and
     * refilled with them, then the view and title are refreshed.
     */
    private void removeItems(ArrayList<ScannerListEditLogic.ScannerItem> items) {
        scannerModel.getAdapter().getItems().clear();
        scannerModel.getAdapter().getItems().addAll(items);
        scannerModel.getAdapter().refresh();
        updateTitle();
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        super.onSaveStateGuarded(outState);
        // Stores the combined unsaved-changes result, not just the local flag, under the key that
        // onCreateContent reads back.
        outState.putBoolean("atws.form.quotes.quotesPageContentModifiedFlag", hasUnsavedChanges());
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return modified || hasChangedItems();
    }

    @Override
    protected void launchIntent(Intent intent) {
        // Clears every row's selection and the logic's selection state before the base class
        // launches the intent.
        int count = getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            getRow(i).setSelected(false);
        }
        scannerModel.resetSelection();
        super.launchIntent(intent);
    }
}
