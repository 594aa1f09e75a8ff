package atws.shared.activity.alerts;

import alert.AlertController;
import atws.shared.R;
import atws.shared.activity.base.BaseActivity;
import conditions.ConditionData;

/**
 * The alert editor's logic: it loads the alert of the editor (by its id) and hands it to the editor's screen, and
 * saves what the screen built.
 */
public class AlertEditPresenter extends AlertEditorBase {

    private final AlertController m_controller = new AlertController();

    public AlertEditPresenter(BaseActivity<?> host) {
        super(host);
    }

    @Override
    public AlertController getController() {
        return m_controller;
    }

    @Override
    public void applyAlert(ConditionData alert) {
        if (activity() instanceof AlertEditView) {
            ((AlertEditView) activity()).setCondition(alert);
        }
    }

    /**
     * Saves the alert the screen built; the screen closes once it is saved.
     */
    public void save(ConditionData alert, boolean valid) {
        changeAlert(valid, alert, true, alert.getId() == null, null);
    }

    @Override
    public int getTitleResId() {
        return R.string.ALERT;
    }

    @Override
    public int getMessageResId() {
        return R.string.ALERT_SAVE_FAILED;
    }

    @Override
    public void updateView() {
        if (activity() instanceof AlertEditView) {
            ((AlertEditView) activity()).refresh();
        }
    }
}
