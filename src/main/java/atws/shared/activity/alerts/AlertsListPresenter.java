package atws.shared.activity.alerts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import account2.Control;
import alert.AlertMessage;
import conditions.ConditionData;
import utils.Logger;

/**
 * The alerts list's logic: subscribed, it asks the server for the user's alerts (and gets the list again whenever
 * an alert changes) and shows them in the screen's list.
 */
public class AlertsListPresenter {

    private final ConditionListScreen m_screen;
    private ConditionAdapter m_adapter;
    private ConditionRowHost m_rowHost;
    private volatile List<ConditionData> m_alerts = new ArrayList<>();
    private String m_requestId;

    public AlertsListPresenter(ConditionListScreen screen) {
        m_screen = screen;
    }

    public void subscribe() {
        if (m_requestId != null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("subscribe", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        m_requestId = AlertMessage.send("l", data, new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                List<ConditionData> alerts = new ArrayList<>();
                JSONArray list = reply.optJSONArray("alerts");
                for (int i = 0; list != null && i < list.length(); i++) {
                    alerts.add(ConditionData.fromJson(list.getJSONObject(i)));
                }
                m_alerts = alerts;
                showOnUi();
            }

            @Override
            public void onError(String error) {
                Logger.warning("Alerts request failed: " + error);
            }
        });
    }

    public void unsubscribe() {
        String requestId = m_requestId;
        m_requestId = null;
        Control.getInstance().sendUnsubscribe(requestId);
    }

    public List<ConditionData> getAlerts() {
        return m_alerts;
    }

    /**
     * Shows the list in the screen (its adapter made the first time).
     */
    public void show() {
        if (m_adapter == null) {
            m_adapter = new ConditionAdapter(m_screen.getActivity());
            m_rowHost = m_screen.createAdapter(m_adapter);
            m_screen.getListView().setOnItemClickListener(m_adapter);
        }
        m_adapter.setAlerts(m_alerts);
    }

    private void showOnUi() {
        if (m_screen.getActivity() != null) {
            m_screen.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }
}
