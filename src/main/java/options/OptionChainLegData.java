/*
 * Mutable per-row state of one option chain leg. It holds quote and greek text values filled in
 * from outside, plus the side the user selected. Only strike is fixed at construction. A null
 * strike marks a row that OptionChainSelectedLeg treats as the underlying rather than an option.
 * OptionChainSelection and OptionChainSelectedLeg write selectedSide as legs are toggled, so
 * selection state lives on this shared object.
 */
package options;

import account2.LegSide;

public final class OptionChainLegData {
	/**
	 * conId of this leg 
	 */
	private String legConidex;	

	private String lastPrice;
	private String modelPrice;
	 
	private String bidPrice;
	private String askPrice;
	private String bidSize;
	private String askSize;
	private String midPrice;
	private String openInterest;
	
	private String volume;

	private String delta;
	private String gamma;
	
	/**
	 * Null means the row is in no selection; OptionChainSelectedLeg reads null as UNSELECTED.
	 */
	private LegSide selectedSide;
	private String impliedVol;
	/**
	 * Typed Double, while the other greeks are kept as strings.
	 */
	private Double theta;
	private String underlyingPrice;
	/**
	 * Final, and may be null; see hasNoStrike.
	 */
	private final String strike;
	public String getStrike() { return strike; }

	public String getLegConidex() { return legConidex; }
	 
	public String getLastPrice() {	return lastPrice; }
	public String getModelPrice() { return modelPrice; }

	public String getDelta() { return delta; }
	public String getGamma() { return gamma; }
	public String getVolume() { return volume; }

	public String getBidPrice() { 	return bidPrice; }
	public String getAskPrice() { return askPrice; }
	public String getBidSize() { return bidSize; }
	public String getAskSize() { return askSize; }
	public String getMidPrice() { return midPrice; }
	
	public String getOpenInterest() { return openInterest; }
	public LegSide getSelectedSide() { 
		return selectedSide;
	}

	public String getImpliedVol() { return impliedVol; }
	public Double getTheta() { return theta; }
	public String getUnderlyingPrice() {return underlyingPrice; }

	public void setLegConidex(String legConidex) { this.legConidex = legConidex; }
	
	public void setLastPrice(String lastPrice) { this.lastPrice = lastPrice; }
	public void setModelPrice(String modelPrice) { this.modelPrice = modelPrice; }
	public void setBidPrice(String bidPrice) { this.bidPrice = bidPrice; }
	public void setAskPrice(String askPrice) { this.askPrice = askPrice; }
	
	public void setBidSize(String bidSize) { this.bidSize = bidSize;  	 }
	public void setAskSize(String askSize) { this.askSize = askSize; }
	public void setMidPrice(String midPrice) {	this.midPrice = midPrice; }
	public void setOpenInterest(String openInterest) { this.openInterest = openInterest; }
	
	public void setDelta(String delta) { this.delta = delta; }
	public void setGamma(String gamma) { this.gamma = gamma; }
	public void setVolume(String volume) { this.volume = volume; }
		
	public void setSelectedSide(LegSide selectedSide) {
		this.selectedSide = selectedSide;
	}
	public void setImpliedVol(String impliedVol) { this.impliedVol = impliedVol; }
	public void setTheta(Double theta) { this.theta = theta; }
	public void setUnderlyingPrice(String underlyingPrice) { this.underlyingPrice = underlyingPrice; }
 
	/**
	 * Constructor without a strike, for the row that stands for the underlying.
	 */
	public OptionChainLegData() {
 		this( null );
	}  
	  
	
	public OptionChainLegData( String strike) {
 		this.strike = strike;
	}  
	
	/**
	 * True for rows built without a strike. OptionChainSelectedLeg then uses quantity 100, an
	 * empty expiry and the underlying label.
	 */
	public boolean hasNoStrike() {
		return strike == null;
	}
     
	@Override 
	public String toString() {
		// Prints identity and selection only, with no prices or greeks.
		return "OptionChainLegData[" + 
		"strike=" + strike + 
		", legConidex=" + legConidex 
		+ ", selectedSide=" + selectedSide 
				+ "]";
	}

	
}
