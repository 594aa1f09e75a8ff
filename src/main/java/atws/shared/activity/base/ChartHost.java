package atws.shared.activity.base;

import chart.ChartData;

import utils.FixGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * The part of a screen's content that keeps its chart: the chart's data (its current request), a new request
 * made from the chart settings, and who is told when the chart is ready. The studies the user set up are kept
 * per chart settings key.
 */
public interface ChartHost {

    ChartData getChartData();

    /** Asks for the chart again with the request; subscribe keeps it updating. */
    void updateRequest(ChartData request, boolean subscribe);

    /** The runnable runs each time the chart is ready (drawn from a reply). */
    void addOnReadyListener(Runnable listener);

    /** The studies (their configurations) the user set up for charts of the settings key; empty when none. */
    static FixGroup getStudiesConfig(String key) {
        synchronized (Studies.CONFIGS) {
            FixGroup config = Studies.CONFIGS.get(key);
            return config != null ? config : new FixGroup();
        }
    }

    /** The studies' configurations by settings key. */
    final class Studies {
        static final Map<String, FixGroup> CONFIGS = new HashMap<>();

        private Studies() {
        }
    }
}
