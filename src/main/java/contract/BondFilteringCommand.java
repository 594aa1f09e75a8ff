/*
 * Turns a server response describing bond filters into groups of selectable values and reports
 * them, or an error, to a FilterCallback. Each parsed group gets a leading all-values entry.
 * createFilterJson leaves that entry out when it writes the user's choices back as JSON, and
 * findFilterValue returns it when a group has no saved choice. extractCurrencyValues picks the USD
 * value from the group whose column id is "5". Group equality compares only column ids and value
 * equality only values, so list lookups depend on those fields alone.
 */
package contract;

import utils.JsonUtils;
import utils.Logger;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

import callback.MessageCallback;

import com.connection.fix.FixUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import messages.FeaturesMessage;
import messages.fix.FixTags;

import org.json.JSONArray;
import org.json.JSONObject;

public class BondFilteringCommand implements MessageCallback {
    /**
     * Used as a lookup key; it matches by value only, so it finds the USD entry of a parsed group
     * whatever that entry's text or column.
     */
    private static final FilterValue<String> USD_FILTER = new FilterValue<String>("USD", "USD");
    /**
     * Used only as a lookup key: FilterGroup equality compares column ids, so indexOf finds the
     * parsed group whose column id is "5".
     */
    private static final FilterGroup EMPTY_GROUP = new FilterGroup("5", "5", Collections.<FilterValue<String>>emptyList());

    /**
     * Placeholder meaning no restriction; its value is the FIX field separator, its text the
     * localized "all" label and its column id null.
     */
    private static FilterValue<String> ALL_VALUES_FILTER = new FilterValue<String>(FixUtils.SOH, StringResources.getString(AppResources.StringRes.ALL), null);

    private final FilterCallback callback;

    public BondFilteringCommand(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(FeaturesMessage message) {
        // A missing success flag counts as success; only an explicit false reports the error text.
        boolean success = !FixTags.SUCCESS.has(message.getFields()) || FixTags.SUCCESS.get(message.getFields());
        if (!success) {
            callback.onError(FixTags.ERROR_TEXT.get(message.getFields()));
            return;
        }
        String data = FixTags.JSON_DATA.get(message.getFields());

        List<FilterGroup> filters = new ArrayList<FilterGroup>();
        boolean hasNonTradable;

        try {
            // Null or malformed data throws here and ends in the catch below with a generic error
            // message.
            JSONObject json = new JSONObject(data);
            hasNonTradable = JsonUtils.optBoolean(json, "has_non_tradable");
            JSONArray jsonArray = JsonUtils.optArray(json, "filters");
            // A missing or empty filters array yields an empty group list rather than an error.
            if (!Logger.isEmptyArray(jsonArray)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject filterObject = jsonArray.getJSONObject(i);
                    String colId = JsonUtils.optString(filterObject, "column_id");
                    String displayText = JsonUtils.optString(filterObject, "display_text");

                    JSONArray jsonsArray = JsonUtils.optArray(filterObject, "filtering_values");
                    List<FilterValue<String>> filterValues = new ArrayList<FilterValue<String>>();
                    // Every group starts with the shared all-values entry at index 0, followed by
                    // the server's values in their order.
                    filterValues.add(ALL_VALUES_FILTER);
                    for (int j = 0; j < jsonsArray.length(); j++) {
                        JSONObject filterValueObject = jsonsArray.getJSONObject(j);
                        String filterValue = JsonUtils.optString(filterValueObject, "value");
                        String filterText = JsonUtils.optString(filterValueObject, "text");

                        // Each value carries its group's column id, so createFilterJson can write
                        // it back under that column.
                        filterValues.add(new FilterValue<String>(filterValue, filterText, colId));
                    }
                    filters.add(new FilterGroup(colId, displayText, filterValues));
                }
            }
        } catch (Exception e) {
            Logger.error("BondFilteringCommand.process failed", e);
            callback.onError(StringResources.getString(AppResources.StringRes.ERROR));
            return;
        }


        // Reached only on success, since every failure path above has already returned.
        callback.onFilters(filters, hasNonTradable);
    }

