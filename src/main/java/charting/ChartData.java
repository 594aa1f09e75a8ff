package charting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import chartcontrol.ChartRequest;

/**
 * The data of one chart, as the server sends it in a chart reply (JSON): its id, the chart type, the bar size and
 * period it shows, the bar sizes the user can pick (the tabs), the bars, when the snapshot of the latest bars started,
 * and whether older bars can still be loaded. A reply to a pan-back request adds older bars in front of those held.
 * <pre>{"id":"265598@1h", "type":"C", "barSize":"1h", "period":"1w", "barSizes":["1h","1d"],
 *  "start":1700000000000, "more":true, "bars":[{"t":..., "o":..., "h":..., "l":..., "c":..., "v":...}, ...]}</pre>
 */
public class ChartData extends chart.ChartData {

    private final String m_id;
    private final TickSeries m_ticks = new TickSeries();
    private ChartType m_chartType = ChartType.LINE;
    private String m_barSize;
    private String m_timePeriod;
    private List<String> m_barSizes;
    private Object m_settings;
    private long m_snapshotStartTime;
    private int m_snapshotTicksCount;
    private boolean m_moreData;
    private ChartRequest.PanMode m_panMode = ChartRequest.PanMode.SNAPSHOT;
    private final State m_state = new State();

    public ChartData(String id) {
        m_id = id;
    }

    /** The chart a reply describes, with its bars. */
    public static ChartData fromReply(JSONObject reply) throws JSONException {
        ChartData data = new ChartData(reply.getString("id"));
        data.update(reply);
        return data;
    }

    /**
     * Takes a reply for this chart: a snapshot replaces what is held, a pan-back reply ("pan":true) adds the older
     * bars in front.
     */
    public synchronized void update(JSONObject reply) throws JSONException {
        boolean panBack = reply.optBoolean("pan");
        m_panMode = panBack ? ChartRequest.PanMode.PAN_BACK : ChartRequest.PanMode.SNAPSHOT;
        if (reply.has("type")) {
            m_chartType = ChartType.fromCode(reply.getString("type"));
        }
        m_barSize = reply.optString("barSize", m_barSize);
        m_timePeriod = reply.has("period") && !reply.isNull("period") ? reply.getString("period") : (panBack ? m_timePeriod : null);
        JSONArray sizes = reply.optJSONArray("barSizes");
        if (sizes != null) {
            m_barSizes = new ArrayList<>();
            for (int i = 0; i < sizes.length(); i++) {
                m_barSizes.add(sizes.getString(i));
            }
        }
        m_moreData = reply.optBoolean("more");
        JSONArray bars = reply.optJSONArray("bars");
        if (bars != null) {
            int before = m_ticks.merge(bars);
            if (!panBack) {
                m_snapshotStartTime = reply.optLong("start", bars.length() > 0 ? bars.getJSONObject(0).getLong("t") : 0);
                m_snapshotTicksCount = m_ticks.size() - m_ticks.indexFrom(m_snapshotStartTime);
            } else if (before == 0) {
                m_moreData = false;
            }
        }
        m_state.setValid(true);
    }

    public String getId() {
        return m_id;
    }

    public TickSeries getTicks() {
        return m_ticks;
    }

    public ChartType getChartType() {
        return m_chartType;
    }

    @Override
    public String getBarSize() {
        return m_barSize;
    }

    /** The period the chart covers; null when it shows bars of a size going back as far as the user drags. */
    /** The chart's request as the reply gives it: the period, else the bar size it spans. */
    @Override
    public String getPeriod() {
        return m_timePeriod;
    }

    @Override
    public chart.ChartPainter getMode() {
        return m_timePeriod != null ? chart.ChartPainter.PERIOD : chart.ChartPainter.BAR_SIZE;
    }

    public String getTimePeriod() {
        return m_timePeriod;
    }

    public List<String> getBarSizes() {
        return m_barSizes;
    }

    /** The tab selected: the bar size, or the period of a period chart. */
    public String getSelectedSymbol() {
        return m_timePeriod != null ? m_timePeriod : m_barSize;
    }

    /** The settings the chart was asked with (what the settings sheet edits); null when it has none. */
    public Object getSettings() {
        return m_settings;
    }

    public void setSettings(Object settings) {
        m_settings = settings;
    }

    public long getSnapshotStartTime() {
        return m_snapshotStartTime;
    }

    public int getSnapshotTicksCount() {
        return m_snapshotTicksCount;
    }

    public boolean hasMoreData() {
        return m_moreData;
    }

    public ChartRequest.PanMode getPanMode() {
        return m_panMode;
    }

    public State getState() {
        return m_state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChartData && m_id.equals(((ChartData) o).m_id);
    }

    @Override
    public int hashCode() {
        return m_id.hashCode();
    }

    @Override
    public String toString() {
        return "ChartData[" + m_id + " " + m_chartType + " " + m_barSize + "/" + m_timePeriod + " ticks=" + m_ticks.size() + "]";
    }

    /** Whether the chart holds data the server sent (false until its first reply). */
    public static class State {
        private boolean m_valid;

        public boolean isValid() {
            return m_valid;
        }

        void setValid(boolean valid) {
            m_valid = valid;
        }
    }
}
