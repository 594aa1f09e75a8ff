/*
 * Edits which contract details sections are shown. Each row pairs a section type with a selected
 * flag, and the rows are listed in a table adapter. restoreEditorState builds the rows either from
 * saved or default sections, or from given section names with flags read from a bundle.
 * onSaveStateGuarded writes the flags back per row, and launchIntent stores the rows' order and
 * flags in user storage before finishing with RESULT_OK. hasUnsavedChanges compares the rows
 * against the stored sections.
 */
package atws.activity.contractdetails2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import utils.Logger;

import atws.activity.quotes.edit.QuotesEditBaseActivity;
import atws.app.R;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.PersistentPageType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.table.RowEditorDefaults;
import atws.shared.ui.table.TableAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CdSectionEditorActivity extends QuotesEditBaseActivity<LineWriter> {

    /**
     * Null until restoreEditorState builds it; getAdapter returns this field.
     */
    private SectionEditorTable m_table;

    @Override
    protected int getContractView() {
        return R.string.SECTIONS;
    }

    @Override
    protected TableAdapter<LineWriter> getAdapter() {
        return m_table;
    }

    @Override
    protected boolean hasSelectAll() {
        return false;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_column_edit_tools;
    }

    @Override
    protected void onItemsUpdated() {
    }

    @Override
    protected void restoreEditorState(Bundle savedInstanceState, String[] uniqueColumns, boolean[] savedSelectedColumns) {
        ArrayList<LineWriter> list = new ArrayList<LineWriter>();

        // if no specified items, use persist ones
        if (uniqueColumns == null) {
            // Only visible section types become rows, in the map's key order, each with its stored
            // flag.
            Map<PersistentPageType, Boolean> saved = getSavedSections();
            if (saved == null) {
                saved = getDefaultSections();
            }
            for (PersistentPageType sectionType : saved.keySet()) {
                if (sectionType.isVisible()) {
                    list.add(createRow(sectionType, saved.get(sectionType)));
                }
            }
        } else {
            boolean[] restoredState = null;
            Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
            if (bundle != null) {
                restoredState = bundle.getBooleanArray("atws.selected_items");
            }

            // Names are matched against the default sections, so a name with no visible default
            // section adds no row.
            Map<PersistentPageType, Boolean> sections = getDefaultSections();

            for (int i = 0; i < uniqueColumns.length; i++) {
                String uniqueColumn = uniqueColumns[i];
                // For the intent's extras, skipped names still use up their index, so restoredState
                // stays aligned with the positions in uniqueColumns; saved instance state is per row.
                if (uniqueColumn == null) {
                    continue;
                }

                for (PersistentPageType sectionType : sections.keySet()) {
                    if (Logger.equal(uniqueColumn, sectionType.name()) && sectionType.isVisible()) {
                        // For example, with names [A, null, B] and extras flags [true, false,
                        // true], B reads index 2. From saved instance state the array holds one
                        // flag per row, so B reads index 1.
                        boolean selected = restoredState == null ? false : restoredState[savedInstanceState == null ? i : list.size()];
                        list.add(createRow(sectionType, selected));
                        break;
                    }
                }
            }
        }
        m_table = new SectionEditorTable(this, list);
    }

    @Override
    protected void onSaveStateGuarded(Bundle bundle) {
        super.onSaveStateGuarded(bundle);
        // One flag per row in row order, which restoreEditorState reads back by row position.
        int count = getAdapter().getCount();
        boolean[] arr = new boolean[count];
        for (int i = 0; i < count; i++) {
            LineWriter col = getAdapter().getItem(i);
            arr[i] = col.isSelected();
        }
        bundle.putBooleanArray("atws.selected_items", arr);
    }

    @Override
    protected void launchIntent(final Intent intent) {
        // LinkedHashMap keeps the table's row order, so the saved order follows the rows.
        final Map<PersistentPageType, Boolean> toSave = new LinkedHashMap<PersistentPageType, Boolean>();

        for (LineWriter row : m_table.getItems()) {
            toSave.put(row.getPageType(), row.isSelected());
        }

        ActivityTracker tracker = UserPersistentStorage.getInstance();
        // Without a storage instance nothing is saved, but the activity still returns RESULT_OK.
        if (tracker != null) {
            tracker.saveSections(toSave);
        }

        // A null intent is replaced by an empty one, so the result always carries an Intent.
        setResult(Activity.RESULT_OK, intent == null ? new Intent() : intent);
        finish();
    }

    private static LineWriter createRow(PersistentPageType section, boolean selected) {
        return new LineWriter(section, selected);
    }

    private Map<PersistentPageType, Boolean> getDefaultSections() {
        return PersistentPageType.defaultSections();
    }

    private Map<PersistentPageType, Boolean> getSavedSections() {
        // Returns null when there is no storage instance, and the default sections when the stored
        // map is empty.
        Map<PersistentPageType, Boolean> sections = null;
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        if (tracker != null) {
            sections = tracker.getSavedSections();
            if (Logger.isEmpty(sections)) {
                sections = getDefaultSections();
            }
        }

        return sections;
    }

    @Override
    protected boolean hasUnsavedChanges() {
        Map<PersistentPageType, Boolean> sections = getSavedSections();
        if (sections == null) {
            sections = getDefaultSections();
        }
        // Index of the next row to compare. It advances only for visible saved sections.
        int rowCount = 0;

        Map<PersistentPageType, Boolean> copy = new LinkedHashMap<PersistentPageType, Boolean>(getDefaultSections());

        // Compares by position: row i must be visible saved section i, and its selection must match the stored flag.
        for (PersistentPageType type : sections.keySet()) {
            if (!type.isVisible()) {
                continue;
            }
            // For example, saved {A: true, hidden B, C: false} with rows [A true, C false] finds
            // no change. Rows [C, A] differ at row 0.
            LineWriter row = getAdapter().getItem(rowCount++);
            if (!row.getPageType().equals(type)) {
                return true;
            } else if (row.isSelected() != sections.get(type)) {
                return true;
            }
            copy.remove(type);
        }

        // Rows beyond the visible saved sections count as a change only when selected.
        for (int i = rowCount; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItem(i).isSelected()) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    private static class SectionEditorTable extends TableAdapter<LineWriter> {
        public SectionEditorTable(Activity activity, ArrayList<LineWriter> list) {
            super(activity, R.layout.column_editor_row, new ColumnEditorRowFactory(), new RowEditorDefaults());
            // Copies the built rows into the adapter's data list.
            getDataList().addAll(list);
        }
    }
}