    /**
     * Builds {"include_non_tradable": flag, "filter_values": [{"col_id", "selected_value"}, ...]}.
     * The flag is written only when non-null, and the array only when the list is non-empty.
     * All-values entries are skipped, so a list holding only them gives an empty array. Returns
     * null if building fails.
     */
    public static JSONObject createFilterJson(Boolean includeNonTradable, List<FilterValue<String>> filterValues) {
        JSONObject filterObject = new JSONObject();
        try {
            if (includeNonTradable != null) {
                filterObject.put("include_non_tradable", includeNonTradable);
            }
            if (!Logger.isEmptyList(filterValues)) {
                JSONArray valuesArray = new JSONArray();
                // The array is attached before it is filled; the object holds the same instance,
                // so the later puts appear in the output.
                filterObject.put("filter_values", valuesArray);
                for (FilterValue<String> filterValue : filterValues) {
                    if (!Logger.equalObjects(filterValue, ALL_VALUES_FILTER)) {
                        JSONObject o = new JSONObject();
                        valuesArray.put(o);
                        o.put("col_id", filterValue.columnId);
                        o.put("selected_value", filterValue.value);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("contract.BondFilteringCommand.createFilterJson", e);
            filterObject = null;
        }
        return filterObject;
    }

    /**
     * Returns the first saved choice for the named column as a value whose text equals its value.
     * For example, the entry {"col_id": "5", "selected_value": "EUR"} with group name "5" gives
     * value and text "EUR". The all-values entry comes back when the object is null, has no
     * filter_values, has no entry for the column, or fails to parse.
     */
    public static FilterValue<String> findFilterValue(String groupName, JSONObject filterObject) {
        FilterValue<String> out = ALL_VALUES_FILTER;
        try {
            JSONArray valuesArray = filterObject != null ? JsonUtils.optArray(filterObject, "filter_values") : null;
            if (valuesArray != null) {
                for (int i = 0; i < valuesArray.length(); i++) {
                    JSONObject o = valuesArray.getJSONObject(i);
                    String col_id = JsonUtils.optString(o, "col_id");
                    if (Logger.equalObjects(col_id, groupName)) {
                        String value = JsonUtils.optString(o, "selected_value");
                        out = new FilterValue<String>(value, value, groupName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("contract.BondFilteringCommand.findFilterValue", e);
        }
        return out;
    }

    /**
     * Returns a one-element list holding the USD entry of the group with column id "5". The result
     * is null when the list is null or empty, when that group is absent, or when it has no USD
     * value. The entry is the parsed instance, so it keeps its server text and column id.
     */
    public static List<FilterValue<String>> extractCurrencyValues(List<FilterGroup> filters) {
        if (!Logger.isEmptyList(filters)) {
            int groupIx = filters.indexOf(EMPTY_GROUP);
            if (groupIx >= 0) {
                List<FilterValue<String>> values = filters.get(groupIx).getValues();
                if (!Logger.isEmptyList(values)) {
                    int valueIx = values.indexOf(USD_FILTER);
                    if (valueIx >= 0) {
                        List<FilterValue<String>> atomicField = new ArrayList<FilterValue<String>>();
                        atomicField.add(values.get(valueIx));
                        return atomicField;
                    }
                }
            }
        }
        return null;
    }

    /**
     * onMessage makes exactly one of these two calls for each message it handles.
     */
    public interface FilterCallback {
        void onFilters(List<FilterGroup> filterGroups, boolean hasNonTradable);

        void onError(String message);
    }

    /**
     * One filterable column with its choices; the constructor copies the list, and only the column
     * id counts for equality.
     */
    public static class FilterGroup {
        private final String columnId;
        private final String displayText;
        private final List<FilterValue<String>> values;

        public String getColumnId() {
            return columnId;
        }

        public String getDisplayText() {
            return displayText;
        }

        public List<FilterValue<String>> getValues() {
            return values;
        }

        /**
         * Private, so groups are created only by this class's parsing and constants.
         */
        private FilterGroup(String columnId, String displayText, List<FilterValue<String>> values) {
            this.columnId = columnId;
            this.displayText = displayText;
            this.values = new ArrayList<FilterValue<String>>(values);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FilterGroup group = (FilterGroup) o;

            return Logger.equalObjects(group.columnId, columnId);

        }
    }

    /**
     * A selectable value; equality compares only the value, so entries with different text or
     * column ids still match.
     */
    public static class FilterValue<T> {
        private final T value;
        private final String text;

        /**
         * Null for entries built with the two-argument constructor.
         */
        private final String columnId;

        public T getValue() {
            return value;
        }

        public FilterValue(T value, String text) {
            this(value, text, null);
        }

        public FilterValue(T value, String text, String columnId) {
            this.value = value;
            this.text = text;
            this.columnId = columnId;
        }

        @Override
        public String toString() {
            // Shows the text when it is non-empty, otherwise the value as a string ("null" for a
            // null value).
            return Logger.isNotEmpty(text) ? text : String.valueOf(value);
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FilterValue that = (FilterValue) o;

            return Logger.equalObjects(that.value, value);

        }


    }
}
