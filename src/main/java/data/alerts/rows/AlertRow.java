package data.alerts.rows;

import android.graphics.Color;

import alerts.AlertStatus;
import conditions.ConditionData;
import data.table.TableRow;

/**
 * A row of the alerts table: an alert's name (or its conditions) and its status, as a coloured badge.
 */
public class AlertRow extends TableRow<Long, ConditionData> {

    private final ConditionData m_alert;

    public AlertRow(ConditionData alert) {
        m_alert = alert;
    }

    public ConditionData getAlert() {
        return m_alert;
    }

    @Override
    public Long getRowId() {
        return m_alert.getId();
    }

    @Override
    public String getLabel() {
        return getName();
    }

    /**
     * The alert's name, else its summary; an alert without either shows its conditions' text.
     */
    public String getName() {
        String name = m_alert.getName() != null ? m_alert.getName() : m_alert.getSummary();
        if (name != null && !name.isEmpty()) {
            return name;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; m_alert.getConditions() != null && i < m_alert.getConditions().size(); i++) {
            text.append(i > 0 ? " " : "").append(ConditionData.toDisplayText((ConditionData.Item) m_alert.getConditions().get(i)));
        }
        return text.toString();
    }

    public String getStatusText() {
        if (m_alert.isTriggered()) {
            return AlertStatus.TRIGGERED;
        }
        if (m_alert.getStatus() != null) {
            return m_alert.getStatus();
        }
        return Boolean.TRUE.equals(m_alert.isActive()) ? AlertStatus.ACTIVE : AlertStatus.INACTIVE;
    }

    /**
     * Green while active, amber once triggered, grey otherwise.
     */
    public int getStatusBackgroundColor() {
        if (m_alert.isTriggered()) {
            return Color.rgb(0xE0, 0xA0, 0x00);
        }
        return Boolean.TRUE.equals(m_alert.isActive()) ? Color.rgb(0x00, 0x80, 0x30) : Color.GRAY;
    }

    public int getStatusTextColor() {
        return Color.WHITE;
    }
}
