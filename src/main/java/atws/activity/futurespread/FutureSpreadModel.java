package atws.activity.futurespread;

import java.util.ArrayList;
import java.util.List;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.spread.SpreadRow;

import contract.ContractId;
import data.contract.ContractDetails;

/**
 * The page of the futures spread screen: the symbol's spreads on the chosen exchange (the rows the screen lists),
 * kept while the screen is re-created, and what becomes of the spread the user picks (added to watchlists, or
 * its details opened).
 */
public class FutureSpreadModel extends PageType<FutureSpreadActivity> {
    private final String m_conidExchange;
    private final String m_symbol;
    private final boolean m_targetActivity;
    private String m_exchange;
    private List<SpreadRow> m_rows;
    private List<ContractDetails> m_pages;

    /**
     * @param rows the spreads of the exchange when known, else null (the screen waits for them)
     * @param targetActivity whether the screen opens the quotes page a spread is added to
     */
    public FutureSpreadModel(PageType.BaseActivityType activityKey, String conidExchange, String exchange, String symbol, List<SpreadRow> rows, boolean targetActivity) {
        super(activityKey);
        m_conidExchange = conidExchange;
        m_exchange = exchange;
        m_symbol = symbol;
        m_rows = rows;
        m_targetActivity = targetActivity;
        SubscriptionManager.register(this);
    }

    public String getExchange() {
        return m_exchange;
    }

    /**
     * Another exchange: its spreads are not known yet, so the screen waits for them.
     */
    public void setExchange(String exchange) {
        m_exchange = exchange;
        m_rows = null;
    }

    public List<SpreadRow> getRows() {
        return m_rows;
    }

    /**
     * The screen shows the page: it gets the rows known.
     */
    public void register(FutureSpreadActivity activity) {
        attachActivity(activity);
        if (m_rows != null) {
            activity.setRows(m_rows);
        }
    }

    /**
     * The contracts the watchlist dialog adds to the pages the user checks.
     */
    public void setContractDetails(List<ContractDetails> details) {
        m_pages = details;
    }

    public List<ContractDetails> getPages() {
        return m_pages;
    }

    /**
     * The spread picked (its contract id, with the exchange chosen): added to watchlists (the dialog tells where it
     * went) or its details opened.
     */
    public void select(String contractId, boolean addToWatchlist) {
        FutureSpreadActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ContractId id = new ContractId(contractId.indexOf('@') >= 0 ? contractId : contractId + "@" + m_exchange);
        if (addToWatchlist) {
            List<ContractDetails> details = new ArrayList<ContractDetails>();
            details.add(new ContractDetails(id));
            activity.showContractDetails(details);
        } else {
            activity.openContractDetails(new ContractSelectedParcelable(id));
        }
    }
}
