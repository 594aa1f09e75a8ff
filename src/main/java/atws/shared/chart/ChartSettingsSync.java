/*
 * Pushes the saved bar size, period and price source from persistent settings into ChartDefaults,
 * then records once that defaults have been applied. The applied flag is set only when it is still
 * unset and ChartDefaults reports that it holds defaults.
 */
package atws.shared.chart;

import atws.shared.persistent.AppPersistentSettings;
import chart.ChartDefaults;

public class ChartSettingsSync {

    public static void load() {
        ChartDefaults.apply(AppPersistentSettings.chartSettings.getSavedBarSize(), AppPersistentSettings.chartSettings.getSavedPeriod());
        ChartDefaults.applySource(AppPersistentSettings.chartSettings.getSavedSource());
        ChartSettingsSync.applyDefaults();
    }

    public static void applyDefaults() {
        if (!AppPersistentSettings.chartSettings.isDefaultsApplied()) {
            if (ChartDefaults.hasDefaults()) {
                AppPersistentSettings.chartSettings.setDefaultsApplied(true);
            }
        }
    }

    interface SettingsListener {
        void onChanged();
    }
}
