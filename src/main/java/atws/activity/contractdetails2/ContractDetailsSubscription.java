/*
 * Keeps the per-contract state of the contract-details screen alive while activities attach and
 * detach. It owns the quote listener, a live-orders model, optional news and reports table
 * commands, a combo performance web view, and sections created lazily and keyed by page key.
 * Activity lifecycle callbacks go to attach, detach and pause helpers that rebind the listener and
 * tables. doSubscribe subscribes live orders and, for bonds and bills, makes a one-time
 * contract-details request, while release unsubscribes them. It also sends research and TipRanks
 * support requests, stores their results and notifies the activity, and opens an order ticket that
 * closes one side of a combo, using legs parsed from the contract's extra JSON.
 */
package atws.activity.contractdetails2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import utils.AppLogger;
import utils.Logger;

import account2.Control;
import account2.ContractRecord;

import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.performance.PerformanceDetailsWebAppSubscription;
import atws.activity.tipranks.TipRanksUrlFormer;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.ActivitySubscriptionImpl;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.liveorders.LiveOrdersModel;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.pages.PageCommand;
import atws.shared.persistent.PersistentPageType;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.ui.table.TableModel;

import columns.ColumnIds;
import columns.ColumnQueryBuilder;
import columns.ColumnSet;

import contract.ContractCallback;
import contract.ContractDetails;
import contract.ContractId;
import contract.ResearchCallback;
import contract.ResearchCommand;
import contract.ResearchResponse;
import contract.SecType;
import contract.StatusMessage;

