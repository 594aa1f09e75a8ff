/*
 * Keeps one contract details screen's data across activity re-creation: the contract record and
 * its quote listener, the news and reports pages, a tradable contract's live orders, research HTML
 * and the price panel state. It registers with SubscriptionManager under its key and first
 * deactivates any registered subscription for another contract. subscribe and unsubscribe add and
 * remove the listener and start and stop live orders. attach, detach and suspend move the
 * listener, chart, dialogs and pages to the current activity. closeCombo opens the order editor
 * for one combo leg.
 */
package atws.activity.contractdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import utils.AppLogger;
import utils.Logger;

import atws.activity.orders.OrderEditActivity;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActivityHost;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.SubscriptionPage;
import atws.shared.activity.liveorders.LiveOrdersModel;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.list.ListLogic;
import atws.shared.list.ListLogicProvider;
import atws.shared.list.ListSubscription;
import atws.shared.list.PageBase;
import atws.shared.quotes.QuoteListener;
import atws.shared.ui.table.TableModel;

import account2.ContractRecord;
import account2.Control;

import columns.ColumnIds;

import contract.ContractId;
import contract.ResearchCallback;
import contract.ResearchCommand;
import contract.ResearchResponse;
import contract.SecType;
import contract.StatusMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messages.FixMessageBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable object that keeps data for particular ContractDetailsActivity instance.
 * Manages activity binding and unbinding while configuration change.
 */
public class ContractDetailsSubscription extends ActivitySubscription<ContractDetailsActivity> implements ActivityHost {

    private atws.shared.activity.liveorders.LiveOrdersModel liveOrders;
    /**
     * Guards start and stop so each runs once per cycle. Suspend clears it without stopping the
     * model.
     */
    private boolean liveOrdersSubscribed = false;

    private ReportsPage reportsPage;
    private NewsPage newsPage;
    private ContractDetailsActivity.Page pageType = ContractDetailsActivity.Page.PAGE_NEWS;
    private String researchHtml;


    private QuoteListener dataListener;

    private final ContractRecord contractInfo;

    /**
     * These are the legs parsed from the record's extra text, plus the text they came from, so the
     * same text is parsed only once.
     */
    private String clspLeg, clscLeg, lastConidEx;
    /**
     * Set just before the order editor opens. The next unsubscribe passes it to removeInternal and
     * then clears it.
     */
    private boolean resubscribeNeeded;
    /**
     * Each live orders model gets its own copy of this list.
     */
    private static final List<Integer> liveOrderFields = new ArrayList<>(Arrays.asList(ColumnIds.ORDER_SIDE, ColumnIds.ORDER_SIZE, ColumnIds.ORDER_PRICE, ColumnIds.ORDER_STATUS, ColumnIds.ORDER_TYPE, ColumnIds.ORDER_TIME_IN_FORCE));

    private static final AppLogger log = new AppLogger("ContractDetailsSubscription: ");

    ContractDetailsSubscription(ContractDetailsActivity a, final ContractRecord cr) {
        super(a);
        ordersScreen = a;
        contractInfo = cr;
        // Binds the activity callbacks to this contract's id and record before any page or
        // registration work.
        getActivityBase().bind(contractInfo.getContractId(), contractInfo);

        if (ContractDetailsActivity.isNewsAvailable()) {
            newsPage = new NewsPage();
            addPage(newsPage);
        }

        if (a.isTradableContract()) {
            // Only tradable contracts get a live orders model. While it is null, every live orders
            // step below is skipped.
            liveOrders = new atws.shared.activity.liveorders.LiveOrdersModel(contractInfo.getContractId(), new ArrayList<>(liveOrderFields));
            liveOrders.getSettings().setIncludeOpen( true );
            liveOrders.getSettings().setIncludeFilled( false );
        }

        // if contract has been changed we need to deactivate previous subscription
        final ContractDetailsSubscription cs = (ContractDetailsSubscription) SubscriptionManager.getSubscription(getSubscriptionKey());
        if (cs != null && !cs.isSameContract(contractInfo))
            cs.setActive(false);
        SubscriptionManager.register(this);

        reportsPage = new ReportsPage();

        final Intent intent = a.getIntent();
        // getInt returns 0 when the extra is absent, which picks the first Page constant. A value
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        int forceResearch = intent.getExtras().getInt("atws.contractdetails.research");
        log.info("ContractDetailsSubscription() forceResearch="+forceResearch);
        showPage(ContractDetailsActivity.Page.values()[forceResearch]);
    }

