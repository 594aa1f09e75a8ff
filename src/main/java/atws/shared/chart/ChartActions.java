/*
 * Declares the callbacks to dismiss the chart, select an item and reset.
 */
package atws.shared.chart;

interface ChartActions {

    void dismiss();

    void setSelection(String item);

    void reset();

}
