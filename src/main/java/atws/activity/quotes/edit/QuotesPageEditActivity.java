/*
 * Edits the quote rows of one watchlist page in a checkable table, so that the user can delete the
 * checked rows or move them to another page picked from a dialog. For each other page, the rows
 * moved into it are kept in a list alongside that page's name and existing row count. These travel
 * through saved state and launched intents as string arrays built from each row's getTitle, which
 * restore passes to findQuote as conids. After each change, handleBackPressed recounts the checked
 * rows and updates the toolbar title, the tool buttons and the header theme.
 */
package atws.activity.quotes.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import atws.app.R;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.resources.StringResources;
import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.RowAdapterItems;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.SymbolRowHolder;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.table.TableViewHolder;

import contract.ContractId;
import data.contract.ContractDetails;

import java.util.ArrayList;

/**
 * Watchlist mutable page editor.
 */
public class QuotesPageEditActivity extends QuotesEditBaseActivity<EditableQuoteRow> {

    /**
     * Resolved once, when the class loads, not per activity.
     */
    private static final String editTitle = StringResources.getString(R.string.EDIT);
    private static final String selectedLabel = StringResources.getString(R.string.SELECTED);

    private View deleteToolView;
    private View moveToolView;

    private QuotesPageEditAdapter adapter;
    /**
     * Names of the other pages, in the order the move dialog lists them; the same index addresses
     * otherPageListValues and otherPageListSize.
     */
    private String[] otherPageList;
    /**
     * Rows moved into each other page during this edit session; an entry may be null until a first
     * move to that page.
     */
    private ArrayList<EditableQuoteRow>[] otherPageListValues;
    /**
     * Row count each other page already held, added to the moved rows when checking the page
     * limit.
     */
    private int[] otherPageListSize;
    /**
     * Set by deletes, moves and restored moves; combined with the base class's change check in
     * hasUnsavedChanges.
     */
    private boolean contentModified;

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_quote_edit_tools;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        otherPageList = null;

        // A saved-state bundle wins over the launching intent's extras; both use the same keys, so
        // one reading path serves both.
        Bundle saved = savedInstanceState;
        if (saved == null) {
            saved = getIntent().getExtras();
        }

        if (saved != null) {
            otherPageList = saved.getStringArray("atws.form.quotes.quotesOtherPageList");
            otherPageListSize = saved.getIntArray("atws.form.quotes.quotesOtherPageListSize");
            // Sized to the page names so restoreOtherPages can fill it by index; it stays null
            // when no names were passed.
            otherPageListValues = otherPageList != null ? new ArrayList[otherPageList.length] : null;
            Object[] ov = (Object[]) saved.getSerializable("atws.form.quotes.quotesOtherPageListValues");
            // restoreOtherPages needs otherPageListValues already allocated by the line above.
            if (ov != null && ov.length > 0) {
                restoreOtherPages(ov);
            }
            contentModified = saved.getBoolean("atws.form.quotes.quotesPageContentModifiedFlag", false);
        }