    QuoteListener getDataListener() {
        return dataListener;
    }

    /**
     * The quote listener methods delegate to the data listener accessors, so both names share one
     * field.
     */
    QuoteListener getQuoteListener() {
        return getDataListener();
    }

    void setQuoteListener(QuoteListener listener) {
        setDataListener(listener);
    }

    boolean matches(ContractRecord record) {
        return isSameContract(record);
    }

    ContractDetailsActivity.Page getCurrentPage() {
        return getPageType();
    }

    void setCurrentPage(ContractDetailsActivity.Page page) {
        showPage(page);
    }

    NewsPage getNewsSubscription() {
        return getNewsPage();
    }

    ReportsPage getReportsSubscription() {
        return getReportsPage();
    }

    /** The price panel's state, kept for the screen's next instance. */
    private boolean expanded = true;

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    boolean isExpanded() {
        return expanded;
    }

    void showAlert(String message) {
        showJsAlert(message);
    }

    public LiveOrdersModel getLiveOrders() {
        return liveOrders;
    }

    /** The screen that made this page or attached last: its list shows the live orders. */
    private ContractDetailsActivity ordersScreen;

    /**
     * The live orders list of a tradable contract's screen: the orders table over the live orders
     * model, in the screen's list view; its rows are the model's orders.
     */
    ListLogicProvider getOrdersProvider() {
        // A new provider is made on each call, over the screen stored last by the constructor or
        // attachActivity.
        return new OrdersProvider(ordersScreen);
    }

    private class OrdersProvider implements ListLogicProvider, ListSubscription {
        private final ContractDetailsActivity m_screen;
        /**
         * Built with this provider as its subscription, so the list's subscribe and unsubscribe
         * start and stop the live orders.
         */
        private final ListLogic m_logic = new ListLogic(this);

        OrdersProvider(ContractDetailsActivity screen) {
            m_screen = screen;
            // the screen's own orders table (its orders label and row clicks follow it)
            screen.setupAdapter(liveOrders);
            // Read after setupAdapter, so the logic uses the table model as it stands after that
            // setup.
            m_logic.setAdapter(screen.getTableModel());
        }

        @Override
        public Activity getActivity() {
            return m_screen;
        }

        @Override
        public android.widget.ListView getListView() {
            return m_screen.getListView();
        }

        @Override
        public ListSubscription getSubscription() {
            return this;
        }

        @Override
        public ListLogic getListLogic() {
            return m_logic;
        }

        @Override
        public void subscribe() {
            startLiveOrders();
        }

        @Override
        public void unsubscribe() {
            stopLiveOrders();
        }

        @Override
        public List<?> getRows() {
            return liveOrders.getOrders();
        }
    }

    public NewsPage getNewsPage() {
        return newsPage;
    }

    public ReportsPage getReportsPage() {
        return reportsPage;
    }

    public ContractId getContractId() {
        return getContractModel();
    }

    public ContractId getContractModel() {
        return contractInfo.getContractId();
    }

    public String getResearchHtml() {
        return researchHtml;
    }

    public ContractDetailsActivity.Page getPageType() {
        return pageType;
    }