import messages.FixMessageBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ContractDetailsSubscription extends ActivitySubscription {
    
    private static final AppLogger log = new AppLogger("ContractDetailsSubscription2: ");

    /**
     * Text shown on the research page, set by the requestResearch3 callbacks; failures are stored
     * as HTML.
     */
    private String researchText;
    private final ContractRecord contract;
    /**
     * Strategy legs for each side, parsed by parseConidEx from the contract's extra text and kept
     * until that text changes.
     */
    private String clscLegs;
    private ContractDetailsActivity.Page page = ContractDetailsActivity.Page.PAGE_NEWS;
    /**
     * Passed to removeInternal on release and then cleared; openOrderEdit sets it before leaving
     * for the order screen.
     */
    private boolean pendingUnsubscribe;
    private String clspLegs;
    /**
     * Sections created on demand by sectionFor. Each one is also added to the page list, so
     * clearSections removes them from both.
     */
    private Map<String, ContractSection> sectionsByKey = new HashMap<String, ContractSection>();
    /**
     * Tracks whether liveOrders is subscribed, so subscribe and unsubscribe each run at most once
     * per cycle.
     */
    private boolean subscribed = false;
    /**
     * Set when the details request ends, whether it succeeds or fails, so doSubscribe asks only
     * once.
     */
    private boolean contractLoaded = false;
    
    private PositionsTableCommand positionsCommand; 
   
    /**
     * Page that binds the activity's news table to the news list when an activity attaches and
     * detaches it again; onRequest does nothing.
     */
    class PositionsTableCommand extends PageCommand {

        PositionsTableCommand() {
            super(PageType.BaseActivityType.ACTIVITY);
        }

        @Override
        public String getSymbol() {
            return contract.getSymbolText();
        }

        @Override
        protected void onActivityAttached(Activity activity) {
            bindActivity((ContractDetailsActivity2) activity);
        }

        @Override
        protected void onActivityDetached(Activity activity) {
            unbindActivity((ContractDetailsActivity2) activity);
        }

        @Override
        protected void onRequest() {
        }

        protected void bindActivity(ContractDetailsActivity2 a) {
            TableModel newsTable = a.getNewsTable();
            if (newsTable != null) {
                a.setTableAdapter(a.getNewsListView(), newsTable);
            }
        }

        protected void unbindActivity(ContractDetailsActivity2 a) {
            TableModel newsTable = a.getNewsTable();
            if (newsTable != null) {
                a.detachTable(newsTable);
            }
        }
    }

    /**
     * Same pattern for the reports table, under command key "UR". setPage adds it to the page list
     * only when the reports page is chosen.
     */
    class UnderlyingResearchCommand extends PageCommand {

        UnderlyingResearchCommand() {
            super(PageType.BaseActivityType.ACTIVITY);
        }

        @Override
        public String getCommandKey() {
            return "UR";
        }

        @Override
        public String getSymbol() {
            return contract.getSymbolText();
        }

        @Override
        protected void onActivityAttached(Activity activity) {
            bindActivity((ContractDetailsActivity2) activity);
        }

        @Override
        protected void onActivityDetached(Activity activity) {
            unbindActivity((ContractDetailsActivity2) activity);
        }

        @Override
        protected void onRequest() {
        }

        protected void bindActivity(ContractDetailsActivity2 a) {
            TableModel reportsTable = a.getReportsTable();
            if (reportsTable != null) {
                a.setTableAdapter(a.getReportsListView(), reportsTable);
            }
        }

        protected void unbindActivity(ContractDetailsActivity2 a) {
            TableModel reportsTable = a.getReportsTable();
            if (reportsTable != null) {
                a.detachTable(reportsTable);
            }
        }
    }

    /**
     * Columns for the live-orders model; each subscription gets its own copy in the constructor.
     */
    private static final List<Integer> FIELD_IDS = new ArrayList<Integer>(Arrays.asList(ColumnIds.ORDER_DESCRIPTION, ColumnIds.SYMBOL,
            ColumnIds.CONTRACT_DESCRIPTION, 
            ColumnIds.ORDER_STATUS, 
            ColumnIds.LAST_PRICE,
            ColumnIds.COMBO_LEGS));
    /**
     * Null until the support request answers; the isSupport getters treat null as not supported.
     */
    private TipRanksUrlFormer.Support tipRanksSupport;
    private LiveOrdersModel liveOrders;
    /**
     * Created and registered by the first updateComboView call for an allowed category.
     */
    private PerformanceDetailsWebAppSubscription comboView;
    /**
     * Last extra text parsed, so parseConidEx parses again only when the text changes.
     */
    private String lastConidEx;

    @Override
    protected void onActivityAttached(Activity activity) {
        attachActivity((ContractDetailsActivity2) activity);
    }

    @Override
    protected void onActivityDetached(Activity activity) {
        detachActivity((ContractDetailsActivity2) activity);
    }

    @Override
    protected void onActivityPaused(Activity activity) {
        pauseActivity((ContractDetailsActivity2) activity);
    }

    /**
     * Sets the contract id as the subscriber key and the record as its parameter, adds the news
     * page only when the activity enables news, builds the live-orders model, and registers this
     * subscription before the starting page is chosen.
     */
    ContractDetailsSubscription(ContractDetailsActivity2 activity, ContractRecord contract) {
        super(activity);

        this.contract = contract;
        s().setKeyAndParam(this.contract.getContractId(), this.contract);

        if (activity.isNewsEnabled()) {
            positionsCommand = new PositionsTableCommand();
            addPage(positionsCommand);
        }
        // Copies the shared column list, turns highlighting on and uses the non-compact layout.
        liveOrders = new LiveOrdersModel(this.contract.getContractId(), new ArrayList<Integer>(FIELD_IDS));
        liveOrders.getOptions().setHighlightEnabled(true);
        liveOrders.getOptions().setCompact(false);

        ContractDetailsSubscription cs = (ContractDetailsSubscription) SubscriptionManager.getSubscription(getSubscriptionKey());
        // An older registered subscription under the same key is deactivated only when it holds a
        // different contract; one for the same contract is left as it is.
        if (cs != null && !cs.sameContract(contract)) {
            // a previous subscription for another contract is deactivated
            cs.setActive(false);
        }

        SubscriptionManager.register(this);
        underlyingCommand = new UnderlyingResearchCommand();

        // the starting page is taken from the launching intent
        int forceResearch = activity.getIntent().getExtras().getInt("atws.contractdetails.research");
        log.info("ContractDetailsSubscription() forceResearch=" + forceResearch);
        // The intent value is used as an index into Page.values(), so 0, which is also what a
        // missing key gives, selects the first page, and a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        setPage(ContractDetailsActivity.Page.values()[forceResearch]);
    }

    public LiveOrdersModel getLiveOrders() {
        return liveOrders;
    }

    QuoteListener getListener() {
        return listener;
    }

    void setPendingUnsubscribe(boolean pendingUnsubscribe) {
        this.pendingUnsubscribe = pendingUnsubscribe;
    }

    ContractDetailsActivity.Page getPage() {
        return page;
    }

    String getResearchText() {
        return researchText;
    }

    /**
     * All three support checks return false until tipRanksSupport has been fetched.
     */
    boolean isSupportA() {
        return tipRanksSupport != null && tipRanksSupport.supportA;
    }

    boolean isSupportB() {
        return tipRanksSupport != null && tipRanksSupport.supportB;
    }

    boolean isSupportC() {
        return tipRanksSupport != null && tipRanksSupport.supportC;
    }

    public ContractId getContractData() {
        return contract.getContractId();
    }

    /**
     * Returns null while the details are not loaded; callers fall back to getSymbolText() where a
     * symbol is required.
     */
    public String getSymbol() {
        ContractDetails details = contract != null ? contract.getDetails() : null;
        return details != null ? details.getSymbol() : null;
    }

    PositionsTableCommand getPositionsCommand() {
        return positionsCommand;
    }

    UnderlyingResearchCommand getUnderlyingCommand() {
        return underlyingCommand;
    }

    /**
     * Created in the constructor, but added to the page list only by setPage for the reports page.
     */
    private UnderlyingResearchCommand underlyingCommand;

    void setListener(QuoteListener listener) {
        this.listener = listener;
    }

    public static Control getAppController() {
        return Control.getInstance();
    }

    /**
     * Does nothing for categories the performance view does not allow, or when there is no
     * contract id. The first call creates, registers, activates and enables the view; later calls
     * only send the current id.
     */
    public void updateComboView() {
        if (!PerformanceDetailsWebAppSubscription.isAllowed(contract.getCategoryKey())) {
            return;
        }

        ContractId contractId = contract.getContractId();
        if (contractId != null) {
            boolean homing = false;
            if (comboView == null) {
                comboView = new PerformanceDetailsWebAppSubscription();
                addPage(comboView);
                homing = true;
            }
            // Uses the full id when there is one, otherwise the numeric conid as text, e.g. conid
            // 123 gives "123".
            String id = contractId.hasFullId() ? contractId.getFullId() : String.valueOf(contractId.getConid());
            comboView.setCexValue(id);

            if (homing) {
                comboView.activate(getActivity());
                comboView.setActive(true);
            }
        }
    }

    /**
     * Supplied by the activity through setListener. attachActivity, detachActivity, doSubscribe
     * and release dereference it, so it must be set before any of them runs.
     */
    private QuoteListener listener;

    @Override
    protected KeyedSubscription<ContractDetailsActivity2, ContractId, ContractRecord> createSubscriber() {
        return new ActivitySubscriptionImpl<ContractDetailsActivity2>(this, false);
    }

    /**
     * Returns the cached section for the key, creating it on first use: the related-positions and
     * underlying keys get their own controllers, and any other key gets an anonymous
     * ContractSection that reports that key. Each new section is also added to this subscription's
     * pages.
     */
    public ContractSection sectionFor(final Activity activity, final String key) {
        ContractSection section = sectionsByKey.get(key);
        if (section == null) {
            if (PersistentPageType.RELATED_POS.getKey().equals(key)) {
                section = new RelatedPositionsController(activity);
            } else if (PersistentPageType.UNDERLYING.getKey().equals(key)) {
                section = new UnderlyingController(activity);
            } else {
                section = new ContractSection(activity) {
                    @Override
                    protected String getSectionKey() {
                        return key;
                    }
                };
            }
            sectionsByKey.put(key, section);

            addPage(section);
        }
        return section;
    }

    ActivitySubscriptionImpl<ContractDetailsActivity2> getBaseSubscription() {
        return (ActivitySubscriptionImpl<ContractDetailsActivity2>) getActivityHolder();
    }

    boolean sameContract(ContractRecord contract) {
        // Compares the records' keys rather than the record objects.
        return Logger.equalsNullSafe(this.contract.getKey(), contract.getKey());
    }

    /**
     * Refreshes panels only when the activity already has a subscriber, then runs the base attach
     * and points the listener at the activity and this contract.
     */
    protected void attachActivity(final ContractDetailsActivity2 a) {
        if (a.getSubscriber() != null) {
            a.refreshPanels();
        }
        super.onActivityAttached(a);
        listener.setCallback(a);
        listener.setContract(contract);
    }

    /**
     * Mirror of attach: removes dialog 40, clears the activity's subscriber and disconnects the
     * listener's callback before the base detach runs.
     */
    protected void detachActivity(ContractDetailsActivity2 a) {
        a.removeDialog(40);
        if (a.getSubscriber() != null) {
            a.clearSubscriber();
        }
        listener.setCallback((QuoteListenerCallback) null);
        super.onActivityDetached(a);
    }

    /**
     * Resets live orders and marks them unsubscribed, so the next doSubscribe subscribes them
     * again; the combo view is paused and reset as well.
     */
    protected void pauseActivity(final ContractDetailsActivity2 a) {
        if (liveOrders != null) {
            liveOrders.reset();
            subscribed = false;
        }
        
        // The news and reports commands are paused here only when they are not in the page list.
        if ((positionsCommand != null) && !getPages().contains(positionsCommand)) {
            positionsCommand.onPause(a);
        }

        if ((underlyingCommand != null) && !getPages().contains(underlyingCommand)) {
            underlyingCommand.onPause(a);
        }

        if (comboView != null) {
            comboView.onPause(a);
            comboView.reset();
        }
        super.onActivityPaused(a);
    }

    /**
     * Order of steps: attach the listener to the contract, subscribe live orders through
     * unsubscribeFields (which also runs the base release), register, and then run the base
     * subscribe. TipRanks is initialised if it has no instance yet.
     */
    @Override
    protected void doSubscribe() {
        contract.addInternal(listener, true);
        unsubscribeFields();  
        SubscriptionManager.register(this);

        super.doSubscribe();
        log.debug("CDSubscription2  subscribed", true);

        // The reports command is activated here only if setPage has already added it to the page
        // list.
        if (getPages().contains(underlyingCommand)) {
            underlyingCommand.setActive(true);
        }

        if (TipRanksUrlFormer.getInstance() == null) {
            TipRanksUrlFormer.init(null);
        }

        // Bonds and bills request their full contract details; contractLoaded keeps a later
        // subscribe from asking again once an answer has arrived.
        if (SecType.isBondOrBill(SecType.fromCode(contract.getSecTypeCode()))) {
            if (!contractLoaded) {
                requestContract();
            }
        }
    }

    @Override
    protected void onLoadingChanged(boolean isBusy) {
        if (isBusy) {
            Control.getInstance().refreshMarketData();
        }
    }

    @Override
    protected void release() {
        // Uses the pending flag once and then clears it, so only the release right after opening
        // the order screen passes true.
        contract.removeInternal(listener, pendingUnsubscribe);
        pendingUnsubscribe = false;
        suspendSubscription();
        log.debug("CDSubscription2  unsubscribed", true);
    }

    /**
     * Requests the CONTRACT_DETAILS columns. On success the details are applied to the record and
     * the listener is handed the record again; either outcome sets contractLoaded.
     */
    private void requestContract() {
        
        ContractCallback contractCallback = new ContractCallback() {
            @Override
            public void onSuccess(ContractDetails details) {
                contract.applyDetails(details);
                listener.setContract(contract);
                contractLoaded = true;
            }
            @Override
            public void onFailure(String message) {
                contractLoaded = true;
            }
        };
        // build query for current contract
        contract.requestDetails(contractCallback,
                ColumnQueryBuilder.build(ColumnQueryBuilder.forColumns(new ColumnSet(ColumnIds.CONTRACT_DETAILS))));
        
    }

    /**
     * Subscribes the live orders once, then runs the base release.
     */
    private void unsubscribeFields() {
        // The subscribed flag keeps a repeated doSubscribe from subscribing live orders twice.
        if (liveOrders != null && !subscribed) {
            liveOrders.subscribe();
            subscribed = true;
        }
        super.release();
        log.debug("CDSubscription  unsubscribed", true);
    }

    private void suspendSubscription() {
        // Unsubscribes only when subscribed, which keeps each subscribe paired with one
        // unsubscribe.
        if (liveOrders != null && subscribed) {
            liveOrders.unsubscribe();
            subscribed = false;
        }
    }

    /**
     * Choosing the reports page adds the reports command to the page list, activates it on the
     * current activity if one is attached, and enables it when this subscription is active; other
     * pages only record the choice.
     */
    void setPage(ContractDetailsActivity.Page page) {
        this.page = page;
        if (page == ContractDetailsActivity.Page.PAGE_REPORTS) {
            ContractDetailsActivity2 a = (ContractDetailsActivity2) getActivity();
            addPage(underlyingCommand);
            if (a != null) {
                underlyingCommand.activate(a);
            }
            if (isActive() && !underlyingCommand.isActive()) {
                underlyingCommand.setActive(true);
            }
        }
    }

    /**
     * Shows dialog 84 with the message in the JS_MESSAGE extra; nothing happens when no activity
     * is attached.
     */
    void showJsAlert2(String msg) {
        log.info("showJsAlert()");
        Activity a = getActivity();
        if (a != null) {
            Bundle b = new Bundle();
            b.putString("JS_MESSAGE", msg);
            a.showDialog(84, b);
        }
    }

    /**
     * Sends a research request built for this contract and the given type, and stores the reply or
     * error in researchText before notifying the activity. For stocks whose TipRanks support is
     * still unknown, a support request is started as well.
     */
    void requestResearch3(int type) {
        final FixMessageBuffer msg = StatusMessage.create(getContractData(), type, 14);
        ResearchCommand callback = new ResearchCommand(new ResearchCallback() {

            @Override
            public void onFailure(String error) {
                log.warn("ResearchCommand fail: reason=" + error);
                researchText = error;
                // Error text that lacks an html tag (checked ignoring case) is wrapped in a body
                // with trailing breaks, e.g. "timeout" becomes
                // "<html><body>timeout<br/>…</body></html>", so the view is given HTML.
                if (!researchText.toLowerCase().contains("<html>")) {
                    researchText = "<html><body>" + researchText + "<br/><br/><br/><br/><br/><br/></body></html>";
                }
                refreshResearchView();
            }

            @Override
            public void onSuccess(ResearchResponse response) {
                researchText = response.getResult();
                log.info("ResearchCommand.onResearch()");
                refreshResearchView();
            }
        });

        if (tipRanksSupport == null && SecType.STOCK.equals(SecType.fromCode(contract.getSecTypeCode()))) {
            requestTipRanksSupport();
        }
        log.info("requestResearch()...");
        getAppController().sendResearchRequest(msg, callback);
    }

    /**
     * Asks TipRanks for the support flags, using the details symbol or, when that is not loaded,
     * the record's symbol text, and does nothing if TipRanksUrlFormer has no instance. A parse
     * error is logged and leaves the previous flags. If the token is rejected, a new token is
     * requested, stored, and the whole request is tried again.
     */
    private void requestTipRanksSupport() {
        final TipRanksUrlFormer formatter = TipRanksUrlFormer.getInstance();
        if (formatter != null) {
            try {
                String symbol = getSymbol() != null ? getSymbol() : contract.getSymbolText();
                String supportRequest = formatter.buildUrl(TipRanksUrlFormer.RequestType.SUPPORT, symbol);
                formatter.request(new TipRanksUrlFormer.Callback(supportRequest) {
                    @Override
                    public void onResult(String response) {
                        try {
                            tipRanksSupport = formatter.parseSupport(response);
                            refreshResearchView();
                        } catch (JSONException e) {
                            Logger.logError("TipRanks support request error: " + e.getMessage());
                        }
                    }
                });
            } catch (TipRanksUrlFormer.TokenNotValidException ex) {
                formatter.request(new TipRanksUrlFormer.Callback(formatter.getToken()) {
                    @Override
                    public void onResult(String response) {
                        formatter.storeToken(response);
                        requestTipRanksSupport();
                    }
                });
            }
        }
    }

    /**
     * Notifies the activity that the research content is loaded.
     */
    private void refreshResearchView() {
        ContractDetailsActivity2 a = (ContractDetailsActivity2) getActivity();
        if (a != null) {
            a.onResearchLoaded();
        }
    }

    /**
     * Go to order edit activity with params of opposite order by same size (for flatten position).
     * 
     * @param closeLong
     *            - true to use the CLSP legs, false to use the CLSC legs
     */
    public void closeCombo(boolean closeLong) {
        // Parses the legs again only if the contract's extra text has changed; when the chosen
        // side has no legs, a warning is logged and nothing opens.
        parseConidEx(contract.getExtraText());

        String strategyLegs = closeLong ? clspLegs : clscLegs;
        if (Logger.isEmpty(strategyLegs)) {
            log.warn("Unable to close part of combo due to missing legs info !");
        } else {
            openOrderEdit(strategyLegs);
        }
    }
    
    /**
     * Opens the order ticket for a BAG contract built from the legs, with the size of the current
     * position and the opposite side: a position of 3 gives 'S', while -3 or 0 give 'B'. Nothing
     * happens when no activity is attached.
     */
    private void openOrderEdit(String strategyLegs) {
        ContractDetailsActivity2 a = (ContractDetailsActivity2) getActivity();
        if (a == null) {
            return;
        }

        int posSize = a.getPositionSize();
        char side = posSize > 0 ? 'S' : 'B';

        // the details' symbol, null while they are not loaded (they are asked only for bonds and bills)
        String symbol = getSymbol();
        String secType = SecType.BAG.getCode();

        ContractSelectedParcelable data = new ContractSelectedParcelable(strategyLegs, symbol, null, secType, null, null,
                null, null, null, null, null);

        if (data != null) {
            Intent intent = new Intent(a.getBaseContext(), OrderEditActivity.class);            
            intent.putExtra("atws.contractdetails.data", data);
            intent.putExtra("atws.act.contractdetails.orderSize", posSize);
            intent.putExtra("atws.act.contractdetails.orderSide", side);
            intent.putExtra("atws.activity.orders.sameRecord", true);

            // Set before starting the order screen, so the release that follows passes true to
            // removeInternal.
            setPendingUnsubscribe(true);
            a.startActivity(intent);
        }
    }

    /**
     * Parse input JSON string conidEx, containing strategy legs for CLSC and CLSP.
     */
    private void parseConidEx(String conidEx) {
        // Empty text clears both legs. A JSON object sets each side from its CLSC or CLSP key, and
        // optString gives an empty string when a key is absent. On a parse error the old legs are
        // kept, but lastConidEx is still updated, so the same bad text is not parsed again.
        if (!Logger.equalsNullSafe(lastConidEx, conidEx)) {
            if (Logger.isEmpty(conidEx)) {
                clscLegs = null;
                clspLegs = null;
            } else {
                try {
                    JSONObject o = new JSONObject(conidEx);
                    clscLegs = o.optString("CLSC");
                    clspLegs = o.optString("CLSP");
                } catch (JSONException e) {
                    Logger.logError("PositionAdapter: cannot parse conidEx " + e);
                }
            }
            lastConidEx = conidEx;
        }
	}

    /**
     * Removes all sections and refreshes market data.
     */
    public void clearSections() {
        // Each section is made visible again before it is dropped from the page list, and the map
        // is then emptied, so sectionFor builds fresh sections on next use.
        List<PageType<ContractDetailsActivity2>> list = getPages();
        for (ContractSection section : sectionsByKey.values()) {
            section.setVisible(true);
            list.remove(section);
        }
        sectionsByKey.clear();
        Control.getInstance().refreshMarketData();
    }
    
    @Override
    public void onRefresh() {
        // Market data is refreshed after the base refresh.
        super.onRefresh();
        Control.getInstance().refreshMarketData();
    }
}
