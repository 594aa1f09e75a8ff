package atws.shared.activity.mta;

import android.app.Dialog;
import android.util.SparseArray;

import alert.AlertController;
import alerts.MtaAlertCallback;
import atws.shared.R;
import atws.shared.activity.alerts.AlertEditorBase;
import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import conditions.ConditionData;
import mta.MtaAlertLoader;
import utils.Logger;

/**
 * The trading assistant's page logic: while active it loads the user's assistant alert (and gets it again when it
 * changes) and hands it to the screen; a change made on the order screen comes through the ConditionNotifier.
 */
public class SharedMtaPresenter extends AlertEditorBase implements MtaRequests.MtaRequester, MtaRequests.MtaRequestHandler,
        ConditionNotifier.Listener {

    private final Object m_pageKey;
    private final MtaAlertLoader m_loader = new MtaAlertLoader();
    private final AlertController m_controller = new AlertController();
    private final SparseArray<Boolean> m_dialogResults = new SparseArray<>();
    private volatile ConditionData m_condition;
    private boolean m_refresh;

    public SharedMtaPresenter(BaseActivity<?> host, Object pageKey) {
        super(host);
        m_pageKey = pageKey;
    }

    public Object getPageKey() {
        return m_pageKey;
    }

    public ConditionData getCondition() {
        return m_condition;
    }

    public void activate() {
        ConditionNotifier.addListener(this);
        load();
    }

    public void deactivate() {
        ConditionNotifier.removeListener(this);
    }

    public void onCleanup(Object activityEntry) {
        deactivate();
    }

    private void load() {
        m_loader.request(new MtaAlertCallback() {
            @Override
            public void onSuccess() {
                onConditionChanged(m_loader.getAlert());
            }

            @Override
            public void onFailure() {
                Logger.warning("MTA alert request failed: " + m_loader.getError());
                showMessage(m_loader.getError(), null);
            }
        }, true);
    }

    @Override
    public void onConditionChanged(final ConditionData data) {
        m_condition = data;
        setAlert(data);
        postAction(new Runnable() {
            @Override
            public void run() {
                applyAlert(data);
            }
        });
    }

    public Boolean getDialogResult(int dialogId) {
        return m_dialogResults.get(dialogId);
    }

    public void setDialogResult(int dialogId, Boolean success) {
        m_dialogResults.put(dialogId, success);
    }

    public void onContractSelected(ContractSelectedParcelable contract) {
    }

    /**
     * Runs the request once the alert is loaded (or at once when forced).
     */
    public void requestRun(boolean force, Runnable originalRequest) {
        if (force || m_condition != null) {
            originalRequest.run();
        }
    }

    public void resetConditions() {
        m_condition = null;
        load();
    }

    public Dialog createDialog() {
        return null;
    }

    @Override
    public void request(String value) {
        load();
    }

    @Override
    public void setRefresh(boolean refresh) {
        m_refresh = refresh;
    }

    @Override
    public AlertController getController() {
        return m_controller;
    }

    @Override
    public void applyAlert(ConditionData alert) {
        if (activity() instanceof MtaHost) {
            ((MtaHost) activity()).showCondition(alert);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.MTA_ALERT_FAILED;
    }

    @Override
    public int getMessageResId() {
        return R.string.MTA_ALERT_FAILED;
    }

    @Override
    public void updateView() {
        if (activity() instanceof MtaHost) {
            ((MtaHost) activity()).updateConditions();
        }
    }
}
