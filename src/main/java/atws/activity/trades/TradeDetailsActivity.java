/*
 * Shows one trade's details as a list of label and value rows. The activity reuses an existing
 * TradeDetailsModel, or creates one for the exec id from its intent. Subscribing that model
 * requests the trade, and the callback passes the result to setTrade. setTrade stores the trade
 * and, when an activity is attached, runs populateRows on the UI thread to rebuild the adapter's
 * rows from the trade's non-empty fields. Refreshing the model re-pushes the stored trade, and
 * cleanup drops it.
 */
package atws.activity.trades;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import account2.Control;
import account2.LegSide;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.RowArrayAdapter;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;

import columns.ColumnSet;

import core.data.format.TradeFormatter;
import data.table.TableRow;

import trade.Trade;
import trade.TradeCallback;

import utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows Trade Details info
 *
 */
public class TradeDetailsActivity extends BaseActivity<TradeDetailsActivity.TradeDetailsModel> {

    /**
     * Field ids requested for the trade; onSubscribe builds a new ColumnSet from this set for each
     * request.
     */
    private final static ColumnSet columnIds = new ColumnSet(2, 5, 6, 10, 4, 13, 11, 12, 7, 20, 21, 22, 28, 31);

    private TradeDetailsModel m_model;
    private TradeDetailsAdapter m_adapter;

    public TradeDetailsActivity() {
    }

    @Override
    protected PageType getDefaultController() {
        // Gives the base activity the model as its controller; it stays null until onCreateContent
        // sets it.
        return getContractView();
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.TRADE_DETAILS_KEY;
    }

