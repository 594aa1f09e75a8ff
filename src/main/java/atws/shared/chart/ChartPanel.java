package atws.shared.chart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.R;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;
import charting.ChartData;
import chartdata.ChartSpec;
import contract.ContractId;
import account2.Control;
import account2.ContractRecord;
import utils.Logger;

import java.util.List;

/**
 * Hosts a ChartView and a ChartMessageView in one inflated layout, and acts as the ChartSurface
 * that painting threads query for size and send results to. getWidth and getHeight report the
 * chart area, not the whole panel.
 */
public class ChartPanel implements ChartSurface {
    private final Handler handler = new Handler();
    /**
     * Resolved once, when the class loads. Used here when updateSymbol gets an empty message, and
     * by ChartBitmapThread when painting fails.
     */
    static final String unableToRetrieveMessage = StringResources.getString(R.string.UNABLE_TO_RETRIEVE_CHART);
    private final ViewGroup view;
    private final ChartStyle style;
    private ChartView chartView;
    private ChartMessageView legendView;
    private final ChartToolbar toolbar;
    private ChartSubscription<?> host;
    public static final String noChartMessage = StringResources.getString(R.string.NO_CHART_AVAILABLE);
    private int requestedWidth;
    private int requestedHeight;
    private int chartAreaWidth;
    private int chartAreaHeight;
    private boolean destroyed;
    private boolean subscribed;

    public ChartPanel(final Activity activity, ViewGroup parent, boolean zoomable, ChartSubscription<?> h) {
        super();
        host = h;
        view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.chart, parent, false);
        style = ChartStyle.fromContext(activity);
        chartView = new ChartView(activity, zoomable);
        chartView.setInteractive(true);

        ViewGroup chartArea = (ViewGroup) view.findViewById(R.id.chart_area);
        chartArea.setVisibility(View.VISIBLE);
        chartArea.addView(chartView);
        legendView = new ChartMessageView(activity);
        legendView.setTheme(style);
        chartArea.addView(legendView);
        // One listener is shared by the toolbar, the chart view and the legend view, so a tab tap
        // and a label tap go through the same path.
        final ChartActions listener = new ChartActions() {
            @Override
            public void setSelection(String s) {
                // s must be non-null. "GEAR" is the id ChartLabelPainter.hitTest returns for the
                // settings icon, so it opens the dialog instead of selecting a symbol.
                if (s.equals("GEAR")) {
                    dismiss();
                } else if (host != null) {
                    host.selectSymbol(s);
                }
            }

            @Override
            public void dismiss() {
                // opens the chart settings dialog
                activity.showDialog(40);
            }

            @Override
            public void reset() {
                // host is null after destroy(), so resets arriving later are dropped.
                if (host != null) {
                    host.reset();
                }
            }
        };
        toolbar = new ChartToolbar(view, R.id.chart_toolbar_tab, R.id.chart_toolbar_settings, listener);

