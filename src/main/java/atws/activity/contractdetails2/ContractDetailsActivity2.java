package atws.activity.contractdetails2;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import account2.ContractRecord;
import account2.Control;
import account2.StatefulListener;

import atws.activity.base.BaseActivity;
import atws.activity.closeallpositions.CloseAllPositionsListener;
import atws.activity.contractdetails.CloseSideBottomSheet;
import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.news.NewsDetailsActivity;
import atws.activity.performance.PerformanceDetailsHost;
import atws.activity.performance.PerformanceDetailsPanel;
import atws.activity.performance.PerformanceDetailsWebViewWrapper;
import atws.app.R;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.base.SubscriptionPage;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.list.ListAdapterBase;
import atws.shared.list.PageBase;
import atws.shared.news.DetailsPanel;
import atws.shared.news.DetailsSource;
import atws.shared.pages.SectionHeader;
import atws.shared.pages.SectionSource;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.PersistentPageType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.table.TableModel;

import columns.ColumnIds;
import columns.ColumnSet;

import contract.ContractId;
import contract.SecType;

import messages.tags.MessageTags;

import session.ClientSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.NewsItem;

import positions.PositionItem;

import utils.Logger;

/**
 * Contract details: the contract the caller passes ("atws.contractdetails.data"), its quote rows and position kept up
 * to date from its market data (a combo position's close side sheet, whose choice opens the order screen for that
 * side), its sections in the user's order (the shown ones; the section editor orders and hides
 * them), each the first commit's section over the screen's subscription (ContractDetailsSubscription, which keeps the
 * sections as its pages under their keys), the buy and sell buttons that open the order screen for it, and its pages:
 * the contract's news list (when the session offers news), its research text and its reports list (when the session
 * and the contract offer research).
 */
