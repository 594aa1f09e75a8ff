/*
 * Base listener for contract replies, with empty default bodies so a subclass overrides only the
 * callbacks it needs. ContractReplyHandler calls exactly one of these per reply message.
 */
package options;

public abstract class ContractListener {
	/**
	 * Receives the error text and code when a reply carries a false status; no position data is
	 * passed.
	 */
	public void onPosition(String text, int errorCode) {
	}	
	public void onContractDetails(String symbol,
			String tradingClass, String primaryExchange, String description1,
			String currency, String strike, String description2, String listingExchange) {
		
	}
	public void onContractsLoaded(String symbol,
			String tradingClass, String conid, String right,
			LegContractsReply legContracts) {		
	}
	public void onLegDetails(String symbol, String tradingClass, 
			String right, String conid, String multiplier, 
			String expiry, String symbol2, String pexchange2) {		
	}
	public void onLegSnapshot(String symbol, String primaryExchange, String conid, String strike,
			String expiry, String right) {		
	}
	 
}