        chartView.setRequestListener(listener);
        legendView.setListener(listener);
    }

    /**
     * Returns the subscription object that created this chart panel.
     */
    public ChartSubscription<?> getHost() {
        return host;
    }

    /**
     * Returns the root of the view tree for this chart panel.
     */
    public View getView() {
        return view;
    }

    /**
     * Returns the ChartView object embedded in this panel.
     */
    public ChartView getChartView() {
        return chartView;
    }

    /**
     * Saves this object's state in a bundle.
     */
    public void saveState(Bundle b) {
        chartView.saveState(b);
    }

    /**
     * Restores this object's state from a bundle.
     */
    public void restoreState(Bundle b) {
        chartView.restoreState(b);
    }

    /**
     * Marks this panel as destroyed and releases its chart view and subscription.
     */
    public void destroy() {
        // Set first, because isSupported reports this flag and both setSize and ChartBitmapThread
        // stop once it is true.
        destroyed = true;
        chartView.destroy();
        host = null;
    }

    /**
     * Sets the on click listener for this object. The listener is set on both
     * the chart image view and the legend view.
     *
     * @param l the listener to set
     */
    public void setChartClickListener(View.OnClickListener l) {
        legendView.setOnClickListener(l);
        chartView.setOnClickListener(l);
    }

    /** As setChartClickListener, under the contract details screen's name. */
    public void setOnChartClickListener(View.OnClickListener l) {
        setChartClickListener(l);
    }

    /**
     * Notifies this panel that a contract it is linked to has received
     * a subscription update. On the first update that carries a chart spec
     * and an exchange, a chart request is kicked off.
     *
     * @param record the record that has been updated
     */
    public void onSubscriptionUpdate(ContractRecord record) {
        // check to see if we are ready to request a chart
        ChartSpec chartSpec = record.getChartSpec();
        String exchange = record.getExchange();
        // subscribed is set after every call, including calls without a spec or exchange, so only
        // the very first update can start a request.
        if (!subscribed && chartSpec != null && exchange != null) {
            // Read into a local so that destroy() clearing host between the null check and the
            // calls cannot cause a NullPointerException here.
            ChartSubscription<?> subscription = host;
            if (subscription != null) {
                // The record is applied to the current request before the chart is requested.
                subscription.update(subscription.getCurrentRequest(), record);
                subscription.requestChart();
            }
        }
        subscribed = true;
    }

    /** As onSubscriptionUpdate, under the contract details screen's name. */
    public void update(ContractRecord record) {
        onSubscriptionUpdate(record);
    }

    /**
     * Tells this panel to resize to the given width and height.
     *
     * @param w the desired width of the chart area
     * @param h the desired height of the panel (with vertical padding and toolbar)
     */
    public void setSize(int w, int h) {
        // Does nothing when the size is unchanged, or after destroy(), since isSupported ignores
        // its argument and returns the destroyed flag.
        if ((w != requestedWidth || h != requestedHeight) && !isSupported(null)) {
            requestedHeight = h;
            requestedWidth = w;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = h;
            view.setLayoutParams(lp);

            int chartToolbarHeight = toolbar.getHeight();
            if (h < chartToolbarHeight) {
                Logger.warning("Chart height is set smaller then its toolbar's height.");
            }
            chartAreaWidth = w;
            // Example: h = 400, bottom padding 8 and toolbar 48 give a chart area 344 high. If h
            // is below toolbar plus padding the result is zero or negative, and only a warning is
            // logged.
            chartAreaHeight = requestedHeight - view.getPaddingBottom() - chartToolbarHeight;
            lp = chartView.getLayoutParams();
            lp.width = chartAreaWidth;
            lp.height = chartAreaHeight;
            chartView.setLayoutParams(lp);
            // The new size needs a bitmap of the new dimensions, so a fresh chart is requested.
            if (host != null) {
                host.requestChart();
            }
        }
    }

    /**
     * Returns the width of the chart area.
     *
     * @return the width of the chart area, in pixels
     */
    @Override
    public int getWidth() {
        return chartAreaWidth;
    }

    /**
     * Returns the height of the chart area.
     *
     * @return the height of the chart area, in pixels
     */
    @Override
    public int getHeight() {
        return chartAreaHeight;
    }

    /**
     * Checks whether this panel has been destroyed and so takes no further chart data.
     *
     * @param id the request being checked
     * @return <code>true</code> if this panel has been destroyed
     */
    @Override
    public boolean isSupported(ContractId id) {
        // The id is ignored; only the destroyed state counts.
        return destroyed;
    }

    /**
     * Returns the style of this chart panel.
     *
     * @return the style used to create the chart bitmap
     */
    @Override
    public ChartStyle getController() {
        return style;
    }

    /**
     * Tells the chart panel that there is no data for the chart.
     *
     * @param m    the (probably error) message to display; an empty one is replaced by a default
     * @param data the data of the request that couldn't be fulfilled
     */
    @Override
    public void updateSymbol(String m, ChartData data) {
        try {
            // A null or empty message falls back to the default text.
            if (!Logger.isNotEmpty(m)) {
                m = unableToRetrieveMessage;
            }
            // Until setSize gives a non-zero width the message is dropped. Exceptions are logged
            // rather than thrown, because this runs from ChartBitmapThread's catch blocks.
            if (chartAreaWidth > 0) {
                updateData(data, new ChartPaintData(m));
            }
        } catch (Exception e) {
            Logger.err("Failed to show progress!", e);
        }
    }

    /**
     * Updates the panel with a new chart.
     *
     * @param chartData           current chart data
     * @param paintData           data for painting current chart
     */
    @Override
    public void updateData(final ChartData chartData, final ChartPaintData paintData) {
        final String errorText = paintData.getErrorText();
        // Posting to a Handler created with no looper argument runs the view updates on the thread
        // that built the panel, not on the painting thread.
        if (chartAreaWidth != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean canPaint = paintData.hasBitmap();
                    if (Control.isCDebugLevel()) {
                        Logger.log("onBitmapReady().run() errorText=" + errorText + "; canPaint=" + canPaint + "; " + chartData);
                    }
                    boolean showChart = canPaint;

                    if (canPaint) {
                        // destroy() may have cleared host between the post and this run.
                        if (host == null) {
                            Logger.warning("NO chartSubscription when chart is done (could be painted).");
                        } else {
                            toolbar.setTabs(((ContractRecord) host.getRecord()).getSymbolsList(chartData), chartData.getSettings() != null, chartData.getSelectedSymbol());
                        }
                        chartView.setChartPaintData(paintData);
                    } else {
                        // The chart view stays visible only if it can show the error itself and
                        // the data state is valid. Otherwise the legend view shows the message
                        // with the symbol tabs.
                        showChart = chartView.showErrorMessage(errorText) && chartData.getState().isValid();
                        if (!showChart) {
                            if (host == null) {
                                Logger.warning("NO chartSubscription when processing error. errorText=" + errorText);
                            } else {
                                List<String> tabs = ((ContractRecord) host.getRecord()).getSymbolsList(chartData);
                                final String selectedSymbol = chartData.getSelectedSymbol();
                                legendView.setMessage(errorText, chartAreaWidth, chartAreaHeight, tabs, selectedSymbol);
                                toolbar.setTabs(tabs, chartData.getSettings() != null, selectedSymbol);
                            }
                        }
                    }

                    // Exactly one of the chart view and the legend view is visible after each
                    // update.
                    ViewUtils.setVisible(chartView, showChart);
                    ViewUtils.setVisible(legendView, !showChart);
                }
            });
        }
        onPaint(chartData, paintData);
    }

    /** The panel was given a chart or its message to show; a screen hears of it here. */
    public void onPaint(chart.ChartData data, ChartPaintData paintData) {
    }
}
