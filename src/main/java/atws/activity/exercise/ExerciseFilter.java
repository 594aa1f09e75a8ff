/*
 * Builds the option-exercise filter query. Base filter fields come first, then an OE= clause
 * chosen by the exercise filter index kept in user persistent storage, and for the expiry choice a
 * DAYS= count. The constructor passes every table state value through to BaseFilter and sets its
 * last two arguments to null.
 */
package atws.activity.exercise;

import atws.shared.filter.BaseFilter;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.ActivityTracker;

import columns.ColumnSet;

import messages.MessageConstants;

import sorting.SortColumn;
import sorting.SortOrder;

class ExerciseFilter extends BaseFilter {

    ExerciseFilter(OptionExerciseController controller, ColumnSet columnSet, SortColumn sortColumn, SortOrder sortOrder, boolean sortClicked, int rowToScrollTo, int offsetFromTop, Integer scrolledReqId,
                   Integer visibleDialogReqId) {
        super(controller, columnSet, sortColumn, sortOrder, sortClicked, rowToScrollTo, offsetFromTop, scrolledReqId, visibleDialogReqId, null, null);
    }

    @Override
    protected void appendFilterQuery(StringBuilder query) {
        appendBaseFilter(query);
        // The separator is added only when the base filter wrote something, so the query never
        // starts with one.
        if (query.length() > 0) {
            query.append(MessageConstants.FIELD_SEPARATOR);
        }
        final ActivityTracker p = UserPersistentStorage.getInstance();
        // With no storage instance, index 0 is used, which gives OE=ALL.
        int selectedIndex = p == null ? 0 : p.getExerciseSelectedFilterIndex();
        // Indexes other than 0, 1 and 2 append nothing after the separator.
        if (selectedIndex == 0) {
            query.append("OE=ALL");
        } else if (selectedIndex == 1) {
            query.append("OE=EX_DIV");
        } else if (selectedIndex == 2) {
            query.append("OE=EXP_DAYS");
            // For example, with 5 stored days the tail reads OE=EXP_DAYS, a separator, then
            // DAYS=5.
            int days = getExpiryDays();
            query.append(MessageConstants.FIELD_SEPARATOR);
            query.append("DAYS=");
            query.append(days);
        }
    }

    static int getExpiryDays() {
        final ActivityTracker p = UserPersistentStorage.getInstance();
        // Falls back to 10 days when no storage instance is available.
        return p == null ? 10 : p.getExerciseExpiringInDays();
    }

    @Override
    protected Boolean getDefaultFilter() {
        return null;
    }
}
