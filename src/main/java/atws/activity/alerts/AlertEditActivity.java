package atws.activity.alerts;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * The alert editor: a new alert, or the alert whose id the intent holds
 * ("atws.activity.alerts.alertId"); its page is an AlertEditController with the edit presenter.
 */
public class AlertEditActivity extends BaseActivity<AlertEditController> {

    static final String ALERT_ID = "atws.activity.alerts.alertId";

    private AlertEditController m_controller;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.alert_edit);
        getDefaultController();
        if (getIntent().hasExtra(ALERT_ID)) {
            m_controller.setAlertId(getIntent().getLongExtra(ALERT_ID, 0));
        }
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected PageType<?> getDefaultController() {
        if (m_controller == null) {
            m_controller = getCurrentController();
        }
        if (m_controller == null) {
            m_controller = new AlertEditController(getActivityKey());
        }
        return m_controller;
    }
}
