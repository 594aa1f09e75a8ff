/*
 * Host contract for a chart screen: it supplies the intent and activity, returns the chart holder,
 * reports visibility and finishes itself.
 */
package atws.shared.chart;

import android.app.Activity;
import android.content.Intent;

import atws.shared.activity.base.BaseActivityContent;
import atws.shared.quotes.QuoteListenerCallback;

public interface ChartHost extends BaseActivityContent.Listener, QuoteListenerCallback {

    Intent getIntent();

    ChartHolder onRulesChanged();

    Activity getActivity();

    void finishHost();

    boolean isChartVisible();
}
