/*
 * Defines the single column of the alerts table, headed with the all-alerts string, and supplies
 * the view holder that draws each row. The holder looks up the status and name views once and fits
 * the name's text size when it is created. On each bind it fills both views from an AlertRow or
 * blanks them.
 */
package atws.shared.activity.alerts;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextFitter;

import data.alerts.rows.AlertRow;
import data.table.TableRow;

public class AlertsTableHeader extends TableColumn {
    public AlertsTableHeader() {
        super(100, Gravity.LEFT, IdRes.table_header, new String[]{StringResources.getString(StringRes.ALL_ALERTS)});
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new AlertRowHolder(view);
    }

    private static class AlertRowHolder extends TableViewHolder {
        private final TextView statusView;
        private final TextView nameView;

        public AlertRowHolder(View view) {
            super(view);
            statusView = (TextView) view.findViewById(IdRes.view_status);
            nameView = (TextView) view.findViewById(IdRes.text_alert_name);
            // Text fitting runs once, when the holder is created, starting from the name view's
            // current text size.
            TextFitter.fit(view, 90, nameView.getTextSize(), nameView);
        }

        @Override
        public void bindRow(TableRow tableRow) {
            // Placeholder rows and rows that are not AlertRow clear the views, so a
            // recycled holder does not keep its previous content.
            if (tableRow instanceof AlertRow && !tableRow.isPlaceholder()) {
                AlertRow row = (AlertRow) tableRow;
                // Background color, text color and text of the status badge all come from the row.
                statusView.setBackgroundColor(row.getStatusBackgroundColor());
                statusView.setTextColor(row.getStatusTextColor());
                statusView.setText(row.getStatusText());
                nameView.setText(row.getName());
            } else {
                // A transparent background removes any status color left over from an earlier
                // bind.
                statusView.setBackgroundColor(Color.TRANSPARENT);
                statusView.setText("");
                nameView.setText("");
            }
        }
    }
}
