package atws.shared.activity.alerts;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.base.PageController;

/**
 * The logic of an alerts page: it runs against its page (the host), keeps the results of the
 * requests made for the listed conditions and shows the page's messages.
 */
public class AlertsPresenter extends ConditionListModel {

    private final BaseActivity<?> m_host;
    private final Map<Long, boolean[]> m_rowResults = new HashMap<>();
    private final ConditionListAdapter m_item = new ConditionListAdapter() {
    };

    public AlertsPresenter(BaseActivity<?> host) {
        m_host = host;
    }

    public BaseActivity<?> host() {
        return m_host;
    }

    /**
     * The screen attached to the page, else null.
     */
    public Activity activity() {
        return m_host.getActivity();
    }

    /**
     * Where the page's views report their changes; null for a page that is no page controller.
     */
    @SuppressWarnings("rawtypes")
    public PageController.Callback getCallback() {
        return m_host instanceof PageController ? ((PageController<?>) m_host).new Callback() : null;
    }

    public ConditionListAdapter getItem() {
        return m_item;
    }

    /**
     * The result of a request made for a row: whether the alert is active, and whether the last
     * action changed anything.
     */
    public void setRowResult(Long requestId, boolean active, boolean lastActionMeaningful) {
        m_rowResults.put(requestId, new boolean[]{active, lastActionMeaningful});
        m_host.onUpdate();
    }

    /**
     * The result of a row's request (active, meaningful), or null before one.
     */
    public boolean[] getRowResult(Long requestId) {
        return m_rowResults.get(requestId);
    }

    /**
     * A message on the page's screen; the action runs when it is closed.
     */
    public void showMessage(String text, Runnable action) {
        m_host.new MessageDisplay(0).showWithAction(text, action);
    }
}
