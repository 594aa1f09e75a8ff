/*
 * Gathers render and measurement statistics from the table, quotes and chart classes into one info
 * log entry, together with the time since the last reset. resetTimings clears each source's
 * counters and restarts the timer. logAndReset logs first, so the reset does not zero the figures
 * before they are written.
 */
package atws.shared.ui.component;

import utils.Logger;

import atws.shared.activity.quotes.QuotesTable;
import atws.shared.chart.ChartView;
import atws.shared.ui.table.TableCellTextView;

public class RenderTimingLog {
    public static boolean enabled = false;

    /**
     * Set when the class loads and again on each reset. It is the baseline for the elapsed time in
     * every log entry.
     */
    public static long lastResetTime = System.nanoTime();

    public static void logTimings(String message) {
        // Dividing nanoseconds by 1,000,000 gives milliseconds; for example, 2,500,000 ns is
        // logged as 2.5 ms.
        final float lastResetInMs = (float) (System.nanoTime() - lastResetTime) / (1000 * 1000);
        Logger.info(message + ": (" + lastResetInMs + " ms)" + " \n"
                + " TableRowCellContainerLayout.measure" + TableRowCellContainerLayout.measure.describe() + "\n" +
                " TableRowCellContainerLayout.superMeasure" + TableRowCellContainerLayout.superMeasure.describe() + "\n" +
                " TableRowCellContainerLayout.sameMesuredDim=" + TableRowCellContainerLayout.sameMeasuredDim + "\n" +
                " TableRowCellContainerLayout.diffMesuredDim=" + TableRowCellContainerLayout.diffMeasuredDim + "\n" +
                " TableRowCellContainerLayout.measureSkipped=" + TableRowCellContainerLayout.measureSkipped + "\n" +
                " TableCellTextView.setTextStat" + TableCellTextView.setTextStat.describe() + "\n" +
                " TableCellTextView.measure" + TableCellTextView.measure.describe() + "\n" +
                " TableCellTextView.measureSkipped=" + TableCellTextView.measureSkipped + "\n" +
                " TableCellTextView.setTextSkipped=" + TableCellTextView.setTextSkipped + "\n" +
                " BaseQuotesAdapter.notifyChange=" + QuotesTable.notifyChange.describe() + "\n" +
                " BaseQuotesAdapter.notifyChangeUi=" + QuotesTable.notifyChangeUi.describe() + "\n" +
                " BaseQuotesAdapter.invisibleRowUpdate=" + QuotesTable.invisibleRowUpdate + "\n" +
                " TableCellTextView.setTextSkipped=" + TableCellTextView.setTextSkipped + "\n" +
                " ChartView.draw=" + ChartView.renderProfiler.describe() + "\n"
        );
    }

    public static void resetTimings() {
        TableRowCellContainerLayout.reset();
        TableCellTextView.reset();
        QuotesTable.resetStats();
        ChartView.resetRenderProfiler();
        // The timer restarts only after every counter has been cleared.
        lastResetTime = System.nanoTime();
    }

    public static void logAndReset(String message) {
        logTimings(message);
        resetTimings();
    }
}
