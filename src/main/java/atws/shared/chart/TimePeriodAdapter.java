package atws.shared.chart;

import android.content.Context;

import utils.FixGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The time periods a chart offers, by their keys, titled as the chart settings name them.
 */
public class TimePeriodAdapter extends OptionAdapter {

    public TimePeriodAdapter(FixGroup periods, Context context) {
        super(items(periods), context);
    }

    private static List<ChartSettingsDialog.ChartPeriod> items(FixGroup keys) {
        List<ChartSettingsDialog.ChartPeriod> items = new ArrayList<>();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            items.add(ChartSettingsDialog.ChartPeriod.findOrCreate(keys.getString(i)));
        }
        return items;
    }
}
