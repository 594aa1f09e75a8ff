/*
 * Drives a full-screen chart screen. initialize reads the selected contract from the host's
 * intent, builds the chart panel and header, sizes the chart after the first layout pass and gives
 * the chart holder a quote listener if it has none. The header shows last price, change and
 * availability from quotes, and switches to crosshair price and time while the crosshair is
 * visible. The panel finishes the host once a bitmap or a non-loading error arrives, and a tap
 * closes the activity. Dialogs, state saving and disposal go through the panel, so initialize must
 * run first.
 */
package atws.shared.chart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.activity.base.ActivityArgs;
import atws.shared.activity.detail.StudySubscriptionLogic;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.quotes.QuoteListener;
import atws.shared.util.ViewUtils;

import account2.ContractRecord;
import account2.Control;
import account2.MktDataAvailability;
import charting.ChartData;
import contract.SymbolInfo;

import java.util.TimeZone;

public class FullScreenChartController {

    /**
     * Columns requested by the quote listener that initialize creates when the holder has none:
     * last price and change.
     */
    private static final columns.ColumnSet defaultRange = new columns.ColumnSet(columns.ColumnIds.LAST_PRICE, columns.ColumnIds.CHANGE);
    private View rootView;
    private ChartPanel chartView;
    private HeaderPanel headerPanel;
    private ChartHolder chartHolder;
    private ChartHost host;

    /**
     * Contract record looked up from the intent's details and contract id; it feeds the header and
     * the settings dialog.
     */
    private ContractRecord subscription;
    public ContractRecord getSubscription() {
        return subscription;
    }

    /**
     * Colors are resolved once in initialize and then used by updateQuote to tint prices and
     * changes.
     */
    private int negativeColor;
    private int positiveColor;
    private int naColor;
    private int frozenUpColor;
    private int frozenDownColor;
    private int frozenForegroundColor;