    protected TradeDetailsModel getContractView() {
        return m_model;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_symbol_exchange;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        TradeDetailsModel model = getCurrentController();
        String execId = getIntent().getExtras().getString("atws.trade.execId");
        // Reusing the current controller keeps the same model, with any trade it already holds,
        // across re-creation of the activity. Only when no controller exists is a new model built
        // for the exec id from the intent extras.
        m_model = model == null ? new TradeDetailsModel(execId, getActivityKey()) : model;

        setContentView(R.layout.trade_detail);

        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View aView) {
                finish();
            }
        });

        // Must follow setContentView, because the adapter's constructor looks up the trade list
        // view in this activity's layout and attaches itself to it.
        m_adapter = new TradeDetailsAdapter(this);

        Bundle bundle = getIntent().getExtras();
        String symbol = bundle.getString("atws.trade.symbol");
        String exchange = bundle.getString("atws.trade.info");

        TextView symbolView = (TextView) findViewById(R.id.symbol);
        ViewUtils.setAccessibilityId(symbolView, symbol, "SYMBOL");
        TextView exchangeView = (TextView) findViewById(R.id.exchange);
        ViewUtils.setAccessibilityId(exchangeView, exchange, "EXCHANGE");

        symbolView.setText(symbol);
        exchangeView.setText(exchange);

        String userName =  Control.getInstance().getAccountIdOrDefault();
        TextView watermarkView = (TextView) findViewById(R.id.watermark_text);
        if (Logger.isNotEmpty((CharSequence) userName)) {
            watermarkView.setText(userName.toUpperCase());
        } else {
            watermarkView.setVisibility(View.GONE);
        }
    }

    /**
     * A null trade is ignored and the current rows stay as they are. Otherwise the rows are
     * cleared and rebuilt in a fixed order: action, size, price, exchange, time, account, name,
     * commission, net amount, realized PnL, exchange exec id, exchange order id and order id. Any
     * value that Logger.isNotEmpty rejects is skipped.
     */
    public void populateRows(final Trade trade) {

        if (trade != null) {
            ArrayList<TradeDetailRow> rows = m_adapter.getRows();
            rows.clear();

            Character c = trade.getSide();
            String charAction = trade.getActionText();
            String sizeDecimal  =  trade.getSize();
            String legSizeString = trade.getLegSize();
            String price = trade.getPrice();
            String exchange = trade.getExchange();
            String account = trade.getAccount();
            String name = trade.getName();
            String tradeId = trade.getExchangeExecId();
            String permId = trade.getExchangeOrderId();
            String orderId = trade.getOrderId();
            // The time is formatted against a Calendar for the current moment in the default time
            // zone and locale.
            String dateTime = TradeFormatter.formatTime(trade, Calendar.getInstance());
            String comission = TradeFormatter.formatCommission(trade);
            String netAmount = TradeFormatter.formatNetAmount(trade);
            String pnl = TradeFormatter.formatRealizedPnl(trade);

            Resources res = getResources();
            // A missing or unknown side yields no LegSide, which drops the action row and forces
            // the plain size below.
            LegSide legSide = c != null ? LegSide.fromCode(c.charValue()) : null;
            if (legSide != null) {
                // For a side with leg details and a non-empty action text, that text is shown;
                // otherwise the side's own detail text is used. For example, a side whose
                // hasLegDetails is false always shows getDetailText, even when an action text
                // exists.
                String action = Logger.isNotEmpty((CharSequence) charAction) && legSide.hasLegDetails() ? charAction : legSide.getDetailText();
                rows.add(new TradeDetailRow(res.getString(R.string.ACTION), action));
            }

            // The leg size is used only for sides with leg details. Otherwise the trade's size is
            // used, and when both checks fail no size row is added.
            if (Logger.isNotEmpty((CharSequence) legSizeString) && legSide != null && legSide.hasLegDetails()) {
                rows.add(new TradeDetailRow(res.getString(R.string.SIZE), legSizeString));
            } else if (!Logger.isEmpty((CharSequence) sizeDecimal)) {
                rows.add(new TradeDetailRow(res.getString(R.string.SIZE), sizeDecimal));
            }

            if (Logger.isNotEmpty((CharSequence) price)) {
                rows.add(new TradeDetailRow(res.getString(R.string.PRICE), price));
            }
            if (Logger.isNotEmpty((CharSequence) exchange)) {
                rows.add(new TradeDetailRow(res.getString(R.string.EXCHANGE), exchange));
            }
            if (Logger.isNotEmpty((CharSequence) dateTime)) {
                rows.add(new TradeDetailRow(res.getString(R.string.TIME), dateTime));
            }
            if (Logger.isNotEmpty((CharSequence) account)) {
                rows.add(new TradeDetailRow(res.getString(R.string.ACCOUNT), account));
            }
            if (Logger.isNotEmpty((CharSequence) name)) {
                rows.add(new TradeDetailRow(res.getString(R.string.NAME), name));
            }
            if (Logger.isNotEmpty((CharSequence) comission)) {
                rows.add(new TradeDetailRow(res.getString(R.string.COMMISSION), comission));
            }
            if (Logger.isNotEmpty((CharSequence) netAmount)) {
                rows.add(new TradeDetailRow(res.getString(R.string.NET_AMOUNT), netAmount));
            }
            if (Logger.isNotEmpty((CharSequence) pnl)) {
                rows.add(new TradeDetailRow(res.getString(R.string.REALIZED_PNL), pnl));
            }
            if (Logger.isNotEmpty((CharSequence) tradeId)) {
                rows.add(new TradeDetailRow(res.getString(R.string.EXCH_EXEC_ID), tradeId));
            }
            if (Logger.isNotEmpty((CharSequence) permId)) {
                rows.add(new TradeDetailRow(res.getString(R.string.EXCH_ORDER_ID), permId));
            }
            if (Logger.isNotEmpty((CharSequence) orderId)) {
                rows.add(new TradeDetailRow(res.getString(R.string.ORDER_ID), orderId));
            }

            // A single notification follows all the additions, so the list redraws once per trade
            // update.
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * A fixed label and value pair. The label doubles as the row id, and each label appears at
     * most once in populateRows.
     */
    public static class TradeDetailRow extends TableRow {

        private String m_name;
        private String m_value;

        public String getName() {
            return m_name;
        }

        public String getValue() {
            return m_value;
        }

        @Override
        public Object getRowId() {
            return m_name;
        }

        @Override
        public String getLabel() {
            return m_name;
        }

        public TradeDetailRow(String name, String value) {
            m_name = name;
            m_value = value;
        }
    }

    /**
     * Single-column table whose cells bind a row's name and value into the two text views of the
     * row layout.
     */
    public static class TradeDetailsTable extends TableColumn {

        public TradeDetailsTable(String[] columnNames) {
            super(100, 3, R.id.column_0, columnNames);
        }

        @Override
        public TableViewHolder createViewHolder(View row) {
            return new TradeDetailRowHolder(row);
        }

        private static class TradeDetailRowHolder extends TableViewHolder {

            private final TextView nameView;
            private final TextView valueView;

            public TradeDetailRowHolder(View aRow) {
                super(aRow);

                nameView = (TextView) aRow.findViewById(R.id.name);
                valueView = (TextView) aRow.findViewById(R.id.value);
            }

            @Override
            public void bind(TableRow rowData) {
                // Rows of any other type leave the holder's views unchanged.
                if (rowData instanceof TradeDetailRow) {
                    TradeDetailRow row = (TradeDetailRow) rowData;
                    nameView.setText(row.getName());
                    valueView.setText(row.getValue());
                }
            }
        }
    }

    public static class TradeDetailsAdapter extends RowArrayAdapter<TradeDetailRow> {

        private final ListView listView;

        public TradeDetailsAdapter(Activity aActivity) {
            super(aActivity, R.layout.trade_detail_row_layout, 0, new TradeDetailsTable(new String[0]));
            listView = (ListView) aActivity.findViewById(R.id.trade_list);
            listView.setAdapter(this);
        }
    }

    private static class TradeDetailsCallback implements TradeCallback {

        private TradeDetailsModel m_model;

        public TradeDetailsCallback(TradeDetailsModel aModel) {
            m_model = aModel;
        }

        public void onError(String aError) {
            // Failures are only logged; no trade reaches the model, and the screen keeps whatever
            // rows it already shows.
            Logger.err("TradeDetailsProcessor fail: "+aError);
        }

        public void onTrade(Trade aData) {
            // setTrade, not this callback, moves the row update onto the UI thread.
            m_model.setTrade(aData);
        }
    }

    /**
     * Provides data for activity
     */
    public static class TradeDetailsModel extends BaseSubscription {

        /**
         * Exec id of the trade this model requests; it stays fixed for the model's lifetime.
         */
        private final String execId;
        /**
         * The last trade received, kept so that refreshActivity can replay it; onCleanup clears
         * it.
         */
        private Trade trade;

        @Override
        protected void onBind(Activity aActivity) {
            attachActivity((TradeDetailsActivity) aActivity);
        }

        @Override
        protected void onRefresh(Activity aActivity) {
            refreshActivity((TradeDetailsActivity) aActivity);
        }

        @Override
        protected void onUnbind(Activity aActivity) {
            detachActivity((TradeDetailsActivity) aActivity);
        }

        public TradeDetailsModel(String execId, PageType.BaseActivityType aActType) {
            super(aActType);
            this.execId = execId;
            SubscriptionManager.register(this);
        }

        protected void detachActivity(TradeDetailsActivity aActivity) {
            // Calls BaseSubscription.onUnbind directly. This class's own onUnbind calls
            // detachActivity, so calling it from here would recurse without end.
            super.onUnbind(aActivity);
        }

        protected void attachActivity(TradeDetailsActivity aActivity) {
        }

        /**
         * With no trade yet, setTrade(null) reaches populateRows, which ignores null, so a refresh
         * before any data arrives changes nothing.
         */
        protected void refreshActivity(TradeDetailsActivity aActivity) {
            // force activity show the data if have any
            setTrade(this.trade);
        }

        /**
         * Send initial request for data
         */
        @Override
        protected void onSubscribe() {
            // Each subscribe sends a fresh request for the same exec id, so a re-subscribed model
            // fetches the trade again as well as holding the stored one.
            Control.getInstance().requestTradeDetails(execId, new ColumnSet(columnIds), new TradeDetailsCallback(this));
            SubscriptionManager.register(this);
        }

        @Override
        protected void onCleanup() {
            trade = null;
        }

        public void setTrade(final Trade trade) {
            this.trade = trade;

            // With no activity attached, the trade is only stored, so refreshActivity can replay
            // it later.
            final TradeDetailsActivity activity = (TradeDetailsActivity) getAttachedActivity();
            if (activity != null) {
                // Views must be touched on the UI thread, so the rows are built there through
                // runOnUiThread. The trade used is this call's parameter, not a later value of the
                // field.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.populateRows(trade);
                    }
                });
            }
        }
    }
}