    void setDataListener(final QuoteListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setResubscribeNeeded(boolean resubscribeNeeded) {
        this.resubscribeNeeded = resubscribeNeeded;
    }

    @SuppressWarnings("unchecked")
    protected ActivityCallbacks<ContractDetailsActivity> getActivityBase() {
        return (ActivityCallbacks<ContractDetailsActivity>) getCallbacks();
    }

    public static Control getAppModel() {
        return Control.getInstance();
    }

    /** The chart's content: the contract subscription, which keeps the chart's request for the contract's record. */
    ActivityCallbacks<ContractDetailsActivity> getChartData() {
        return getActivityBase();
    }

    @Override
    public ActivityCallbacks<ContractDetailsActivity> getChartHost() {
        return getChartData();
    }


    /**
     * Every page is recorded, but only the reports page does more. It joins the page list, binds
     * to the attached activity if there is one, and is activated at once when this subscription is
     * already started and the page is not.
     */
    public void showPage(ContractDetailsActivity.Page p) {
        pageType = p;
        if (p == ContractDetailsActivity.Page.PAGE_REPORTS) {
            ContractDetailsActivity a = (ContractDetailsActivity)getActivity();
            addPage(reportsPage);
            if (a != null) {
                reportsPage.bindActivity(a);
            }
            if (isStarted() && !reportsPage.isStarted()) {
                reportsPage.setActive(true);
            }
        }
    }

    @Override
    protected void suspend(Activity a) {
        suspendActivity((ContractDetailsActivity) a);
    }

    @Override
    protected void detach(Activity a) {
        detachActivity((ContractDetailsActivity) a);
    }

    @Override
    protected void attach(Activity a) {
        attachActivity((ContractDetailsActivity) a);
    }

    protected void attachActivity(ContractDetailsActivity a) {
        ordersScreen = a;
        if (a.getChartView() != null) {
            a.hideChart();
        }

        super.attach(a);
        // dataListener is dereferenced here, so setDataListener must have run before the first
        // attach.
        dataListener.setActivity(a);
        dataListener.setContract(contractInfo);
        // The screen shows again: its live orders are asked for again, as the orders stream has one
        // listener and an order's screen took it.
        if (liveOrders != null && liveOrdersSubscribed) {
            liveOrders.reset();
            liveOrders.start();
        }
    }

    protected void detachActivity(ContractDetailsActivity a) {
        // Dialog 40 is removed and the chart destroyed before the base detach, so the leaving
        // activity keeps neither.
        a.removeDialog(40);
        if (a.getChartView() != null) {
            a.destroyChart();
        }
        dataListener.setCallback(null);
        super.detach(a);
    }

    @Override
    @SuppressWarnings({"FieldAccessNotGuarded"})
    protected void subscribe() {
        // Order matters: the contract listener is added and live orders are started before the
        // base subscribe. After that, the reports page is activated only if showPage added it.
        contractInfo.add(dataListener);

        startLiveOrders();
        SubscriptionManager.register(this);

        super.subscribe();
        log.log("CDSubscription  subscribed", true);
        if (getPages().contains(reportsPage)) {
            reportsPage.setActive(true);
        }
    }

    /**
     * Example: with a model and the flag false, the model starts and the flag turns true. A second
     * call does nothing until stopLiveOrders or suspend clears the flag.
     */
    private void startLiveOrders() {
        if (liveOrders != null && !liveOrdersSubscribed) {
            liveOrders.start();
            liveOrdersSubscribed = true;
        }
    }

    @Override
    @SuppressWarnings({"FieldAccessNotGuarded"})
    protected void unsubscribe() {
        // resubscribeNeeded is used once here: it is passed to removeInternal and then reset, so
        // only the unsubscribe after opening the order editor carries true.
        contractInfo.removeInternal(dataListener, resubscribeNeeded);
        resubscribeNeeded = false;
        stopLiveOrders();
        super.unsubscribe();
        log.log("CDSubscription  unsubscribed", true);
    }

    private void stopLiveOrders() {
        if (liveOrders != null && liveOrdersSubscribed) {
            liveOrders.stop();
            liveOrdersSubscribed = false;
        }
    }

    /**
     * The live orders model is reset and marked unsubscribed without being stopped. The news and
     * reports pages are suspended only when they are missing from this subscription's page list,
     * and then the base suspend runs.
     */
    protected void suspendActivity(ContractDetailsActivity a) {
        if (liveOrders != null) {
            liveOrders.reset();
            liveOrdersSubscribed = false;
        }

        if (newsPage != null) {
            if (!getPages().contains(newsPage)) {
                newsPage.suspendPage(a);
            }
        }

        if (reportsPage != null) {
            if (!getPages().contains(reportsPage)) {
                reportsPage.suspendPage(a);
            }
        }
        super.suspend(a);
    }

    /**
     * put picks the CLSP leg; otherwise the CLSC leg is used. When the chosen leg is null or
     * empty, only a warning is logged.
     */
    public void closeCombo(boolean put) {
        parseConidEx(contractInfo.getExtraText());

        String legs = put ? clspLeg : clscLeg;
        if (Logger.isEmpty(legs)) {
            log.warn("Unable to close part of combo due to missing legs info !");
        } else {
            openOrderEdit(legs);
        }
    }

    private void openOrderEdit(String contractIds) {
        ContractDetailsActivity activity = (ContractDetailsActivity) getActivity();
        if (activity != null) {
            int amount = activity.getPositionSize();
            // A positive position sells, and zero or a negative position buys. Example: size 5
            // gives 'S' and size -3 gives 'B'; each carries the size itself as the order size.
            int action = amount > 0 ? 'S' : 'B';
            // The chosen leg ids become a BAG contract selection tied to the record's quote
            // contract id.
            ContractSelectedParcelable cspBag = new ContractSelectedParcelable( contractIds, contractInfo.getQuoteInfo().getContractId(), null, SecType.BAG.getCode(), null, null, null, null, null, null, null);
            if (cspBag != null) {
                Intent intent = new Intent(activity.getBaseContext(), OrderEditActivity.class);
                intent.putExtra("atws.contractdetails.data", cspBag);
                intent.putExtra("atws.act.contractdetails.orderSize", amount);
                intent.putExtra("atws.act.contractdetails.orderSide", (char) action);
                intent.putExtra("atws.activity.orders.sameRecord", true);
                // The flag is set before the new activity starts, so the unsubscribe that follows
                // hands it to removeInternal.
                setResubscribeNeeded(true);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected KeyedSubscription<ContractDetailsActivity, ContractId, ContractRecord> createActivityBase() {
        return new ActivityCallbacks<>(this, false);
    }


    public void requestResearch2(int conid) {
        // Builds the research request for this contract and the given conid. The callback stores
        // either the result or the failure text in researchHtml and then notifies the screen.
        FixMessageBuffer fix = StatusMessage.create( getContractModel(), conid, 14);
        ResearchCommand command = new ResearchCommand(new ResearchCallback() {
            @Override
            public void onFailure(String message) {
                log.warn("ResearchCommand fail: reason=" + message);
                researchHtml = message;
                // Failure text without an <html> tag, checked case-insensitively, is wrapped in a
                // body with trailing line breaks so it renders as a page.
                if (!researchHtml.toLowerCase().contains("<html>")) {
                    researchHtml = "<html><body>" + researchHtml + "<br/><br/><br/><br/><br/><br/></body></html>";
                }
                refreshActivity();
            }

            @Override
            public void onSuccess(ResearchResponse r) {
                researchHtml = r.getResult();
                log.info("ResearchCommand.onResearch()");
                refreshActivity();
            }
        });

        log.info("requestResearch()...");
        getAppModel().sendResearch(fix, command);
    }

    /**
     * Does nothing when no activity is attached; the HTML stays stored in researchHtml.
     */
    private void refreshActivity() {
        ContractDetailsActivity activity = (ContractDetailsActivity) getActivity();
        if (activity != null) {
            activity.onResearchLoaded();
        }
    }

    public void showJsAlert(final String message) {
        log.info("ContractDetailsSubscription.showJsAlert()");
        final ContractDetailsActivity a = (ContractDetailsActivity) getActivity();
        if (a != null) {
            final Bundle args = new Bundle();
            args.putString("JS_MESSAGE", message);
            // Uses dialog id 84, the same id the alert dialog removes when closed, and puts the
            // message in the JS_MESSAGE entry that the dialog reads.
            a.showDialog(84, args);
        }
    }

    private void parseConidEx(String conidEx) {
        // Parses only when the text differs from the last text seen. Missing keys give empty
        // strings from optString. A parse error is logged and keeps the previous legs, yet the
        // text is still remembered, so it is not parsed again.
        if (!Logger.isEqual(lastConidEx, conidEx)) {
            if (Logger.isEmpty(conidEx)) {
                clscLeg = clspLeg = null;
            } else {
                try {
                    JSONObject _conidEx = new JSONObject(conidEx);
                    clscLeg = _conidEx.optString("CLSC");
                    clspLeg = _conidEx.optString("CLSP");
                } catch (JSONException e) {
                    Logger.error("PositionAdapter: cannot parse conidEx " + e);
                }
            }
            lastConidEx = conidEx;
        }
    }

    public boolean isSameContract(ContractRecord newModel) {
        // Two records match when their keys are equal. This is used to deactivate a subscription
        // for another contract and by matches.
        return contractInfo.getKey().equals(newModel.getKey());
    }

    @Override
    public String toString() {
        return contractInfo.getKey() + " " + super.toString();
    }

    public class NewsPage extends PageBase implements atws.shared.news.DetailsSource {

        private final atws.shared.news.DetailsPanel m_panel = new atws.shared.news.DetailsPanel();

        NewsPage() {
            super(SubscriptionPage.Kind.CONTRACT_DETAILS);
        }

        /**
         * The contract's news, in order (the news details screen steps through them).
         */
        @Override
        public atws.shared.news.DetailsPanel getPanel() {
            // A new panel is built on each call from the current rows. Each row must be a
            // NewsItem, or the cast throws.
            final atws.shared.news.DetailsPanel panel = new atws.shared.news.DetailsPanel();
            for (Object item : getRows()) {
                panel.add((model.NewsItem) item);
            }
            return panel;
        }

        @Override
        public String getContractKey() {
            return contractInfo.getContractKey();
        }

        @Override
        protected void onReset() {}

        /**
         * Binds the screen's news table to its news list view, and does nothing while the screen
         * has no news adapter.
         */
        protected void attachNews(ContractDetailsActivity a) {
            final TableModel m = a.getNewsAdapter();
            if (m != null) {
                a.attachTable(a.getNewsListView(), m);
            }
        }

        protected void detachNews(ContractDetailsActivity a) {
            final TableModel m = a.getNewsAdapter();
            if (m != null) {
                a.detachTable(m);
            }
        }

        @Override
        protected void detach(final Activity a) {
            detachNews((ContractDetailsActivity) a);
        }

        @Override
        protected void attach(final Activity a) {
            attachNews((ContractDetailsActivity) a);
        }
    }

    class ReportsPage extends PageBase {

        ReportsPage() {
            super(SubscriptionPage.Kind.CONTRACT_DETAILS);
        }

        @Override
        public String getPageCode() {
            return "UR";
        }

        @Override
        public String getContractKey() {
            return contractInfo.getContractKey();
        }

        @Override
        protected void onReset() {}

        /**
         * Same pattern as the news page, applied to the reports table and list view.
         */
        protected void attachReports(ContractDetailsActivity a) {
            final TableModel m = a.getReportsAdapter();
            if (m != null) {
                a.attachTable(a.getReportsListView(), m);
            }
        }

        protected void detachReports(ContractDetailsActivity a) {
            final TableModel m = a.getReportsAdapter();
            if (m != null) {
                a.detachTable(m);
            }
        }

        @Override
        protected void detach(final Activity a) {
            detachReports((ContractDetailsActivity) a);
        }

        @Override
        protected void attach(final Activity a) {
            attachReports((ContractDetailsActivity) a);
        }
    }
}