    /**
     * Order matters: host and rootView must be set before findView and createChartView, and
     * createChartView calls loadChartHolder, which fills chartHolder before it is read further
     * down.
     */
    public void initialize(ChartHost parent, View root) {
        Activity activity = parent.getActivity();
        negativeColor = ViewUtils.getColor(activity, AppResources.ColorRes.negative_red_100);
        positiveColor = ViewUtils.getColor(activity, AppResources.ColorRes.positive_green_100);
        naColor = ViewUtils.getColor(activity, AppResources.ColorRes.na_color);
        frozenUpColor = ViewUtils.getColor(activity, AppResources.ColorRes.frozen_up);
        frozenDownColor = ViewUtils.getColor(activity, AppResources.ColorRes.frozen_down);
        frozenForegroundColor = ViewUtils.getColor(activity, AppResources.ColorRes.frozen_fg);

        host = parent;
        rootView = root;
        Intent intent = host.getIntent();
        Bundle bundle = intent.getExtras();
        // The extras must carry the contract-selection parcel under this key; nothing here checks
        // for a null bundle or entry.
        ContractSelectedParcelable data = bundle.getParcelable("atws.contractdetails.data");
        final SymbolInfo symbol = data.getContract();
        subscription = Control.getInstance().findContractPair(data.getDetails(), symbol.getContractId());

        final ViewGroup viewGroup = (ViewGroup) findView(AppResources.IdRes.full_screen_chart);

        chartView = createChartView(viewGroup);
        viewGroup.addView(chartView.getView());

        headerPanel = createHeader(host.getActivity(), symbol);

        // resize the chart once the first layout pass is done
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this body run only on the first global layout.
                viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (chartView != null) {
                    viewGroup.requestLayout();
                    // Posted so that the content layout update and the resize run after the
                    // requested layout, when the container has its real width and height.
                    viewGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            // loadChartHolder asks the host again, so chartHolder is refreshed
                            // before its content re-lays out.
                            loadChartHolder().getBaseActivityContent().updateLayout();
                            resizeChart();
                        }
                    });
                }
            }
        });

        // A listener is created only when the holder has none, so a repeated initialize does not
        // replace an existing one.
        if (chartHolder.getSubscription() == null) {
            QuoteListener subscription = new QuoteListener(host, defaultRange);
            chartHolder.setSubscription(subscription);
        }

        // The header receives the chart view's crosshair visibility and selection callbacks.
        chartView.getChartView().setChartCallback(headerPanel);
    }

    protected HeaderPanel createHeader(Activity activity, SymbolInfo symbol) {
        // Protected so a subclass can supply another header; this one is built from the host's
        // activity.
        return new HeaderPanel(host.getActivity(), symbol);
    }

    /**
     * Re-queries the host on every call and caches the result, which createDialog and initialize
     * read afterwards.
     */
    protected ChartHolder loadChartHolder() {
        chartHolder = host.onRulesChanged();
        return chartHolder;
    }

    /**
     * Header bound by id to views that already exist in the activity window; it inflates nothing
     * itself.
     */
    public class HeaderPanel extends ActivityArgs implements ChartView.ChartCallback {
        private final TextView symbolView;
        private final TextView lastPriceView;
        /**
         * Text color the last price had at construction, restored whenever the quote is not
         * frozen.
         */
        private final int lastPriceColor;
        private final TextView changePriceView;
        private final TextView changePercentView;
        private final TextView availabilityView;
        private final View headerLayout;
        private final TextView priceView;
        private final TextView timeView;
        private final TextView timeZoneView;

        private HeaderPanel(Activity activity, SymbolInfo symbol) {
            super(activity);

            Window window = activity.getWindow();
            symbolView = (TextView) window.findViewById(AppResources.IdRes.symbol);

            lastPriceView = (TextView) window.findViewById(AppResources.IdRes.last_price);
            ViewUtils.setTestTag(lastPriceView, AppResources.StringRes.LAST_PRICE, "LAST_PRICE");
            lastPriceColor = lastPriceView.getCurrentTextColor();

            changePriceView = (TextView) window.findViewById(AppResources.IdRes.change_price);
            ViewUtils.setTestTag(changePriceView, AppResources.StringRes.CHANGE_PRICE_FULL, "CHANGE_PRICE");

            changePercentView = (TextView) window.findViewById(AppResources.IdRes.change_percent);
            ViewUtils.setTestTag(changePercentView, AppResources.StringRes.CHANGE_PERCENT, "CHANGE_PERCENT");

            availabilityView = (TextView) window.findViewById(AppResources.IdRes.md_availability);
            ViewUtils.setTestTag(availabilityView, AppResources.StringRes.MD_AVAILABILITY, "MD_AVAILABILITY");

            headerLayout = window.findViewById(AppResources.IdRes.window_header_layout);
            ViewUtils.setTestTag(headerLayout, null, "WINDOW_HEADER_LAYOUT");

            priceView = (TextView) window.findViewById(AppResources.IdRes.price);
            ViewUtils.setTestTag(priceView, AppResources.StringRes.PRICE, "PRICE");

            timeView = (TextView) window.findViewById(AppResources.IdRes.time);
            ViewUtils.setTestTag(timeView, AppResources.StringRes.TIME, "TIME");

            timeZoneView = (TextView) window.findViewById(AppResources.IdRes.time_zone);
            ViewUtils.setTestTag(timeZoneView, AppResources.StringRes.TIME_ZONE, "TIME_ZONE");

            String text = symbol.getSymbol();
            symbolView.setText(text);
            ViewUtils.setTestTag(symbolView, text, "SYMBOL");

            TextView exchangeLabelView = (TextView) window.findViewById(AppResources.IdRes.exchange_label);
            String exchange = symbol.getExchange();
            exchangeLabelView.setText(exchange);
            ViewUtils.setTestTag(exchangeLabelView, exchange, "EXCHANGE");

            // Starts in quote mode with blank values. The time zone label is the device zone's
            // short standard-time name, e.g. "EST".
            setDetailsVisible(false);
            lastPriceView.setText("");
            changePriceView.setText("");
            changePercentView.setText("");
            availabilityView.setText("");
            priceView.setText("");
            timeView.setText("");
            timeZoneView.setText(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        }

        @Override
        protected int getLayoutResId() {
            return -1;
        }

        /**
         * true shows the crosshair price, time and time zone; false shows the last price, change,
         * percent and the market-data container. The two groups are never visible together.
         */
        private void setDetailsVisible(boolean priceVisible) {
            ViewUtils.setVisible(priceView, priceVisible);
            ViewUtils.setVisible(timeView, priceVisible);
            ViewUtils.setVisible(timeZoneView, priceVisible);

            ViewUtils.setVisible(lastPriceView, !priceVisible);
            ViewUtils.setVisible(changePriceView, !priceVisible);
            ViewUtils.setVisible(changePercentView, !priceVisible);

            View marketDataDetails = headerLayout.findViewById(AppResources.IdRes.md_container);
            ViewUtils.setVisible(marketDataDetails, !priceVisible);
        }

        /**
         * View changes are posted through runOnUi, so the caller need not be on the main thread.
         */
        public void updateQuote(final ContractRecord quote) {

            runOnUi(new Runnable() {
                @Override
                public void run() {

                    String priceText = quote.getLastPrice();
                    boolean frozen = MktDataAvailability.isFrozen(priceText);

                    // Frozen data draws the last price in the frozen foreground color; live data
                    // uses the original color.
                    lastPriceView.setTextColor(frozen ? frozenForegroundColor : lastPriceColor);
                    lastPriceView.setText(ViewUtils.formatPrice(priceText, quote.getPriceRule()));

                    String changePercentText = quote.getChange();
                    int themeColor;
                    // Change color is chosen as the n/a color, or else red or green, each with a
                    // frozen variant; e.g. a negative change on frozen data gets frozenDownColor,
                    // a positive live one positiveColor.
                    if (ViewUtils.isNa(changePercentText)) {
                        themeColor = naColor;
                    } else if (ViewUtils.isNegative(changePercentText)) {
                        themeColor = frozen ? frozenDownColor : negativeColor;
                    } else {
                        themeColor = frozen ? frozenUpColor : positiveColor;
                    }

                    ViewUtils.setColoredText(changePercentText, changePriceView, themeColor);

                    // The percent is wrapped in parentheses only when it is non-empty, e.g. "1.2%"
                    // becomes "(1.2%)", and null becomes empty text. It shares the change color.
                    changePercentText = Logger.nullToEmpty(quote.getChangePercent());
                    changePercentText = Logger.isNotEmpty(changePercentText) ? '(' + changePercentText + ')' : changePercentText;
                    ViewUtils.setColoredText(changePercentText, changePercentView, themeColor);

                    // Availability comes from the same last-price text that decided frozen.
                    String availability = MktDataAvailability.fromText(priceText).getDescription();
                    availabilityView.setText(availability);
                    headerLayout.requestLayout();
                }
            });
        }

        @Override
        public void onCrosshairVisibilityChanged(boolean visible) {
            setDetailsVisible(visible);
            // Re-lays out the header because the visible view group just switched.
            headerLayout.requestLayout();
        }

        @Override
        public void onCrosshairData(ChartSelectionModel.ChartSelection selection) {
            priceView.setText(Logger.nullToEmpty(selection.getPrice()));
            timeView.setText(selection.getTime());
       }
    }

    /**
     * Id 40 builds the settings dialog only while the chart panel exists, and returns null
     * otherwise. Id 86 builds the study dialog from args. Any other id yields null.
     */
    public Dialog createDialog(int id, Bundle args) {
        Dialog dlg = null;
        if (id == 40) {
            // chart settings dialog
            if (chartView != null) {
                ChartSettingsDialog dialog = new ChartSettingsDialog(host.getActivity(), chartView, subscription, chartHolder.getBaseHost(), host.isChartVisible() );
                dialog.setOwnerActivity(host.getActivity());
                dlg = dialog;
            }
        } else if (id == 86) {
            // study subscription dialog
            dlg = StudySubscriptionLogic.buildStudyDialog(args, host.getActivity());
        }
        return dlg;
    }

    public static void prepareDialog(int id, Dialog dialog) {
        // Only settings dialogs are touched: they reload their current settings.
        if (dialog instanceof ChartSettingsDialog) {
            ChartSettingsDialog dlg = (ChartSettingsDialog) dialog;
            dlg.loadSettings();
        }
    }

    /**
     * Does nothing after dispose. It reads the container's current size, so it gives real values
     * only after layout.
     */
    private void resizeChart() {
        if (chartView != null) {
            ViewGroup chartSurface = (ViewGroup) findView(AppResources.IdRes.full_screen_chart);
            int w = chartSurface.getWidth();
            int h = chartSurface.getHeight();
            chartView.setSize(w, h);
        }
    }

    /**
     * Nulling the panel turns later resizes and settings-dialog requests into no-ops; saveState
     * and restoreState still expect a panel.
     */
    public void dispose() {
        if (chartView != null) {
            chartView.destroy();
            chartView = null;
        }
    }

    protected ChartPanel createChartView(ViewGroup viewGroup) {
        // Full-screen panel bound to the holder's content; the loadChartHolder call here is what
        // first sets chartHolder during initialize.
        ChartPanel panel = new ChartPanel(host.getActivity(), viewGroup, true, loadChartHolder().getBaseActivityContent()) {
            @Override
            public void updateData(ChartData data, ChartPaintData paintData) {
                super.updateData(data, paintData);

                boolean hasBitmap = paintData.hasBitmap();
                String errorText = paintData.getErrorText();
                // Finishes the host once a picture is ready or a final error arrives; error text
                // containing "loading" still counts as in progress. E.g. no bitmap and a null
                // error keep waiting.
                if (hasBitmap || (errorText != null && !errorText.contains("loading"))) {
                    host.finishHost();
                }
            }
        };

        panel.setChartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the chart closes the activity.
                closeWindow();
            }
        });

        return panel;
    }

    public void subscribe() {
      // Fills the header from the contract record found in initialize.
      headerPanel.updateQuote(subscription);
    }

    public ChartSurface getChartView() {
        return chartView;
    }

    private View findView(int resId) {
        return rootView.findViewById(resId);
    }

    protected void closeWindow() {
        host.getActivity().finish();
    }

    private void runOnUi(Runnable job) {
        // Used by updateQuote so that view changes happen on the main thread.
        host.getActivity().runOnUiThread(job);
    }

    public void saveState(Bundle outState) {
        chartView.saveState(outState);
    }

    public void restoreState(Bundle savedInstanceState) {
        chartView.restoreState(savedInstanceState);
    }
}
