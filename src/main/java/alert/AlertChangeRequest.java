package alert;

import conditions.ConditionData;

/**
 * The alert editor's save: an alert with an id is changed, one without is created.
 */
public class AlertChangeRequest {

    private final AlertRequest m_request = new AlertRequest();
    private volatile String m_failureReason;

    /**
     * Nothing is sent for an alert the editor found incomplete (fValid false): the callback fails at once.
     */
    public void submit(boolean fValid, ConditionData alert, final AlertChangeCallback callback) {
        m_failureReason = null;
        if (!fValid) {
            m_failureReason = "The alert has no valid condition.";
            callback.onFailure();
            return;
        }
        m_request.send(alert.getId() == null, alert, new AlertCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                m_failureReason = m_request.getError();
                callback.onFailure();
            }
        });
    }

    public String getFailureReason() {
        return m_failureReason;
    }

    public ConditionData getSavedAlert() {
        return m_request.getSavedAlert();
    }
}