        TwsToolbar toolbar = getToolbar();
        if (toolbar != null) {
            deleteToolView = toolbar.findViewById(R.id.deleteTool);
            if (deleteToolView != null) {
                deleteToolView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelected();
                    }
                });
            }

            moveToolView = toolbar.findViewById(R.id.moveTool);
            if (moveToolView != null) {
                moveToolView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no other pages there is nowhere to move to, so a toast is shown
                        // instead of the dialog.
                        if (otherPageList == null || otherPageList.length == 0) {
                            Toast.makeText(QuotesPageEditActivity.this, R.string.PAGE_NOT_CREATED_TO_MOVE, Toast.LENGTH_LONG).show();
                        } else {
                            // This id must match the one onCreateDialog checks.
                            showDialog(116);
                        }
                    }
                });
            }
        }

        handleBackPressed();
    }

    private Dialog createMoveDialog() {
        DialogInterface.OnClickListener moveTo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the clicked position in the adapter built from otherPageList, so it is
                // used directly as the page index.
                dialog.dismiss();
                moveToPage(which);
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setAdapter(createMoveAdapter(), moveTo).setTitle(getResources().getString(R.string.MOVE_TO_WATCHLIST)).create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private ArrayAdapter<String> createMoveAdapter() {
        return new ArrayAdapter<String>(this, R.layout.simple_list_item_custom, otherPageList);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 116) {
            return createMoveDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        super.onSaveStateGuarded(outState);
        outState.putStringArray("atws.form.quotes.quotesOtherPageList", otherPageList);
        outState.putIntArray("atws.form.quotes.quotesOtherPageListSize", otherPageListSize);
        if (otherPageListValues != null) {
            outState.putSerializable("atws.form.quotes.quotesOtherPageListValues", getOtherPageValues());
        }
        // Stores the combined result, so a restored session keeps its unsaved state even when only
        // the base class saw changes.
        outState.putBoolean("atws.form.quotes.quotesPageContentModifiedFlag", hasUnsavedChanges());
    }

    /**
     * Remove all selected quotes from the list.
     */
    private void deleteSelected() {
        // With nothing checked the list is left untouched and no refresh happens.
        if (getSelectedCount() > 0) {
            ArrayList<EditableQuoteRow> rows = adapter.getRows();

            ArrayList<EditableQuoteRow> unselected = new ArrayList<EditableQuoteRow>();
            for (int i = 0; i < rows.size(); i++) {
                EditableQuoteRow row = rows.get(i);
                if (!row.isChecked()) {
                    unselected.add(row);
                } else {
                    // Any checked row means at least one deletion, so the page counts as modified.
                    contentModified = true;
                }
            }

            // to delete them just don't move to new rows list.
            replaceQuotes(unselected);
        }
    }

    /**
     * Move all the selected quotes to the specified other page. Unselected quotes stay on the current page.
     */
    private void moveToPage(int pageId) {
        boolean overSizedBlock = false;

        // An index outside either array silently does nothing.
        if (pageId < otherPageListValues.length && pageId < otherPageListSize.length) {
            int otherPageSize = otherPageListSize[pageId];
            ArrayList<EditableQuoteRow> otherPageRows = otherPageListValues[pageId];
            if (otherPageRows == null) {
                otherPageRows = new ArrayList<EditableQuoteRow>();
                otherPageListValues[pageId] = otherPageRows;
            }

            // target page is already full
            if (otherPageRows.size() + otherPageSize >= QuotePage.MAX_ROWS) {
                Toast.makeText(this, StringResources.formatString(R.string.PAGE_SIZE_FULL_TO_MOVE, new Object[]{Integer.toString(QuotePage.MAX_ROWS)}), Toast.LENGTH_LONG).show();
                return;
            }

            ArrayList<EditableQuoteRow> quoteRows = adapter.getRows();
            ArrayList<EditableQuoteRow> unSelectedQuoteRows = new ArrayList<EditableQuoteRow>();
            for (int i = 0; i < quoteRows.size(); i++) {
                EditableQuoteRow row = quoteRows.get(i);
                if (row.isChecked()) {
                    // Checked row by row: for a page holding MAX_ROWS - 2 rows with five rows
                    // checked, the first two are moved and the other three stay here, still
                    // checked.
                    if (otherPageRows.size() + otherPageSize < QuotePage.MAX_ROWS) {
                        otherPageRows.add(row);
                    } else {
                        overSizedBlock = true;
                        unSelectedQuoteRows.add(row);
                    }
                } else {
                    unSelectedQuoteRows.add(row);
                }
            }
            if (overSizedBlock) {
                // some selected rows were not moved due to the page limit.
                Toast.makeText(this, StringResources.formatString(R.string.PAGE_MOVE_ALL_QUOTES_FAILED, new Object[]{Integer.toString(QuotePage.MAX_ROWS)}), Toast.LENGTH_LONG).show();
            }

            // Uses the target's total moved rows, including those from earlier moves, not just
            // this call's.
            contentModified = contentModified || otherPageRows.size() > 0;
            replaceQuotes(unSelectedQuoteRows);
        }
    }

    /**
     * Replaces the adapter's own row list in place, then refreshes the toolbar to match the new
     * selection count.
     */
    private void replaceQuotes(ArrayList<EditableQuoteRow> rowList) {
        adapter.getRows().clear();
        adapter.getRows().addAll(rowList);
        adapter.notifyRowsChanged();
        handleBackPressed();
    }

    /**
     * Builds one array per other page, in page order; a null page list becomes an empty array, and
     * null rows are skipped, which leaves null slots at the end.
     */
    private String[][] getOtherPageValues() {
        String[][] ret = null;
        if (otherPageListValues != null) {
            ret = new String[otherPageListValues.length][];
            int i = 0;
            for (ArrayList<EditableQuoteRow> rows : otherPageListValues) {
                ret[i] = new String[rows != null ? rows.size() : 0];
                if (rows != null) {
                    int j = 0;
                    for (EditableQuoteRow row : rows) {
                        if (row == null) {
                            continue;
                        }

                        ret[i][j] = row.getTitle();
                        j++;
                    }
                }
                i++;
            }
        }
        return ret;
    }

    /**
     * For state restore only.
     *
     * @param titleValues all pages values.
     */
    private void restoreOtherPages(Object[] titleValues) {
        if (otherPageListValues == null || titleValues == null) {
            return;
        }
        for (int i = 0; i < titleValues.length; i++) {
            String[] pageTitleValues = (String[]) titleValues[i];
            ArrayList<EditableQuoteRow> rows = new ArrayList<EditableQuoteRow>();
            if (pageTitleValues != null && pageTitleValues.length > 0) {
                for (int j = 0; j < pageTitleValues.length; j++) {
                    if (pageTitleValues[j] == null || pageTitleValues[j].length() <= 0) {
                        continue;
                    }
                    rows.add(new EditableQuoteRow(findQuote(pageTitleValues[j]), true));
                    contentModified = true;
                }
            }
            // Pages with no saved titles get an empty list rather than null.
            otherPageListValues[i] = rows;
        }
    }

    @Override
    protected void launchIntent(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }

        // clear the selection so it does not persist on restore.
        int cnt = getAdapter().getCount();
        for (int i = 0; i < cnt; i++) {
            EditableQuoteRow rulesRow = getRow(i);
            rulesRow.setChecked(false);
        }

        // The other-page data goes out only when it exists, under the same keys that
        // onCreateContent reads.
        if (otherPageListValues != null) {
            Bundle extras = new Bundle();
            extras.putSerializable("atws.form.quotes.quotesOtherPageListValues", getOtherPageValues());
            intent.putExtras(extras);
            intent.putExtra("atws.form.quotes.quotesOtherPageList", otherPageList);
            intent.putExtra("atws.form.quotes.quotesOtherPageListSize", otherPageListSize);
        }

        super.launchIntent(intent);
    }

    @Override
    protected void onItemsUpdated() {
        handleBackPressed();
    }

    @Override
    protected TableAdapter<EditableQuoteRow> getAdapter() {
        return adapter;
    }

    @Override
    protected void restoreEditorState(Bundle initData, String[] conids, boolean[] selections) {
        // selections is indexed in step with conids; null conids are dropped and a null selections
        // array leaves every row unchecked. The adapter created here is what getSelectedCount and
        // handleBackPressed read.
        ArrayList<EditableQuoteRow> rows;
        if (conids != null) {
            rows = new ArrayList<EditableQuoteRow>(conids.length);
            for (int i = 0; i < conids.length; i++) {
                if (conids[i] != null) {
                    rows.add(new EditableQuoteRow(findQuote(conids[i]), selections == null ? false : selections[i]));
                }
            }
        } else {
            rows = new ArrayList<EditableQuoteRow>();
        }
        adapter = new QuotesPageEditAdapter(this, rows);
    }

    @Override
    protected boolean hasUnsavedChanges() {
        // True if this editor moved or deleted rows, or if the base class reports changed items.
        return contentModified || hasChangedItems();
    }

    private int getSelectedCount() {
        int count = 0;
        // Walks the adapter's items, so it needs restoreEditorState to have created the adapter.
        for (RowAdapterItems.SelectableRow row : adapter.getItems()) {
            count += row.isChecked() ? 1 : 0;
        }
        return count;
    }

    /**
     * Only refreshes the edit chrome from the current selection; it needs the toolbar and both
     * tool views to exist.
     */
    public final void handleBackPressed() {
        int count = getSelectedCount();
        // With rows checked the title is the count followed by the selected label; otherwise it
        // shows the plain edit title.
        getToolbar().setTitleText(count > 0 ? count + " " + selectedLabel : editTitle);
        deleteToolView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        moveToolView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        applyHeaderTheme(count > 0);
    }

    /**
     * Searches every watchlist page in order and returns the first contract whose getConidEx
     * equals the given string. When none matches, it builds a bare contract from the id, so the
     * result is never null.
     */
    private static ContractDetails findQuote(String conid) {
        ContractDetails contract = null;
        // first try to find the original contract among all watchlists.
        search:
        for (PersistentQuotesPage wl : WatchlistConfig.instance().getPages()) {
            for (ContractDetails v : wl.getQuotes()) {
                if (v.getConidEx().equals(conid)) {
                    contract = v;
                    // The labeled break leaves both loops at the first match.
                    break search;
                }
            }
        }
        if (contract == null) {
            // not found in any watchlist: create it from the conid
            contract = new ContractDetails(new ContractId(conid));
        }
        return contract;
    }


    /**
     * Table adapter that sets each row's checkbox from the row's checked state.
     */
    private static class QuotesPageEditAdapter extends TableAdapter<EditableQuoteRow> {

        public QuotesPageEditAdapter(Activity context, ArrayList<EditableQuoteRow> items) {
            // The given rows are copied into the adapter's own list, which replaceQuotes later
            // edits in place.
            super(context, R.layout.quote_edit_row_layout, new QuotesPageRowFactory(), new RowAdapterItems());
            getRows().addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            if (rowView != null) {
                // Set on every getView call because a reused row view may still show an earlier
                // row's checkbox state.
                CheckBox selectable = (CheckBox) rowView.findViewById(R.id.check_id);
                RowAdapterItems.SelectableRow row = getRowItem(position);
                if (selectable != null) {
                    selectable.setChecked(row.isChecked());
                }
            }
            return rowView;
        }
    }

    /**
     * Supplies the row holder used for every row of the edit table.
     */
    private static class QuotesPageRowFactory extends SymbolColumn {

        @Override
        public TableViewHolder createRowHolder(View rowView) {
            return new SymbolRowHolder(rowView, 75, false);
        }
    }
}
