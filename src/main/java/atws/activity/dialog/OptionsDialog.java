package atws.activity.dialog;

import android.content.Context;
import android.app.Dialog;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import atws.shared.activity.config.AppConfigDialogHolder;

/**
 * A dialog of options, one row each by its title; the page tells which of them are enabled.
 */
public class OptionsDialog extends Dialog implements AppConfigDialogHolder {

    private final Map<String, View> m_rows = new HashMap<>();

    public OptionsDialog(Context context) {
        super(context);
    }

    protected void addRow(String title, View row) {
        m_rows.put(title, row);
    }

    /**
     * Enables the row of each title as its flag says.
     */
    public void setItems(List<Pair<String, Boolean>> items) {
        onItemsLoaded(items);
    }

    @Override
    public void onItemsLoaded(List<? extends Pair> items) {
        for (Pair item : items) {
            View row = m_rows.get(item.first);
            if (row != null) {
                row.setEnabled(Boolean.TRUE.equals(item.second));
            }
        }
    }
}
