/*
 * Chooses the chart period from the offered period strings, using state kept in persisted
 * settings: a changer mode plus the saved, default and selected periods. selectLastPeriod sets
 * partial mode when the saved period is offered, or falls back to the list's last entry, which
 * also becomes defaultPeriod. selectPeriod then reads the mode to pick either the default or the
 * saved period, and moves the mode to full.
 */
package atws.shared.chart;

import atws.shared.persistent.AppPersistentSettings;
import charting.ChartConstants;
import contract.SecType;
import utils.Logger;
import utils.ObjectList;

/**
 * Algorithm to choose default chart period from given available string periods.
 */
public class ChartPeriodResolver extends ChartConstants {

    private static String defaultPeriod = "1m";

    public static String selectPeriod(ObjectList periods) {
        String name = AppPersistentSettings.instance.chartPeriodChanger();
        String ret;
        // Partial mode returns the stored default and switches the mode to full.
        if (Logger.areEqual(name, "PARTIAL_PERIOD_CHANGER")) {
            ret = AppPersistentSettings.instance.defaultChartPeriod();
            AppPersistentSettings.instance.defaultChartPeriod(ret);
            AppPersistentSettings.instance.chartPeriodChanger("FULL_PERIOD_CHANGER");
        } else {
            ret = AppPersistentSettings.instance.chartPeriod();
            // In subscription mode, a saved period equal to defaultPeriod returns the stored
            // default and leaves the mode unchanged.
            if (Logger.areEqual(name, "SUBSCRIPTION_CHANGER") && Logger.areEqual(ret, defaultPeriod)) {
                ret = AppPersistentSettings.instance.defaultChartPeriod();
                AppPersistentSettings.instance.defaultChartPeriod(ret);
                return ret;
            }

            int size = Logger.isEmpty(periods) ? 0 : periods.size();

            AppPersistentSettings.instance.chartPeriodChanger("FULL_PERIOD_CHANGER");

            // The saved period wins only if the list offers it, and it is then recorded as the
            // selected period; e.g. saved "1d" in ["1m","1d"] gives "1d".
            for (int i = 0; i < size; ++i) {
                Object obj = periods.get(i);
                if (Logger.areEqual(obj, ret)) {
                    AppPersistentSettings.instance.selectedChartPeriod(ret);
                    return ret;
                }
            }

            // Otherwise a non-empty list gives the stored default, and an empty or null list gives
            // null.
            if (size > 0) {
                return AppPersistentSettings.instance.defaultChartPeriod();
            }
            return null;
        }

        return ret;
    }

    public static String selectLastPeriod(ObjectList periods) {
        String ret = AppPersistentSettings.instance.chartPeriod();

        int size = periods.size();
        String lastOne = null;

        int i = 0;
        for (; i < size; ++i) {
            Object obj = periods.get(i);
            if (Logger.areEqual(obj, ret)) {
                if (!Logger.areEqual(AppPersistentSettings.instance.chartPeriodChanger(), "SUBSCRIPTION_CHANGER")) {
                    AppPersistentSettings.instance.chartPeriodChanger("PARTIAL_PERIOD_CHANGER");
                }
                return ret;
            }
        }

        // When the saved period is not offered, return the last entry, e.g. ["1d","1w"] gives
        // "1w", and remember it as defaultPeriod for selectPeriod.
        if (size > 0) {
            AppPersistentSettings.instance.chartPeriodChanger("PARTIAL_PERIOD_CHANGER");
            lastOne = (String) periods.lastElement();
            defaultPeriod = lastOne;
            return lastOne;
        }
        return null;
    }

    public static String translateBarSize(String barSize) {
        ChartSettingsDialog.BarSize bar = ChartSettingsDialog.BarSize.find(barSize);
        if (bar != null) {
            barSize = bar.getLabel();
        } else {
            ChartSettingsDialog.ChartPeriod chartPeriod = ChartSettingsDialog.ChartPeriod.find(barSize);
            if (chartPeriod != null) {
                barSize = chartPeriod.getLabel();
            } else {
                Logger.warning("no translation for BarSize/ChartPeriod[" + barSize + "]");
            }
        }
        return barSize;
    }

    /**
     * Only forex consults the persisted flag; any other type, including null, gives false.
     */
    public static Boolean isSubscriptionEnabled(String secType) {
        return SecType.FOREX.getCode().equals(secType) ? AppPersistentSettings.instance.chartSubscriptionEnabled() : false;
    }
}
