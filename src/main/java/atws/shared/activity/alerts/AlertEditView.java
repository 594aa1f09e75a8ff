/*
 * Adds to OrderView what an alert editor needs: setting its condition and message, refreshing,
 * reloading, finishing and showing dialogs by id.
 */
package atws.shared.activity.alerts;

import android.content.Intent;

import atws.shared.activity.orders.OrderView;

import conditions.ConditionData;

public interface AlertEditView extends OrderView {

    void setCondition(ConditionData item);

    void setMessage(String msg);

    void refresh();

    void finish();

    Intent getIntent();

    AlertConditionView getConditionView();

    void reload();

    void showDialog(int id);
}
