/*
 * Shows the string map returned by an order row's getPctChangeLimit as inflated label/value rows,
 * one per key, inside a container. update hides the container when the row is not an attached,
 * active OrderRowWrapper, or when the map is null or empty. When the container was hidden, the
 * rows are rebuilt. When it is visible, values are updated in place if the key set is unchanged,
 * and all rows are rebuilt otherwise. The rows map is keyed by label and is cleared together with
 * the container's views so the two stay matched.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.order.rules.OrderRow;
import atws.shared.AppResources;
import atws.shared.util.ViewUtils;
import utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller for a group of label/value rows.
 */
public class LabelRowsController {

    private ViewGroup container;
    private Activity activity;
    /**
     * Maps each label to its row; it must hold exactly the rows currently in container.
     */
    private Map<String, LabelRow> rows = new HashMap<>();

    private class LabelRow {
        private TextView valueView;

        @SuppressWarnings("ConstantConditions")
        LabelRow(String aLabel, String aValue) {
            // Inflated against container for layout parameters but not attached yet; it is added
            // after its value is set.
            final ViewGroup vg = (ViewGroup) activity.getLayoutInflater().inflate(AppResources.LayoutRes.order_entry_label_row, container, false);

            final TextView labelView = (TextView) vg.findViewById(AppResources.IdRes.RowLabel);
            labelView.setText(aLabel);
            valueView = (TextView) vg.findViewById(AppResources.IdRes.value);
            updateValue(aValue, aLabel);

            container.addView(vg);

            ViewUtils.setAccessibilityId(labelView, aLabel, aLabel+"_VALUE");
        }

        void updateValue(String aValue, String aLabel) {
            valueView.setText(aValue);
            // The value view's accessibility id is recomputed on each update, since it is built
            // from the current value.
            ViewUtils.setAccessibilityId(valueView, aValue, aLabel+"_VALUE");
        }
    }

    public LabelRowsController(Activity aActivity, ViewGroup aContainer) {
        activity = aActivity;
        container = aContainer;
    }

    @SuppressWarnings("unchecked")
    void update(OrderRow row) {
        // Hidden rows keep their views and map entries until the next visible update rebuilds
        // them.
        if (!(row instanceof OrderRow.OrderRowWrapper) || !row.isAttached() || !row.isActive()) {
            container.setVisibility(View.GONE);
            return;
        }

        final Map<String, String> charges = (Map<String, String>) row.getPctChangeLimit();
        if (charges == null || charges.isEmpty()) {
            container.setVisibility(View.GONE);
        } else if (container.getVisibility() == View.GONE) {
            rows.clear();
            container.removeAllViews();
            addRows(charges);
            container.setVisibility(View.VISIBLE);
        } else {
            refreshRows(charges);
        }
    }

    private void addRows(Map<String, String> charges) {
        // Rows are added in the map's iteration order.
        for (Map.Entry<String, String> entry : charges.entrySet()) {
            String key = entry.getKey();
            LabelRow r = new LabelRow(key, entry.getValue());
            rows.put(key, r);
        }
    }

    private void refreshRows(Map<String, String> charges) {
        // Key sets {A,B} and {B,A} count as equal and update in place, while {A,B} and {A,C}
        // trigger a full rebuild.
        if (Logger.isEqual(rows.keySet(), charges.keySet())) {
            for (Map.Entry<String, String> entry : charges.entrySet()) {
                rows.get(entry.getKey()).updateValue(entry.getValue(), entry.getKey());
            }
        } else {
            rows.clear();
            container.removeAllViews();
            addRows(charges);
        }
    }

}
