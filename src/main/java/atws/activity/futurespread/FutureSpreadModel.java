package atws.activity.futurespread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import account2.Control;
import api.futures.spread.combo.contract.model.ContractDetail;
import app.json.schema.JsonSchema;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.spread.BackMonthItem;
import atws.shared.spread.ContractItem;
import atws.shared.spread.FrontMonthItem;
import atws.shared.spread.SpreadRow;

import command.Command;
import contract.ContractId;
import contract.model.ContractGroup;
import contract.model.ContractRule;
import contract.model.ContractSnapshot;
import data.contract.ContractDetails;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * The page of the futures spread screen: the symbol's spreads on the chosen exchange (the rows the screen lists),
 * kept while the screen is re-created, and what becomes of the spread the user picks (added to watchlists, or
 * its details opened). The rows are asked of the trading server (message "FS": the future in CONIDEX, the exchange,
 * the symbol); its reply's JSON_DATA is the front months with their back months' spreads (JsonSchema.ExpiryList).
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
        if (rows == null) {
            requestRows();
        }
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
        requestRows();
    }

    /**
     * Asks for the spreads of the exchange chosen; the reply's rows go to the screen if the exchange is still the
     * chosen one: a front month each, its back months, each with its regular spreads first and the others after.
     */
    private void requestRows() {
        final String exchange = m_exchange;
        FixMessageBuffer request = new FixMessageBuffer("FS");
        request.add(FixTags.CONIDEX.create(m_conidExchange));
        request.add(FixTags.EXCHANGE.create(exchange));
        request.add(FixTags.SYMBOL.create(m_symbol));
        Control.getInstance().send(request, new Command() {
            @Override
            public void onMessage(FeaturesMessage reply) {
                final List<SpreadRow> rows = new ArrayList<SpreadRow>();
                String json = FixTags.JSON_DATA.get(reply.getFields());
                try {
                    for (ContractSnapshot front : new JsonSchema.ExpiryList(0, new JSONObject(json == null ? "{}" : json)).build()) {
                        ArrayList<BackMonthItem> backMonths = new ArrayList<BackMonthItem>();
                        for (ContractGroup back : front.getGroups()) {
                            ArrayList<ContractItem> regular = new ArrayList<ContractItem>();
                            ArrayList<ContractItem> others = new ArrayList<ContractItem>();
                            for (ContractRule rule : back.getRules()) {
                                ContractDetail detail = new ContractDetail(rule.getConid(), rule.getStrategy(), rule.getRightDescription(),
                                        rule.getLeftDescription(), null, null, null);
                                (rule.isRegular() ? regular : others).add(new ContractItem(detail, front.getTimestamp(), back.getExpiry()));
                            }
                            backMonths.add(new BackMonthItem(back, regular, others));
                        }
                        rows.add(new FrontMonthItem(front, backMonths));
                    }
                } catch (JSONException e) {
                    // no rows: the screen shows none
                }
                if (!exchange.equals(m_exchange)) {
                    return;
                }
                m_rows = rows;
                final FutureSpreadActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setRows(rows);
                        }
                    });
                }
            }
        });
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
