/*
 * Immutable holder of per-leg quote and greek values, read once from a FIX field group. All values
 * are kept as text except implied volatility, which is typed Double.
 */
package options;

import messages.FixFields;
import messages.fix.FixTags;

public class LegSnapshotData {
	
	  private final String last;
	  private final String change;
	  private final String bid;
	  private final String ask;
	  private final String delta;
	  private final String gamma;
	  private final String theta;
	  private final String vega;
	  private final String bidSize;
	  private final String askSize;
	  private final String mktDataAvailability;
	  private final Double impliedVolatility;
	  private final String timeValue;
		public String getLast() { return last; }
		public String getChange() { return change; }
		public String getBid() { return bid; }
		public String getAsk() { return ask; }
		public String getDelta() { return delta; }
		public String getGamma() { return gamma; }
		public String getTheta() { return theta; }
		public String getVega() { return vega; }
		public String getAskSize() { return askSize; }
		public String getBidSize() { return bidSize; }
		public String getMktDataAvailability() { return mktDataAvailability; }
		public Double getImpliedVolatility() { return impliedVolatility; }
		public String getTimeValue() { return timeValue; }
	 
	/**
	 * Reads every value at construction. Nothing is parsed or checked here, so getters return
	 * exactly what the tags yielded.
	 */
	public LegSnapshotData(FixFields flds) {
		last = FixTags.LAST.get(flds);
		change = FixTags.CHANGE.get(flds);
		bid = FixTags.BID.get(flds);
		ask = FixTags.ASK.get(flds);
		delta = FixTags.DELTA.get(flds);
		gamma = FixTags.GAMMA.get(flds);
		theta = FixTags.THETA.get(flds);
		vega = FixTags.VEGA.get(flds);
		bidSize = FixTags.BID_SIZE.get(flds);
		askSize =FixTags.ASK_SIZE.get(flds);
		mktDataAvailability = FixTags.MKT_DATA_AVAILABILITY.get(flds);
		// The only value that is not a string; the IMPLIED_VOLATILITY tag yields a Double.
		impliedVolatility = FixTags.IMPLIED_VOLATILITY.get(flds);
		timeValue = FixTags.TIME_VALUE.get(flds);
		
	}
 
	@Override
	public  String toString() {
		// Leaves out gamma, theta, vega and implied volatility. The availability label follows
		// bidSize with no comma, for example "bidSize=5m_mktDataAvailability=...".
		return "LegSnapshotData[last=" + last + ", change=" + change + 
				", bid=" + bid  + ", ask=" + ask + 
				", delta=" + delta 
				+ " askSize=" + askSize 
				+ ", bidSize=" + bidSize + "m_mktDataAvailability=" + mktDataAvailability  
				+ ", timeValue=" + timeValue  + "]";
	}

}
