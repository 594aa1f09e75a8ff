package atws.activity.alerts;

import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.alerts.AbstractTextConditionField;
import atws.shared.activity.alerts.AlertEditView;
import atws.shared.activity.alerts.AlertPanel;
import atws.shared.activity.alerts.ConditionTypeList;

import conditions.ConditionData;
import conditions.ConditionType;

import java.util.ArrayList;

/**
 * The alert editor's form (alert_edit): the alert's name (its summary and message), its conditions with the add
 * buttons, and the settings rows of AlertPanel.
 */
public class AlertEditPanel extends AlertPanel {

    public AlertEditPanel(AlertEditView target) {
        super(target);
    }

    /**
     * Saving needs at least one condition, each of a type the alerts take.
     */
    public boolean isValid() {
        return conditionsPanel.hasOnlyValidConditions();
    }

    @Override
    protected ConditionTypeList createConditionTypeList(AlertEditView target) {
        return new ConditionTypeList(target, new ArrayList<ConditionType>(), target.findViewById(R.id.condition_type_holder), R.id.condition_type_holder);
    }

    /**
     * The contract of the first price condition.
     */
    @Override
    protected String getSymbol() {
        for (Object item : conditionsPanel.getConditionStrings()) {
            ConditionData.ConditionDataItem condition = (ConditionData.ConditionDataItem) item;
            if (condition.getType() == ConditionType.CONTRACT.id()) {
                return condition.getContract();
            }
        }
        return null;
    }

    @Override
    protected String getMessage() {
        return ((TextView) panelHost.findViewById(R.id.summary_value)).getText().toString();
    }

    @Override
    protected TextView getConditionsLabel() {
        return (TextView) panelHost.findViewById(R.id.conditions_label);
    }

    @Override
    protected TextView getSettingsLabel() {
        return (TextView) panelHost.findViewById(R.id.settings_label);
    }

    @Override
    protected AbstractTextConditionField createSummaryHolder(AlertEditView target) {
        return new AbstractTextConditionField(target.getActivity(), target.findViewById(R.id.summary_holder), R.id.summary_value, R.id.summary_value, changeListener) {
            @Override
            public void bindData(Object data) {
                ConditionData alert = (ConditionData) data;
                setValue(alert.getName() != null ? alert.getName() : alert.getSummary());
            }
        };
    }
}
