/*
 * Listens to the contract records of a fixed set of symbols through one shared StatefulListener
 * and passes symbol, net liquidation, unrealized P&L and currency to a Listener. subscribe
 * attaches it and then refreshes market data once. refresh pushes the current values on demand.
 * unsubscribe detaches it and sends a last update with empty P&L and null currency.
 */
package account;

import columns.ColumnIds;
import columns.ColumnSet;
import account2.ContractRecord;
import account2.Control;
import account2.StatefulListener;
import utils.KeyBuilder;

/**
 * Subscribes to the contract records of a set of symbols and reports their updates to a listener.
 */
public class AccountSubscription {

    public static final String ACCOUNT_KEY_10 = KeyBuilder.build(-10, "ACCOUNT");
    public static final String ACCOUNT_KEY_20 = KeyBuilder.build(-20, "ACCOUNT");
    public static final String ACCOUNT_KEY_11 = KeyBuilder.build(-11, "ACCOUNT");
    public static final String ACCOUNT_KEY_12 = KeyBuilder.build(-12, "ACCOUNT");
    public static final String ACCOUNT_KEY_13 = KeyBuilder.build(-13, "ACCOUNT");
    public static final String ACCOUNT_KEY_25 = KeyBuilder.build(-25, "ACCOUNT");
    public static final String ACCOUNT_KEY_14 = KeyBuilder.build(-14, "ACCOUNT");
    public static final String ACCOUNT_KEY_24 = KeyBuilder.build(-24, "ACCOUNT");
    public static final String ACCOUNT_KEY_21 = KeyBuilder.build(-21, "ACCOUNT");
    public static final String ACCOUNT_KEY_22 = KeyBuilder.build(-22, "ACCOUNT");
    public static final String ACCOUNT_KEY_23 = KeyBuilder.build(-23, "ACCOUNT");
    public static final String ACCOUNT_KEY_26 = KeyBuilder.build(-26, "ACCOUNT");
    public static final String ACCOUNT_KEY_27 = KeyBuilder.build(-27, "ACCOUNT");
    public static final String ACCOUNT_KEY_30 = KeyBuilder.build(-30, "ACCOUNT");
    public static final String ACCOUNT_KEY_31 = KeyBuilder.build(-31, "ACCOUNT");
    
    /**
     * Listener to updates of the subscribed contract records
     */
    public interface Listener {
        void onUpdate(String symbol, String netLiquidation, String unrealizedPnL, String currency);
    }

    private final Listener listener;
    private final String[] symbols;
    
    public AccountSubscription(String[] symbols, Listener listener) {
        this.symbols = symbols;
        this.listener = listener;
    }
    
    /**
     * Adds the contract listener to the record of each symbol
     */
    public void subscribe() {
    	
    	Control control = Control.getInstance();
        for (int i = 0; i < symbols.length; ++i) {
        	// unsubscribe looks each record up again by symbol and removes this same listener
        	// instance, so the symbols array must hold the same values between the two calls.
        	control.findContractSimple(symbols[i]).addInternal(contractListener, true);
        }
        
        control.refreshMarketData();
    }
    
    /**
     * Removes the contract listener from the records and clears the reported values
     */
    public void unsubscribe() {
    	Control control = Control.getInstance();
    	for (int i = 0; i < symbols.length; ++i) {
    		ContractRecord record = control.findContractSimple(symbols[i]);
    		record.removeInternal(contractListener, true);
    		// Net liquidation is still reported, but P&L is sent empty and currency null.
    		listener.onUpdate(record.getSymbol(), record.getNetLiquidation(), "", null);
    	}
    	
    	control.refreshMarketData();
    }

    /**
     * Reports the current values of every record to the listener.
     */
    public void refresh() {
        Control control = Control.getInstance();
        for (int i = 0; i < symbols.length; ++i) {
            ContractRecord contractRecord = control.findContractSimple(symbols[i]);
            // Calls the listener directly, so values are delivered even without subscribe.
            contractListener.onEvent(contractRecord);
        }
    }

    /**
     * Reads the outer listener at each event and skips the callback when it is null.
     */
    private final StatefulListener contractListener = new StatefulListener() {

    	// getSessionState hands these two columns to each record the listener is attached to.
    	private final ColumnSet columns = new ColumnSet(ColumnIds.SYMBOL, ColumnIds.UNREALIZED_PNL);
        @Override
        public void onEvent(ContractRecord r) {
            Listener l = listener;
            if (l != null) {
                   l.onUpdate(r.getSymbol(), r.getNetLiquidation(), r.getUnrealizedPnl(), r.getCurrency());

            }
        }

		@Override
		public ColumnSet getSessionState() {

			return columns; 
		}
    };

}