public class ContractDetailsActivity2 extends BaseActivity<ContractDetailsSubscription> implements QuoteListenerCallback, ContractDetailsHost,
        PerformanceDetailsHost, CloseAllPositionsListener, ActivityListener {
    private static final ColumnSet QUOTE_COLUMNS = new ColumnSet(ColumnIds.SYMBOL, ColumnIds.DESCRIPTION, ColumnIds.LAST_PRICE, ColumnIds.BID,
            ColumnIds.ASK_PRICE, ColumnIds.ASK_SIZE, ColumnIds.BID_SIZE, ColumnIds.VOLUME, ColumnIds.HIGH_PRICE,
            ColumnIds.LOW_PRICE, ColumnIds.CLOSE_PRICE, ColumnIds.POSITION, ColumnIds.MARKET_VALUE, ColumnIds.UNREALIZED_PNL, ColumnIds.COMBO_LEGS,
            MessageTags.RELATED_POSITIONS.tagId());

    private ContractSelectedParcelable m_contract;
    private ContractRecord m_record;
    private ContractDetailsSubscription m_subscription;
    private final List<ContractDetailsBaseView> m_sections = new ArrayList<>();
    private PerformanceDetailsPanel m_performance;
    private ListAdapterBase m_newsTable;
    private ListAdapterBase m_reportsTable;
    private ContractDetailsSectionAdapter m_newsHeader;
    /** The sections shown now, in order, each with whether it is shown. */
    private List<Map.Entry<PersistentPageType, Boolean>> m_shown;

    /**
     * Options, futures options and warrants have greeks (delta, gamma, vega, implied volatility).
     */
    public static boolean hasGreeks(String secType) {
        SecType type = SecType.fromCode(secType);
        return type == SecType.OPTION || type == SecType.FUTURES_OPTION || type == SecType.WARRANT;
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.contract_details2);
        m_contract = getIntent().getParcelableExtra("atws.contractdetails.data");
        if (m_contract == null || m_contract.getQuoteItem().getContractId() == null) {
            finish();
            return;
        }
        m_record = ClientSession.getInstance().findContract(m_contract.getQuoteItem().getContractId());
        // the subscription of this contract kept from an earlier instance of the screen, else a new one
        ContractDetailsSubscription current = getCurrentController();
        m_subscription = current != null && current.sameContract(m_record) ? current : new ContractDetailsSubscription(this, m_record);
        if (m_subscription.getListener() == null) {
            m_subscription.setListener(new QuoteListener(this, QUOTE_COLUMNS));
        }
        ((TextView) findViewById(R.id.cd_symbol)).setText(m_contract.getSymbol());
        ((TextView) findViewById(R.id.cd_description)).setText(m_contract.getQuoteItem().getDescription());
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrder('B');
            }
        });
        findViewById(R.id.btn_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrder('S');
            }
        });
        findViewById(R.id.btn_close_side).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CloseSideBottomSheet().show(getSupportFragmentManager(), null);
            }
        });
        findViewById(R.id.btn_sections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSectionEditor();
            }
        });
        createPages();
    }

    @Override
    protected ContractDetailsSubscription getDefaultController() {
        return m_subscription;
    }

    @Override
    protected void onResumeGuarded() {
        if (m_record != null) {
            showSections();
            showQuote(m_record);
        }
    }

    @Override
    public void onMessage(final ContractRecord record) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getSubscriber() == null || findViewById(R.id.cd_description) == null) {
                    // the screen went after the update was posted, or its views went with it (attached again as it stops)
                    return;
                }
                showQuote(record);
                for (ContractDetailsBaseView section : new ArrayList<>(m_sections)) {
                    section.onContractChanged(record);
                }
                if (m_performance != null && m_performance.isVisible()) {
                    m_subscription.updateComboView();
                }
            }
        });
    }

    /**
     * The listener on the contract's record that updates the screen while it is attached (null without a record or
     * once the screen went).
     */
    public StatefulListener getSubscriber() {
        return m_record != null && m_subscription.getListener().getCallback() == this ? m_subscription.getListener() : null;
    }

    /**
     * The screen goes: the subscription's listener keeps the record and calls this screen no more.
     */
    public void clearSubscriber() {
        m_subscription.getListener().setCallback(null);
    }

    /**
     * Shows the contract's data again.
     */
    public void refreshPanels() {
        if (m_record != null) {
            showQuote(m_record);
        }
    }

    /**
     * The session offers news: the screen lists the contract's news.
     */
    public boolean isNewsEnabled() {
        return Control.getInstance().getFeatures().hasNews();
    }

    /**
     * The session and the contract offer research (its fundamentals flags' first bit): the research and reports pages.
     */
    boolean isResearchEnabled() {
        return Control.getInstance().getFeatures().hasResearch() && m_record != null && (m_record.getFundamentalsFlags() & 1) > 0;
    }

    public TableModel getNewsTable() {
        return m_newsTable;
    }

    public AbsListView getNewsListView() {
        return (AbsListView) findViewById(R.id.news_list);
    }

    public TableModel getReportsTable() {
        return m_reportsTable;
    }

    public AbsListView getReportsListView() {
        return (AbsListView) findViewById(R.id.reports_list);
    }

    /**
     * Shows the table in the list and starts its updates.
     */
    public void setTableAdapter(AbsListView listView, TableModel table) {
        listView.setAdapter(table);
        table.activate();
    }

    public void detachTable(TableModel table) {
        table.deactivate();
    }

    /**
     * The research the page asked for came: the research page shows its text.
     */
    public void onResearchLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = m_subscription.getResearchText();
                ((TextView) findViewById(R.id.research_text)).setText(text != null ? Html.fromHtml(text) : "");
            }
        });
    }

    /**
     * The related positions table the screen shows: its related positions section's, once the section was opened.
     */
    RelatedPositionsTable getRelatedPositions() {
        for (ContractDetailsBaseView section : m_sections) {
            if (section instanceof RelatedPositionsView) {
                return ((RelatedPositionsView) section).getTable();
            }
        }
        return null;
    }

    /**
     * The position in the contract (0 when none or before the data came).
     */
    public int getPositionSize() {
        String position = m_record != null ? m_record.getPosition() : null;
        try {
            return Logger.isEmpty(position) ? 0 : (int) Double.parseDouble(position.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The title of the details section under the key.
     */
    public static String findPanel(String sectionKey) {
        for (PersistentPageType type : PersistentPageType.values()) {
            if (type.getKey().equals(sectionKey)) {
                return type.getTitle();
            }
        }
        return null;
    }

    /**
     * A section's list changed: its header is laid out again.
     */
    public static void refreshListView(SectionHeader header) {
        if (header.getTitleView() != null) {
            header.getTitleView().requestLayout();
        }
    }

    /**
     * The list an item opened from on the contract details screen whose subscription that is (the news details step
     * through it): its reports while it shows them, else its news; or null.
     */
    public static DetailsSource findNews(ActivitySubscription<?> subscription) {
        String code = subscription instanceof ContractDetailsSubscription
                && ((ContractDetailsSubscription) subscription).getPage() == ContractDetailsActivity.Page.PAGE_REPORTS ? "UR" : "N";
        for (PageType<?> page : subscription.getPages()) {
            if (page instanceof ContractListPage && code.equals(((ContractListPage) page).getPageCode())) {
                return (ContractListPage) page;
            }
        }
        return null;
    }

    private void showQuote(ContractRecord record) {
        if (Logger.isNotEmpty(record.getDescription())) {
            ((TextView) findViewById(R.id.cd_description)).setText(record.getDescription());
        }
        show(R.id.cd_last, record.getLastPrice());
        show(R.id.cd_bid, record.getFieldValue(ColumnIds.BID));
        show(R.id.cd_ask, record.getAskPrice());
        show(R.id.cd_volume, record.getVolume());
        show(R.id.cd_high, record.getHighPrice());
        show(R.id.cd_low, record.getLowPrice());
        show(R.id.cd_close, record.getClosePrice());
        show(R.id.cd_position, record.getPosition());
        show(R.id.cd_market_value, record.getMarketValue());
        show(R.id.cd_unrealized_pnl, record.getUnrealizedPnl());
        // the close side button shows while the contract carries its sides' legs (a combo position)
        findViewById(R.id.btn_close_side).setVisibility(Logger.isNotEmpty(record.getExtraText()) ? View.VISIBLE : View.GONE);
        int research = isResearchEnabled() ? View.VISIBLE : View.GONE;
        findViewById(R.id.cd_research_tab).setVisibility(research);
        findViewById(R.id.cd_reports_tab).setVisibility(research);
    }

    /** The user's sections in order, each with whether it is shown (the default ones while none are saved). */
    private static Map<PersistentPageType, Boolean> savedSections() {
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        Map<PersistentPageType, Boolean> sections = tracker != null ? tracker.getSavedSections() : null;
        return Logger.isEmpty(sections) ? PersistentPageType.defaultSections() : sections;
    }

    /** The shown sections in the user's order, each the section of its key; made again when the user's order changed. */
    private void showSections() {
        List<Map.Entry<PersistentPageType, Boolean>> shown = new ArrayList<>(savedSections().entrySet());
        if (shown.equals(m_shown)) {
            return;
        }
        m_shown = shown;
        ViewGroup container = (ViewGroup) findViewById(R.id.cd_sections);
        container.removeAllViews();
        for (ContractDetailsBaseView section : m_sections) {
            section.onDestroy();
        }
        m_sections.clear();
        m_performance = null;
        m_subscription.clearSections();
        for (Map.Entry<PersistentPageType, Boolean> section : shown) {
            if (section.getValue()) {
                m_sections.add(createSection(section.getKey(), container));
            }
        }
    }

    private ContractDetailsBaseView createSection(PersistentPageType type, ViewGroup container) {
        switch (type) {
            case MKT_DATA:
                return new MktDataSection(container, this, m_contract.getSymbolInfo());
            case UNDERLYING:
                return new UnderlyingView(container, this, m_contract.getSymbolInfo());
            case LEG:
                return new LegsSection(container, this, m_contract.getSymbolInfo());
            case RELATED_POS:
                return new RelatedPositionsView(container, this, m_contract.getSymbolInfo());
            case PERFORMANCE_DETAILS:
                m_performance = new PerformanceDetailsPanel(container, this, m_contract.getSymbolInfo());
                return m_performance;
            default:
                return new IBotRow(this, container, m_contract.getSymbolInfo());
        }
    }

    /** The section editor, given the sections in their order and which are shown. */
    private void openSectionEditor() {
        Map<PersistentPageType, Boolean> sections = savedSections();
        String[] names = new String[sections.size()];
        boolean[] shown = new boolean[sections.size()];
        int i = 0;
        for (Map.Entry<PersistentPageType, Boolean> section : sections.entrySet()) {
            names[i] = section.getKey().name();
            shown[i++] = section.getValue();
        }
        startActivity(new Intent(this, CdSectionEditorActivity.class).putExtra("atws.form.quotes.quotesPageContent", names)
                .putExtra("atws.selected_items", shown));
    }

    // the pages: news, research, reports

    /**
     * The news list over its page of the subscription (kept there from an earlier instance), its items opened in the
     * news details; the tabs that pick the page; the page the subscription shows.
     */
    private void createPages() {
        if (isNewsEnabled()) {
            m_newsTable = new ListAdapterBase(this, page("N"));
            m_newsHeader = new ContractDetailsSectionAdapter(this, sectionSource(m_newsTable), new SectionHeader() {
                @Override
                public TextView getTitleView() {
                    return (TextView) findViewById(R.id.news_label);
                }
            });
        } else {
            findViewById(R.id.news_container).setVisibility(View.GONE);
            findViewById(R.id.cd_news_tab).setVisibility(View.GONE);
        }
        openItems(getNewsListView(), m_newsTable);
        tab(R.id.cd_news_tab, ContractDetailsActivity.Page.PAGE_NEWS);
        tab(R.id.cd_research_tab, ContractDetailsActivity.Page.PAGE_RESEARCH);
        tab(R.id.cd_reports_tab, ContractDetailsActivity.Page.PAGE_REPORTS);
        showPage(m_subscription.getPage());
    }

    /** The subscription's page of the contract's list of that code (made and added when it has none yet). */
    private ContractListPage page(String code) {
        for (Object page : m_subscription.getPages()) {
            if (page instanceof ContractListPage && code.equals(((ContractListPage) page).getPageCode())) {
                return (ContractListPage) page;
            }
        }
        ContractListPage page = new ContractListPage(code, m_record.getContractKey());
        m_subscription.addPage(page);
        return page;
    }

    private static SectionSource sectionSource(final TableModel table) {
        return new SectionSource() {
            @Override
            public int getCount() {
                return table.getCount();
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                table.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                table.unregisterDataSetObserver(observer);
            }
        };
    }

    private void tab(int id, final ContractDetailsActivity.Page page) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page);
            }
        });
    }

    /** Shows the page (the others hidden); the research is asked for the first time it shows. */
    private void showPage(ContractDetailsActivity.Page page) {
        if (page == ContractDetailsActivity.Page.PAGE_REPORTS && m_reportsTable == null) {
            // the reports are asked for once they show
            m_reportsTable = new ListAdapterBase(this, page("UR"));
            openItems(getReportsListView(), m_reportsTable);
        }
        m_subscription.setPage(page);
        findViewById(R.id.news_container).setVisibility(page == ContractDetailsActivity.Page.PAGE_NEWS && m_newsTable != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.research_text).setVisibility(page == ContractDetailsActivity.Page.PAGE_RESEARCH ? View.VISIBLE : View.GONE);
        findViewById(R.id.reports_container).setVisibility(page == ContractDetailsActivity.Page.PAGE_REPORTS ? View.VISIBLE : View.GONE);
        if (page == ContractDetailsActivity.Page.PAGE_RESEARCH) {
            if (m_subscription.getResearchText() == null) {
                m_subscription.requestResearch3(findViewById(R.id.research_text).getWidth());
            } else {
                onResearchLoaded();
            }
        }
    }

    /** A tapped item of the list opens in the news details, which find this screen's news by its counter. */
    private void openItems(AbsListView list, final TableModel table) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContractDetailsActivity2.this, NewsDetailsActivity.class)
                        .putExtra("atws.act.order.orderId", ((NewsItem) table.getItem(position)).getId())
                        .putExtra("atws.activity.conidExchange", m_record.getContractId().toString())
                        .putExtra("atws.news.close.on.same.contract.click", true)
                        .putExtra("atws.intent.counter.delegate", getIntent().getIntExtra("atws.intent.counter", -1));
                startActivity(intent);
            }
        });
    }

    /**
     * A list of the contract's items the server sends (news "N", reports "UR"), a page of the screen's subscription:
     * it asks for them while the screen shows and the screen's list shows them as they come; the news details step
     * through its items.
     */
    static final class ContractListPage extends PageBase implements DetailsSource {
        private final String m_code;
        private final String m_contractKey;
        private final DetailsPanel m_panel = new DetailsPanel();
        private ContractDetailsActivity2 m_screen;

        ContractListPage(String code, String contractKey) {
            super(SubscriptionPage.Kind.CONTRACT_DETAILS);
            m_code = code;
            m_contractKey = contractKey;
        }

        @Override
        public String getPageCode() {
            return m_code;
        }

        @Override
        public String getContractKey() {
            return m_contractKey;
        }

        @Override
        public DetailsPanel getPanel() {
            final DetailsPanel panel = new DetailsPanel();
            for (Object item : getRows()) {
                panel.add((NewsItem) item);
            }
            return panel;
        }

        @Override
        protected void onReset() {
        }

        @Override
        protected void attach(Activity activity) {
            m_screen = (ContractDetailsActivity2) activity;
            TableModel table = table();
            if (table != null) {
                table.onSourceChanged();
            }
        }

        /** The list of the screen attached last (null before the screen made it: the reports' once they show). */
        private TableModel table() {
            ContractDetailsActivity2 screen = m_screen;
            return screen == null ? null : "N".equals(m_code) ? screen.getNewsTable() : screen.getReportsTable();
        }

        /** New items came: the list of the screen attached last shows them (also while the screen pauses). */
        @Override
        public void onUpdate() {
            final TableModel table = table();
            if (table != null) {
                table.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        table.onSourceChanged();
                    }
                });
            }
        }

        @Override
        protected void detach(Activity activity) {
        }
    }

    // what the sections ask of their screen (their subscription, record, order and legs screens)

    @Override
    public ContractDetailsSubscription getSubscription() {
        return m_subscription;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void refreshAll() {
        refreshPanels();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public ContractRecord getContract() {
        return m_record;
    }

    @Override
    public void refreshDetails() {
        refreshPanels();
    }

    @Override
    public void showOrderDialog(char side, boolean isCombo, PositionItem item) {
        openOrder(side);
    }

    /** The close side sheet's choice: the order screen for the puts' or the calls' side of the combo position. */
    @Override
    public void onLoadingChanged(boolean put) {
        m_subscription.closeCombo(put);
    }

    /** The legs' quotes screen, given the legs' ConidEx. */
    @Override
    public void openLegsDetails() {
        ArrayList<String> conids = new ArrayList<>();
        for (ContractId.Leg leg : m_record.getContractId().getLegs()) {
            conids.add(leg.getRecord().getConidEx());
        }
        startActivity(new Intent(this, ServiceLocator.getInstance().getComboLegsActivityClass()).putExtra("atws.combo.contractdetails.legs.conids", conids));
    }

    /** The performance details section's web view, once the section was opened. */
    @Override
    public PerformanceDetailsWebViewWrapper getWrapper() {
        return m_performance != null ? m_performance.getWrapper() : null;
    }

    /** The performance page's channel restarted: the details have no order of their own to tell it of. */
    @Override
    public void onSubscriptionStopped() {
    }

    private void show(int id, String value) {
        ((TextView) findViewById(id)).setText(Logger.nullToEmpty(value));
    }

    /**
     * The order screen for the contract, on the side given ('B' buy, 'S' sell).
     */
    private void openOrder(char side) {
        Intent intent = new Intent(this, ServiceLocator.getActivityClassProvider().getOrderEditClass());
        intent.putExtra("atws.contractdetails.data", m_contract);
        intent.putExtra("atws.act.contractdetails.orderSide", side);
        startActivity(intent);
    }
}
