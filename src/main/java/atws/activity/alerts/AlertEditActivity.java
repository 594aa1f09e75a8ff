package atws.activity.alerts;

import android.content.Intent;
import android.os.Bundle;

import alert.AlertCallback;
import alert.AlertStatusUpdater;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseAuthenticationHandler;
import atws.app.R;
import atws.shared.activity.alerts.AlertConditionView;
import atws.shared.activity.alerts.AlertEditPresenter;
import atws.shared.activity.alerts.AlertEditView;
import atws.shared.activity.alerts.ConditionInfoParcelableWrapper;
import atws.shared.activity.base.PageType;
import atws.shared.resources.StringResources;

import conditions.ConditionData;

/**
 * The alert editor: a new alert, or the alert whose id the intent holds
 * ("atws.activity.alerts.alertId"); its page is an AlertEditController with the edit presenter, its form an
 * AlertEditPanel. The add buttons open the condition type choice, then the condition editor, whose result (request
 * 1: a new condition, 3: a changed one) joins the form; save sends the alert, delete (an existing alert) removes it.
 */
public class AlertEditActivity extends BaseActivity<AlertEditController> implements AlertEditView {

    static final String ALERT_ID = "atws.activity.alerts.alertId";

    private AlertEditController m_controller;
    private AlertEditPanel m_panel;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.alert_edit);
        getToolbar().setTitleText(StringResources.getString(R.string.ALERT));
        getDefaultController();
        final boolean existing = getIntent().hasExtra(ALERT_ID);
        if (existing) {
            m_controller.setAlertId(getIntent().getLongExtra(ALERT_ID, 0));
        }
        m_panel = new AlertEditPanel(this);
        new BaseAuthenticationHandler(getView(), null, new Runnable() {
            @Override
            public void run() {
                save();
            }
        }, existing ? StringResources.getString(R.string.DELETE) : null, new Runnable() {
            @Override
            public void run() {
                if (existing) {
                    delete();
                } else {
                    finish();
                }
            }
        });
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

    private void save() {
        ConditionData alert = m_panel.buildAlert();
        if (m_controller.getOriginal() != null) {
            alert.setId(m_controller.getOriginal().getId());
        }
        ((AlertEditPresenter) m_controller.getPresenter()).save(alert, m_panel.isValid());
    }

    private void delete() {
        final AlertStatusUpdater updater = new AlertStatusUpdater();
        updater.delete(getIntent().getLongExtra(ALERT_ID, 0), new AlertCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                m_controller.showMessage(updater.getError());
            }
        });
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ConditionInfoParcelableWrapper condition = data.getParcelableExtra("atws.activity.alerts.Condition");
            if (requestCode == 1) {
                m_panel.addCondition(condition, data.getStringExtra("atws.activity.alerts.ConditionBind"));
            } else if (requestCode == 3) {
                m_panel.replaceCondition(data.getIntExtra("atws.activity.alerts.ConditionIndex", -1), condition);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (m_panel != null) {
            m_panel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setCondition(ConditionData item) {
        m_panel.loadAlert(item);
    }

    /**
     * An add button's logic bind: the condition type is chosen next.
     */
    @Override
    public void setMessage(String msg) {
        m_controller.setStatus(msg);
    }

    @Override
    public void refresh() {
        m_panel.getView().invalidate();
    }

    @Override
    public AlertConditionView getConditionView() {
        return m_controller;
    }

    @Override
    public void reload() {
        m_panel.resetAndLoad(m_controller.getOriginal());
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }
}
