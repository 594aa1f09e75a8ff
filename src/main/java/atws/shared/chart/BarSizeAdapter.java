package atws.shared.chart;

import android.content.Context;

import utils.FixGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar sizes a chart offers, by their keys, titled as the chart settings name them.
 */
public class BarSizeAdapter extends OptionAdapter {

    public BarSizeAdapter(FixGroup barSizes, Context context) {
        super(items(barSizes), context);
    }

    private static List<ChartSettingsDialog.BarSize> items(FixGroup keys) {
        List<ChartSettingsDialog.BarSize> items = new ArrayList<>();
        for (int i = 0; keys != null && i < keys.size(); i++) {
            items.add(ChartSettingsDialog.BarSize.findOrCreate(keys.getString(i)));
        }
        return items;
    }
}
