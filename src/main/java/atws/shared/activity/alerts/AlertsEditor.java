package atws.shared.activity.alerts;

import atws.shared.activity.base.BaseActivity;

import conditions.ConditionData;

/**
 * The logic of an alert editing page: its progress and error dialogs, work posted to the screen, and the end of
 * the editing once an alert is saved.
 */
public abstract class AlertsEditor extends AlertsPresenter {

    private final BaseActivity.ProgressHandler m_progress;
    private final BaseActivity.ErrorReporter m_errorReporter;

    protected AlertsEditor(BaseActivity<?> host) {
        super(host);
        m_progress = host.new ProgressHandler();
        m_errorReporter = host.new ErrorReporter();
    }

    public BaseActivity.ProgressHandler progressDialog() {
        return m_progress;
    }

    public BaseActivity.ErrorReporter errorReporter() {
        return m_errorReporter;
    }

    public void postAction(Runnable action) {
        host().postToUi(action);
    }

    public void dismissDialog(BaseActivity.DialogBase dialog) {
        host().dismissDialog(dialog);
    }

    public void dismissDialog(BaseActivity.CloseHandler handler) {
        host().dismissCloseHandler(handler);
    }

    /**
     * After a save: a new alert is shown as saved (its id kept), then the editing ends (openAfter) or the view
     * shows it; onDone runs last.
     */
    protected void handleSavedAlert(ConditionData saved, Boolean isNew, boolean openAfter, Runnable onDone) {
        if (saved != null) {
            onAlertSaved(saved, isNew != null && isNew);
        }
        if (openAfter) {
            finishEditing();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    protected void onAlertSaved(ConditionData saved, boolean isNew) {
    }

    /**
     * Ends the editing: the editor's screen closes.
     */
    public void finishEditing() {
        if (activity() != null) {
            activity().finish();
        }
    }

    public void onChangeCancelled() {
    }
}
