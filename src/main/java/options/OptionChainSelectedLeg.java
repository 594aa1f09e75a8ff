/*
 * Wraps one chosen chain leg with its right, expiry and quantity, and derives a signed price used
 * to price a combo. Side is stored on the shared OptionChainLegData, not here, so a change through
 * either object shows in both.
 */
package options;

import util.Log2;
import utils.NumberParser;

import account2.LegSide;

import contract.OptionRight;

import text.MessageLookup;

public final class OptionChainSelectedLeg {
	final private OptionChainLegData legData;
	public OptionChainLegData getLegData() { return legData; }
	private final OptionRight right;
	public OptionRight getRight() { return right; }
	/**
	 * Rows with no strike show the underlying label instead of the right's value.
	 */
	public String getRightName() { 
		return legData.hasNoStrike() 
				? MessageLookup.get( MessageLookup.UNDERLYING )
						: getRight().getValue(); 
	}
 
	private final String expiry;
	public String getExpiry() { return expiry; }
	public String getExpiryOrEmpty() { 
		return legData.hasNoStrike() ? "" : getExpiry(); 
	}
	
	private int quantity;
	public int getQuantity() {	return quantity;}
  
	public char getSideCode() {
		return getSide().getCode();
	}
	public boolean isLong() {
		return getSide().isLong();
	}
 
	/**
	 * Quote text may carry a prefix that ends in 'C'; only the text after the first 'C' is parsed.
	 */
	private static char priceSeparator = 'C';
	
	/**
	 * A row with no strike starts at quantity 100; an option row starts at 1.
	 */
	public int getMultiplier() {
		return legData.hasNoStrike() ? 100 :1;  
	}
	
	/**
	 * Never returns null: missing leg data or a missing side falls back to UNSELECTED.
	 */
	private LegSide getSide() {
		LegSide result = null;
		if( legData != null) {
			result = legData.getSelectedSide();
		} 
		if( result == null) result = LegSide.UNSELECTED; 
		return result;  
	}
	
	
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	} 
	public void setSide( char side ) { 
		legData.setSelectedSide(LegSide.fromCode( side) ); 
	} 

	
	public OptionChainSelectedLeg(OptionChainLegData legData, OptionRight right, String expiry) {
		this.legData = legData;  
		this.right = right; 
		this.expiry = expiry;
		// Quantity defaults from the multiplier, so the underlying row starts at 100.
		this.quantity = getMultiplier();
		// Overwrites any side already stored on the shared leg data.
		this.legData.setSelectedSide( LegSide.DEFAULT );
	}
 
	@Override
	public String toString() {
		return "OptionChainSelectedLeg[expiry=" + expiry + ", quantity=" + quantity
				+ ", right=" + right + ", legData=" + legData + "]";
	}

	// create a synthetic price for the combo: 
	public double getTotalPrice() {
		// Long legs are priced at the ask. Any other side, including UNSELECTED, is priced at the
		// bid. The model price is used when that quote is empty.
		double bidAsk = 0;
		double last = 0; 
		boolean bidAskOk = false;
		boolean lastOk = false;
		boolean isBuy =   isLong();
		String txt = isBuy // long: use ask
				? legData.getAskPrice() 
						: legData.getBidPrice(); // short: use bid
		if( Log2.isEmpty( txt) ) {
			txt = legData.getModelPrice();
		}
		if( ! Log2.isEmpty( txt) ) {
			String priceText = txt;
			int pos = txt.indexOf( priceSeparator );
			if( pos >= 0) {
				priceText = txt.substring( pos + 1 );  // price follows the separator
			} 
			try {
				bidAsk = NumberParser.parse( priceText)  ;
				bidAskOk = true;
				if( ! isBuy) {
					// Legs that are not long contribute a negative price.
					bidAsk = -bidAsk;
				}
			} catch( NumberFormatException e) {
				Log2.error( "Unknown price format:" + txt, e); 
			}
		}
		txt = legData.getLastPrice();
		if( ! Log2.isEmpty( txt) ) { 
			try {
				last =  NumberParser.parse( txt )  ;
				lastOk = true;
			} catch( NumberFormatException e) {
				Log2.error( "Unknown price format:" + txt, e); 
			}
		}

		// Returns bidAsk × quantity × last; for example, ask 2.5, quantity 1 and last 3 give 7.5.
		// If either price is missing or fails to parse, it returns Double.MAX_VALUE as the
		// unknown-price marker.
		return bidAskOk && lastOk  
				? bidAsk * quantity * last  : Double.MAX_VALUE;  
	}
	
}
