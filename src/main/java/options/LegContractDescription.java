/*
 * Adds leg fields to the shared contract description: strike, leg conidex, company name and leg
 * multiplier. It also holds a market data snapshot. All of these are read from one FIX field group
 * when the object is constructed.
 */
package options;

import contract.SecType;

import messages.FixFields;
import messages.fix.FixTags;

public class LegContractDescription extends contract.ContractDescription {
	
	private final String strike;
	private final String legConidex;
	private final String companyName;
	private final String legMultiplier;
	private final LegSnapshotData snapshot;
	public String getLegConidex() { return legConidex; }
	public String getStrike() { return strike; }
	public LegSnapshotData getSnapshot() { return snapshot; }
	public String getLegMultiplier() { return legMultiplier; }

	public LegContractDescription(FixFields flds) {
		super(flds );
		strike = FixTags.STRIKE.get( flds);
		legConidex = FixTags.LEG_CONIDEX.get( flds);
		companyName = FixTags.COMPANY_NAME.get( flds);
		legMultiplier = FixTags.LEG_MULTIPLIER.get( flds);
		// The snapshot reads the same field group, so quote values are taken from beside the leg
		// fields in each group.
		snapshot = new LegSnapshotData( flds );
	}

	@Override
	public String toString() {
		// Each part is printed only when it is set. Conid counts as set only when it is positive,
		// and secType only when SecType supports it. For example, with only strike 105 set, the
		// result is "LegContractDescription[, strike=105]".
		return "LegContractDescription[" + 
				(legConidex != null ? 
						"legConidex=" + legConidex : "") +  
				(companyName != null ? 
						", companyName=" + companyName : "") +  
				(strike != null ? 
						", strike=" + strike : "") +  
				(legMultiplier != null ? 
						", legMultiplier=" + legMultiplier : "") +  
				(getConid() > 0 ? 
						", conid=" + getConid() : "") +  
				(getDescription() != null ? 
						", description1=" + getDescription() : "") +
				(getDescription2() != null ? 
						", description2=" + getDescription2() : "") +
				(getListingExchange() != null ? 
						", listingExchange=" + getListingExchange() : "") +  
				(getMarketDataAvailability() != null ? 
					", marketDataAvailability=" + getMarketDataAvailability() : "") +
				(getSecType() != null && SecType.isSupportedType( getSecType() ) ? 
						", secType=" + getSecType().toString() : "") +
				(getSymbol() != null ? 
						", symbol=" + getSymbol() : "") +
			"]";
	}
	
}
