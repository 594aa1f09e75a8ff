package atws.activity.contractdetails2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import account2.ContractRecord;
import account2.StatefulListener;

import atws.app.R;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.pages.SectionHeader;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.PersistentPageType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.table.TableModel;

import columns.ColumnIds;
import columns.ColumnSet;

import contract.ContractId;
import contract.SecType;

import session.ClientSession;

import java.util.ArrayList;
import java.util.Map;

import positions.PositionItem;

import utils.Logger;

/**
 * Contract details in their plainest form: the contract the caller passes ("atws.contractdetails.data"),
 * its quote rows and position kept up to date from its market data, the titles of its sections in the user's order
 * (the shown ones; the section editor orders and hides them; the legs section is a combo's legs, which its details
 * button opens in the legs' quotes), and the buy and sell buttons that open the order screen for it.
 */
public class ContractDetailsActivity2 extends AppCompatActivity implements StatefulListener, QuoteListenerCallback, ContractDetailsHost {
    private static final ColumnSet QUOTE_COLUMNS = new ColumnSet(ColumnIds.SYMBOL, ColumnIds.DESCRIPTION, ColumnIds.LAST_PRICE,
            ColumnIds.ASK_PRICE, ColumnIds.ASK_SIZE, ColumnIds.BID_SIZE, ColumnIds.VOLUME, ColumnIds.HIGH_PRICE,
            ColumnIds.LOW_PRICE, ColumnIds.CLOSE_PRICE, ColumnIds.POSITION, ColumnIds.MARKET_VALUE, ColumnIds.UNREALIZED_PNL, ColumnIds.COMBO_LEGS);

    private ContractSelectedParcelable m_contract;
    private ContractRecord m_record;
    private LegsSection m_legs;

    /**
     * Options, futures options and warrants have greeks (delta, gamma, vega, implied volatility).
     */
    public static boolean hasGreeks(String secType) {
        SecType type = SecType.fromCode(secType);
        return type == SecType.OPTION || type == SecType.FUTURES_OPTION || type == SecType.WARRANT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_details2);
        m_contract = getIntent().getParcelableExtra("atws.contractdetails.data");
        if (m_contract == null || m_contract.getQuoteItem().getContractId() == null) {
            finish();
            return;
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
        findViewById(R.id.btn_sections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSectionEditor();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_contract != null) {
            ContractId contractId = m_contract.getQuoteItem().getContractId();
            m_record = ClientSession.getInstance().findContract(contractId);
            m_record.addInternal(this, false);
            showQuote(m_record);
        }
        showSections();
    }

    @Override
    protected void onPause() {
        if (m_record != null) {
            m_record.removeInternal(this, false);
        }
        super.onPause();
    }

    @Override
    public ColumnSet getSessionState() {
        return QUOTE_COLUMNS;
    }

    @Override
    public void onEvent(final ContractRecord record) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuote(record);
                if (m_legs != null) {
                    m_legs.onContractChanged(record);
                }
            }
        });
    }

    /**
     * The contract's record told its page's quote listener of new data.
     */
    @Override
    public void onMessage(ContractRecord record) {
        onEvent(record);
    }

    /**
     * The screen's listener on its contract's record while it shows (null while it does not).
     */
    public StatefulListener getSubscriber() {
        return m_record != null ? this : null;
    }

    public void clearSubscriber() {
        if (m_record != null) {
            m_record.removeInternal(this, false);
            m_record = null;
        }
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
     * This screen shows no news list, nor the reports of a research page (their tables are null).
     */
    public boolean isNewsEnabled() {
        return false;
    }

    public TableModel getNewsTable() {
        return null;
    }

    public AbsListView getNewsListView() {
        return null;
    }

    public TableModel getReportsTable() {
        return null;
    }

    public AbsListView getReportsListView() {
        return null;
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
     * The research the page asked for came; this screen has no research view to show it in.
     */
    public void onResearchLoaded() {
    }

    /**
     * The related positions table the screen itself shows: none (its related positions section keeps its own).
     */
    RelatedPositionsTable getRelatedPositions() {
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

    private void showQuote(ContractRecord record) {
        if (Logger.isNotEmpty(record.getDescription())) {
            ((TextView) findViewById(R.id.cd_description)).setText(record.getDescription());
        }
        show(R.id.cd_last, record.getLastPrice());
        show(R.id.cd_ask, record.getAskPrice());
        show(R.id.cd_volume, record.getVolume());
        show(R.id.cd_high, record.getHighPrice());
        show(R.id.cd_low, record.getLowPrice());
        show(R.id.cd_close, record.getClosePrice());
        show(R.id.cd_position, record.getPosition());
        show(R.id.cd_market_value, record.getMarketValue());
        show(R.id.cd_unrealized_pnl, record.getUnrealizedPnl());
    }

    /** The user's sections in order, each with whether it is shown (the default ones while none are saved). */
    private static Map<PersistentPageType, Boolean> savedSections() {
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        Map<PersistentPageType, Boolean> sections = tracker != null ? tracker.getSavedSections() : null;
        return Logger.isEmpty(sections) ? PersistentPageType.defaultSections() : sections;
    }

    private void showSections() {
        ViewGroup container = (ViewGroup) findViewById(R.id.cd_sections);
        container.removeAllViews();
        for (Map.Entry<PersistentPageType, Boolean> section : savedSections().entrySet()) {
            if (section.getValue() && section.getKey() == PersistentPageType.LEG) {
                m_legs = new LegsSection(container, this, m_contract.getSymbolInfo());
            } else if (section.getValue()) {
                View header = getLayoutInflater().inflate(R.layout.contract_details_section_header, container, false);
                ((TextView) header.findViewById(R.id.sectionTitle)).setText(section.getKey().getTitle());
                container.addView(header);
            }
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

    // what the sections ask of their screen (the legs section: its record, the legs' quotes)

    @Override
    public ContractDetailsSubscription getSubscription() {
        return null;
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

    /** The legs' quotes screen, given the legs' ConidEx. */
    @Override
    public void openLegsDetails() {
        ArrayList<String> conids = new ArrayList<>();
        for (ContractId.Leg leg : m_record.getContractId().getLegs()) {
            conids.add(leg.getRecord().getConidEx());
        }
        startActivity(new Intent(this, ServiceLocator.getInstance().getComboLegsActivityClass()).putExtra("atws.combo.contractdetails.legs.conids", conids));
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
