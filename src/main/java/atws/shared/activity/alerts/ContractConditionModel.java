/*
 * Keeps the contract chosen for a price alert and loads its order rules, which convert condition
 * values into display prices. setContract or setContractSelected store symbol and exchange and
 * call loadRules, which shows a close handler and sends a rules request. The reply is kept only if
 * it matches the current symbol; then the item loader sets price from pending text or the limit
 * price and asks the host to refresh. initHandlers must run before any contract is set, because
 * loadRules and showError use its handlers.
 */
package atws.shared.activity.alerts;

import android.app.Activity;

import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import data.contract.ContractDetails;
import app.order.rules.OrderRulesCallback;
import app.order.rules.OrderRulesResponse;
import account2.Control;
import account2.OrderRuleSet;
import utils.Logger;
import utils.MessageBuilder;

/**
 * Holds data for alert conditions: contract description, request decimals;
 * translates condition values to the user prices.
 */
public class ContractConditionModel {
    /**
     * Id of the request in flight; unsubscribed before a new one is sent and cleared when a reply
     * or failure arrives.
     */
    private String rulesRequest;
    private BaseActivity.CloseHandler baseHandler;
    private BaseActivity.ItemLoader loadHandler;
    private BaseActivity.ErrorReporter rulesHandler;
    private final BaseActivity baseActivity;
    private String symbol;
    private String exchange;
    private Integer decimals;
    /**
     * False from a new request until the loader has run with rules present.
     */
    boolean rulesLoaded = false;
    Double price;
    OrderRulesResponse orderRules;
    /**
     * Price text from an existing condition, parsed once rules arrive and then cleared.
     */
    String pendingRules;
    AlertEditorHost host;

    public ContractConditionModel(BaseActivity<?> activity, AlertEditorHost host) {
        baseActivity = activity;
        this.host = host;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public boolean isLoaded() {
        return rulesLoaded;
    }

    /**
     * Returns 0 until rules have been loaded.
     */
    public double getPrice() {
        return price != null ? price : 0;
    }

    /**
     * Falls back to 10 decimals when none were set.
     */
    public int getDecimals() {
        return decimals != null ? decimals : 10;
    }

    /**
     * Null until rules arrive, so convertPrice can only be used after loading.
     */
    public OrderRuleSet getRules() {
        return orderRules == null ? null : orderRules.getPriceDisplayRules();
    }

    public void initHandlers() {
        baseHandler = baseActivity.new CloseHandler(true, new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        loadHandler = baseActivity.new ItemLoader() {
            @Override
            protected void onLoad() {
                // Runs only with rules present; a pending text wins over the rules' limit price,
                // e.g. saved "12.5" becomes the price instead of the limit price.
                if (orderRules != null) {
                    rulesLoaded = true;
                    if (pendingRules != null) {
                        price = getRules().parsePrice(pendingRules).value();
                        pendingRules = null;
                    } else {
                        price = orderRules.getLimitPrice();
                    }
                    host.refresh();
                }
            }
        };
        rulesHandler = baseActivity.new ErrorReporter();
    }

    /**
     * Converts condition value to user format of the contract price.
     */
    public double convertPrice(double val) {
        return getRules().convertPrice(val).value();
    }

    public void setDecimals(int p_decimals) {
        // Only the first call takes effect; later values are ignored.
        if (decimals == null) {
            decimals = p_decimals;
        }
    }

    public void setContract(String p_symbol, String exchangeStr, String rulesStr) {
        // Ignored once a symbol is set, so only the first contract loads rules this way.
        if (symbol == null) {
            symbol = p_symbol;
            exchange = exchangeStr;
            pendingRules = rulesStr;
            loadRules();
        }
    }

    public void setContractSelected(ContractSelectedParcelable contract) {
        symbol = contract.getSymbol();
        final ContractDetails contractDetails = contract.getQuoteItem();
        String exc = contractDetails.getExchangeText();
        String issuerDescr = contractDetails.getIssuerDescription();
        // Builds the exchange label, e.g. exchange "XYZ" with issuer "ABC" gives "ABC XYZ"; if the
        // exchange already contains the issuer it stays as is, and an empty exchange falls back to
        // the issuer.
        if (!Logger.isEmpty((CharSequence) exc)) {
            if (!exc.contains(issuerDescr)) {
                exc = issuerDescr + " " + exc;
            }
        } else {
            exc = issuerDescr;
        }

        // A non-empty suffix is appended after a space, e.g. "ABC XYZ S".
        if (Logger.isNotEmpty((CharSequence) contractDetails.getSuffix())) {
            exc = MessageBuilder.concat((Object) exc, " ", (Object) contractDetails.getSuffix());
        }

        exchange = exc;
        // Clearing the rules lets loadRules fetch new ones for the new symbol.
        orderRules = null;
        loadRules();
    }

    public void showError(String message) {
        rulesHandler.show(message);
    }

    private void loadRules() {
        // Skips the request when no symbol is set or rules are already held.
        if (symbol != null && orderRules == null) {
            baseHandler.show();
            rulesLoaded = false;
            requestRules(symbol);
        }
    }

    /**
     * Loads the order rules for the given contract.
     */
    private void requestRules(final String requestSymbol) {
        // The previous request is unsubscribed first, so only the latest contract's reply is
        // expected.
        Control.getInstance().sendUnsubscribe(rulesRequest);
        rulesRequest = Control.getInstance().sendEncryptedJson(requestSymbol, 'B', null, new OrderRulesCallback() {
            @Override
            public void onRules(OrderRulesResponse rules) {
                rulesRequest = null;
                // A reply for a symbol that has since changed is dropped, leaving the close
                // handler up for the newer request.
                if (requestSymbol.equals(symbol)) {
                    baseActivity.dismissCloseHandler(baseHandler);
                    orderRules = rules;
                    onRulesLoaded();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                rulesRequest = null;
                Logger.error("Oreder rules request failed:" + errorMessage);
                // The reporter's action dismisses it and tells the host the rules changed, so the
                // host can react to the failure.
                rulesHandler.showWithAction(errorMessage, new Runnable() {
                    @Override
                    public void run() {
                        baseActivity.dismissErrorReporter(rulesHandler);
                        host.onRulesChanged();
                    }
                });
            }
        });
    }


    private void onRulesLoaded() {
        loadHandler.load();
    }

    private Activity getActivity() {
        return host.getActivity();
    }

    /**
     * Replaces the host used for refresh, onRulesChanged and getActivity.
     */
    public void setHost(AlertEditorHost host) {
        this.host = host;
    }
}
