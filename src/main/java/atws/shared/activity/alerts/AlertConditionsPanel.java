/*
 * Shows an alert's conditions as a vertical list of inflated rows inside the editor's ViewGroup,
 * and tracks which row indexes were edited locally. All row and view work is delegated to the
 * nested ConditionRowManager, which keeps its rows list and the container's children at matching
 * indexes. Conditions arrive in bulk through loadFromResponse or bindList, and one at a time
 * through addCondition, replaceCondition and removeCondition, each of which reports to the
 * callback's onChanged with its own code. Tapping a row opens the condition edit screen for a
 * result; tapping a row's delete icon only reports that row's index to the AlertPanel listener.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.services.ActivityStarter;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;

import conditions.ConditionData;
import conditions.ConditionType;
import account2.Control;
import utils.ObjectList;

import java.util.ArrayList;
import java.util.List;

public class AlertConditionsPanel extends OrderFieldEditor {
    private ConditionRowManager rowManager;
    /**
     * Indexes of rows replaced through replaceCondition: updateRows leaves these rows untouched,
     * and updateRowStyles draws them in italics while the panel is editable. Java field
     * initializers run only after the superclass constructor returns, so any bindList call made
     * during super(...) passes null here, which updateRows treats like an empty list.
     */
    private List<Integer> selectedRows = new ArrayList<>();

    public AlertConditionsPanel(final Activity activity, final ArrayList<ConditionInfoParcelableWrapper> initialConditions, final View outerView, final int viewLayout, OrderFieldEditor.ItemCallback callback, AlertPanel panel) {
        // Integer.MAX_VALUE is passed as maxConditions.
        super(activity, initialConditions, outerView, viewLayout, Integer.MAX_VALUE, callback);
        // rowManager is assigned in bindEditor, so bindEditor must already have run by the time
        // the super constructor returns, or this call throws a NullPointerException.
        rowManager.setListener(panel);
    }

    public List<Integer> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<Integer> selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    protected void applyValue(Object value) {
        onConditionChanged((ConditionInfoParcelableWrapper) value);
    }

    @Override
    protected Object parseValue(String text) {
        return parseCondition(text);
    }

    @Override
    protected String formatValue(Object val) {
        return formatCondition((ConditionInfoParcelableWrapper) val);
    }

    @Override
    public Object getValue() {
        return createNewCondition();
    }

    protected ConditionInfoParcelableWrapper parseCondition(String text) {
        return null;
    }

    protected int getRowLayout() {
        return LayoutRes.alert_condition_row;
    }

    public ViewGroup getContainer() {
        return (ViewGroup) getEditorView();
    }

    /**
     * An alert may repeat, save one on the margin cushion where the session allows no repeatable cushion alerts.
     */
    public boolean allowsRepeatable() {
        if (Control.getInstance().getReadOnlyState().isAllowRepeatableCushionAlerts()) {
            return true;
        }
        // With the session flag off and rows of types STANDARD then MARGIN, the loop returns false
        // at the second row.
        for (ConditionInfoParcelableWrapper wrapper : rowManager.getRows()) {
            if (wrapper.getCondition().getType() == ConditionType.MARGIN.getId()) {
                return false;
            }
        }
        return true;
    }

    public int getConditionCount() {
        return rowManager.getRows().size();
    }

    public boolean hasOnlyValidConditions() {
        // An empty list counts as not valid, even though allConditionsValid would return true for
        // it.
        return rowManager.getRows().size() > 0 && rowManager.allConditionsValid();
    }

    public ObjectList getConditionStrings() {
        ObjectList results = new ObjectList();
        for (ConditionInfoParcelableWrapper wrapper : rowManager.getRows()) {
            // Collects the condition objects themselves, not their display text.
            results.add(wrapper.getCondition());
        }
        return results;
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Also enables or disables the delete icons of rows that already exist.
        rowManager.setEditMode(editable);
    }

    @Override
    public void setSelectionEnabled(boolean selectionEnabled) {
        if (!selectionEnabled) {
            // Leaving selection mode forgets which rows were edited, so the next bindList rebuilds
            // every row from the incoming values.
            selectedRows.clear();
        }
        super.setSelectionEnabled(selectionEnabled);
    }

    protected String formatCondition(ConditionInfoParcelableWrapper cond) {
        return ConditionData.toDisplayText(cond.getCondition());
    }

    @Override
    public void refreshView() {
        // Row fonts are restyled before the base refresh, so they match the current edited set and
        // edit mode.
        rowManager.updateRowStyles(selectedRows, isEditable());
        super.refreshView();
    }

    public ConditionInfoParcelableWrapper createNewCondition() {
        return null;
    }

    @Override
    protected void bindEditor(Activity activity, List values) {
        // The row manager is built from the editor view here rather than in the constructor, and
        // it is filled right away with the values the base class supplies.
        rowManager = new ConditionRowManager(getContainer(), activity, isEditable(), getRowLayout());
        bindList(values);
    }

    @Override
    protected void bindList(List values) {
        rowManager.updateRows((List<ConditionInfoParcelableWrapper>) values, selectedRows);
    }

    protected void onConditionChanged(ConditionInfoParcelableWrapper cond) {
    }

    @Override
    protected void updateEditMode() {
        rowManager.setReadOnly(isReadOnly());
    }

    @Override
    public void loadFromResponse(Object response) {
        // A null condition list becomes an empty list, which clears every row unless some rows are
        // marked as edited.
        bindList(toWrapperList(((ConditionData) response).getConditions()));
    }

    private static ArrayList<ConditionInfoParcelableWrapper> toWrapperList(ObjectList list) {
        ArrayList<ConditionInfoParcelableWrapper> result = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                ConditionInfoParcelableWrapper wrapper = new ConditionInfoParcelableWrapper((ConditionData.ConditionDataItem) item);
                result.add(wrapper);
            }
        }
        return result;
    }

    public void addCondition(ConditionInfoParcelableWrapper condition, String previousItemModifier) {
        rowManager.addRow(condition, previousItemModifier);
        // Reports code 1 for an added row; replaceCondition reports 2 and removeCondition reports
        // 3.
        getCallback().onChanged(this, 1);
    }

    public void replaceCondition(int index, ConditionInfoParcelableWrapper wrapper) {
        rowManager.replaceRow(index, wrapper);
        // The index is recorded once, so a later bindList from a response keeps this row's local
        // version.
        if (!selectedRows.contains(index)) {
            selectedRows.add(index);
        }
        getCallback().onChanged(this, 2);
    }

    public void removeCondition(int index) {
        rowManager.removeRow(index);
        // Integer.valueOf makes remove drop the element equal to index, not the element at that
        // position.
        selectedRows.remove(Integer.valueOf(index));
        // Indexes above the removed row shift down by one so they keep pointing at the same rows:
        // with [1, 4] selected, removing row 2 leaves [1, 3], and removing row 1 leaves [3].
        for (int i = 0; i < selectedRows.size(); i++) {
            if (selectedRows.get(i) > index) {
                selectedRows.set(i, selectedRows.get(i) - 1);
            }
        }
        getCallback().onChanged(this, 3);
    }

    /**
     * Keeps rows and container children aligned by index: each add, replace and remove updates
     * both at the same position. Each row view's tag holds its wrapper, so the click handlers can
     * find the row's current index with indexOf.
     */
    private static class ConditionRowManager {
        private ViewGroup container;
        private List<ConditionInfoParcelableWrapper> rows;
        private LayoutInflater inflater;
        /**
         * editMode controls the delete icons and is passed to the edit screen; readOnly stops a
         * row tap from opening the editor.
         */
        private boolean editMode;
        private boolean readOnly;
        private Activity activity;
        private final int rowLayoutId;
        private AlertPanel listener;

        private ConditionRowManager(ViewGroup container, Activity activity, boolean editMode, int rowLayoutId) {
            this.container = container;
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.rows = new ArrayList<>();
            this.editMode = editMode;
            this.rowLayoutId = rowLayoutId;
        }

        private List<ConditionInfoParcelableWrapper> getRows() {
            return rows;
        }

        private void setEditMode(boolean editMode) {
            this.editMode = editMode;
            // Every child row layout is expected to contain a delete_icon ImageButton.
            for (int i = 0; i < container.getChildCount(); i++) {
                ViewUtils.setDisabled((ImageButton) container.getChildAt(i).findViewById(IdRes.delete_icon), !editMode);
            }
        }

        private void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        private boolean allConditionsValid() {
            boolean tradingOnMargin = Control.getInstance().getReadOnlyState().isMarginTradingAllowed();
            for (ConditionInfoParcelableWrapper wrapper : rows) {
                // A single row whose condition modifier is "a" makes the whole set invalid.
                if ("a".equals(wrapper.getCondition().getModifier())) {
                    return false;
                }
                int conditionType = wrapper.getCondition().getType();
                // Only STANDARD conditions pass, plus MARGIN conditions when the session allows
                // margin trading; for example, a MARGIN row with margin trading off returns false.
                if (conditionType != ConditionType.STANDARD.getId() && (!tradingOnMargin || conditionType != ConditionType.MARGIN.getId())) {
                    return false;
                }
            }
            return true;
        }

        private void removeRow(int index) {
            View row = container.getChildAt(index);
            rows.remove(index);
            container.removeViewAt(index);
            int size = rows.size();
            // When the first row is removed, the new first row hides its separator, as addRow does
            // for the first row added.
            if (index == 0 && size > 0) {
                container.getChildAt(0).findViewById(IdRes.separator).setVisibility(View.GONE);
            }
            if (size > 0) {
                ConditionInfoParcelableWrapper lastItem = rows.get(size - 1);
                View view = container.getChildAt(size - 1);
                // After any removal, the remaining last row gets modifier "n" and is rebound so
                // its text shows the change.
                lastItem.getCondition().setModifier("n");
                bindRow(view, lastItem);
            }
        }

        private void setListener(AlertPanel listener) {
            this.listener = listener;
        }

        private void addRow(ConditionInfoParcelableWrapper wrapper, String previousItemModifier) {
            // Inflated without a parent; addView below attaches it.
            final View row = inflater.inflate(rowLayoutId, null);
            bindRow(row, wrapper);
            row.setTag(wrapper);
            row.setOnClickListener(rowClickListener);

            final int size = rows.size();

            if (size > 0) {
                // When given, previousItemModifier is written into the current last condition
                // before the new one is appended, and that row is rebound to show it. Bulk loads
                // pass null and keep each stored modifier.
                if (previousItemModifier != null) {
                    final ConditionInfoParcelableWrapper lastItem = rows.get(size - 1);
                    View view = container.getChildAt(size - 1);
                    lastItem.getCondition().setModifier(previousItemModifier);
                    bindRow(view, lastItem);
                }
            } else {
                // The first row hides its separator.
                View separator = row.findViewById(IdRes.separator);
                separator.setVisibility(View.GONE);
            }

            // Appending to rows and to the container together keeps their indexes aligned.
            rows.add(wrapper);
            container.addView(row);

            ImageButton deleteIcon = setupDeleteButton(wrapper, row);
            // The delete icon is disabled outside edit mode; setEditMode also updates the
            // icons of rows that already exist.
            ViewUtils.setDisabled(deleteIcon, !editMode);
        }

        private void replaceRow(int index, ConditionInfoParcelableWrapper wrapper) {
            // A null wrapper removes the row instead of replacing it.
            if (wrapper == null) {
                removeRow(index);
            } else {
                rows.set(index, wrapper);
                View row = container.getChildAt(index);
                row.setTag(wrapper);
                bindRow(row, wrapper);
                // The delete listener captures its wrapper, so it is rebuilt for the new wrapper.
                setupDeleteButton(wrapper, row);
            }
        }

        private void openEditor(ConditionInfoParcelableWrapper condition, final int index) {
            Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getConditionEditActivity());
            intent.putExtra("CONDITION_PARCELABLE", condition);
            intent.putExtra("CONDITION_INDEX", index);
            intent.putExtra("EDIT_MODE", editMode);
            ConditionType conditionType = condition != null ? ConditionType.fromId(condition.getCondition().getType()) : null;
            // Only a known type whose hasEditor is true launches the edit screen.
            if ((conditionType != null) && conditionType.hasEditor()) {
                ActivityStarter parentScreen = ServiceLocator.getScreenFor(activity);

                // When the activity has an ActivityStarter screen, the start (request code 3) goes
                // through that screen; otherwise the activity starts it directly.
                if (parentScreen != null) {
                    parentScreen.startActivityForResult(intent, 3);
                } else {
                    activity.startActivityForResult(intent, 3);
                }
            }
        }

        private final View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!readOnly) {
                    final ConditionInfoParcelableWrapper wrapper = (ConditionInfoParcelableWrapper) view.getTag();
                    // indexOf gives the row's current position, which can differ from its position
                    // when it was added if earlier rows were removed since.
                    final int index = rows.indexOf(wrapper);
                    openEditor(wrapper, index);
                }
            }
        };

        private void bindRow(final View row, ConditionInfoParcelableWrapper wrapper) {
            TextView conditionTextView = (TextView) row.findViewById(IdRes.text_view_condition);
            conditionTextView.setText(formatCondition(wrapper));
        }

        private ImageButton setupDeleteButton(final ConditionInfoParcelableWrapper wrapper, View row) {
            ImageButton deleteButton = (ImageButton) row.findViewById(IdRes.delete_icon);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is not removed here: the index goes to the AlertPanel listener,
                    // which then updates the condition types.
                    int index = rows.indexOf(wrapper);
                    listener.setSelectedCondition(index);
                    listener.updateConditionTypes();
                }
            });
            return deleteButton;
        }

        private String formatCondition(final ConditionInfoParcelableWrapper wrapper) {
            return ConditionData.toDisplayText(wrapper.getCondition());
        }

        private void updateRows(List<ConditionInfoParcelableWrapper> values, List<Integer> selectedRows) {
            // If any edited index is present, values.get(i) is read for each current row, so
            // values must hold at least as many entries as rows; if none is present, every row is
            // rebuilt.
            if (selectedRows != null && !selectedRows.isEmpty()) {
                // Only rows that were not edited are refreshed
                for (int i = 0; i < rows.size(); i++) {
                    if (!selectedRows.contains(i)) {
                        replaceRow(i, values.get(i));
                    }
                }
            } else {
                clearRows();
                if (values != null) {
                    for (ConditionInfoParcelableWrapper wrapper : values) {
                        // A null modifier leaves each loaded condition's own modifier unchanged.
                        addRow(wrapper, null);
                    }
                }
            }
        }

        private void clearRows() {
            rows.clear();
            for (int i = 0; i < container.getChildCount(); i++) {
                // Each row is unregistered from the activity's context menu before the views are
                // dropped.
                activity.unregisterForContextMenu(container.getChildAt(i));
            }
            container.removeAllViews();
        }

        private void updateRowStyles(List<Integer> selectedRows, boolean hasSelectionType) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View row = container.getChildAt(i);
                final TextView firstString = (TextView) row.findViewById(IdRes.text_view_condition);
                // Keeps each row's typeface and switches only its style: italic when the row index
                // is in selectedRows and hasSelectionType is true, normal otherwise.
                firstString.setTypeface(Typeface.create(firstString.getTypeface(), selectedRows.contains(i) && hasSelectionType ? Typeface.ITALIC : Typeface.NORMAL));
            }
        }
    }
}
