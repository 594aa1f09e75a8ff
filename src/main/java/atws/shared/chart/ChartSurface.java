/*
 * Drawing target for chart data: takes data and symbol updates, and reports its size, support and
 * style controller.
 */
package atws.shared.chart;

import charting.ChartData;
import contract.ContractId;

public interface ChartSurface {

    void updateData(ChartData _whole, ChartPaintData paintList);

    void updateSymbol(String symbol, ChartData data);

    boolean isSupported(ContractId id);

    int getWidth();

    int getHeight();

    ChartStyle getController();

}
