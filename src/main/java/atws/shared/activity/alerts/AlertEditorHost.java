/*
 * Supplies ConditionEditHelper with views, intent, activity and the FractionalPrice settings whose
 * value becomes a price; ContractConditionModel calls refresh and onRulesChanged back.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import account2.FractionalPrice;

public interface AlertEditorHost {
    void showMessage(String message);
    ContractSelectionView getContractView();
    <T extends View> T findViewById(int id);
    Intent getIntent();
    void refresh();
    Activity getActivity();
    FractionalPrice getSettings();

    int getRequestCode();

    void onRulesChanged();
}
