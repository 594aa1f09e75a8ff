package charting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticks (bars) of a chart, oldest first, as the server sends them: a JSON array of bars, each with its time "t"
 * (milliseconds), open "o", high "h", low "l", close "c" and volume "v". A bar the server sends again (same time)
 * replaces the one held; an older bar goes in front (more history loaded by panning back).
 */
public class TickSeries {

    private final List<Tick> m_ticks = new ArrayList<>();

    public static TickSeries parse(JSONArray bars) throws JSONException {
        TickSeries series = new TickSeries();
        series.merge(bars);
        return series;
    }

    /** Adds the bars of a reply; returns how many ticks were added in front of those held. */
    public synchronized int merge(JSONArray bars) throws JSONException {
        int before = 0;
        long first = m_ticks.isEmpty() ? Long.MAX_VALUE : m_ticks.get(0).getTime();
        for (int i = 0; i < bars.length(); i++) {
            JSONObject bar = bars.getJSONObject(i);
            Tick tick = new Tick(bar.getLong("t"), bar.getDouble("o"), bar.getDouble("h"), bar.getDouble("l"),
                    bar.getDouble("c"), bar.optLong("v"));
            if (tick.getTime() < first) {
                before++;
            }
            add(tick);
        }
        return before;
    }

    /** Puts the tick in time order; a tick of a time already held replaces it. */
    public synchronized void add(Tick tick) {
        int i = m_ticks.size();
        while (i > 0 && m_ticks.get(i - 1).getTime() > tick.getTime()) {
            i--;
        }
        if (i > 0 && m_ticks.get(i - 1).getTime() == tick.getTime()) {
            m_ticks.set(i - 1, tick);
        } else {
            m_ticks.add(i, tick);
        }
    }

    public synchronized int size() {
        return m_ticks.size();
    }

    public synchronized Tick get(int index) {
        return m_ticks.get(index);
    }

    public synchronized boolean isEmpty() {
        return m_ticks.isEmpty();
    }

    /** The index of the first tick at or after the time, size() when none. */
    public synchronized int indexFrom(long time) {
        for (int i = 0; i < m_ticks.size(); i++) {
            if (m_ticks.get(i).getTime() >= time) {
                return i;
            }
        }
        return m_ticks.size();
    }

    /** One bar: its time, its prices and the volume traded in it. */
    public static class Tick {
        private final long m_time;
        private final double m_open;
        private final double m_high;
        private final double m_low;
        private final double m_close;
        private final long m_volume;

        public Tick(long time, double open, double high, double low, double close, long volume) {
            m_time = time;
            m_open = open;
            m_high = high;
            m_low = low;
            m_close = close;
            m_volume = volume;
        }

        public long getTime() {
            return m_time;
        }

        public double getOpen() {
            return m_open;
        }

        public double getHigh() {
            return m_high;
        }

        public double getLow() {
            return m_low;
        }

        public double getClose() {
            return m_close;
        }

        public long getVolume() {
            return m_volume;
        }
    }
}
