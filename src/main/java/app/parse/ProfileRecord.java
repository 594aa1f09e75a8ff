/*
 * Keeps an account record up to date from FIX message buffers. refresh() and apply() each read a
 * fixed set of tags and change only the values whose tag is present, since a null read leaves the
 * current value unchanged. refresh() notifies the observer afterwards, but apply() never does. The
 * title is held here, so reset() clears it on top of the base reset.
 */
package app.parse;

import account2.AccountBase;
import contract.ContractId;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class ProfileRecord extends AccountBase{
	private String title;
	public String getTitle() {
		return title;
	}
	/**
	 * Only one observer is held, and passing null stops events from refresh().
	 */
	public void setObserver(RowListener observer) {
		m_observer=observer;
	}
	// Constructor
	public ProfileRecord(ContractId cd,String cd2) {
		super(cd,cd2);
	}
	// Update record
	@Override public void refresh(FixMessageBuffer b){

		String name=FixTags.NAME.getString(b);
		if(name!=null)
			setDisplayName(name);
		// The flags are widened to long before they are applied.
		Integer flags=FixTags.FLAGS.getInteger(b);
		if(flags!=null)
			applyFeatureFlags(flags.longValue());
		String text=FixTags.SUBTITLE.getString(b);
		if(text!=null)
			subtitle=text;
		text=FixTags.SUMMARY.getString(b);
		if(text!=null)
			summary=text;
		String category=FixTags.GROUP.getString(b);
		if(category!=null)
			updateGroup(category);
		String ttl=FixTags.TITLE.getString(b);
		if(ttl!=null)
			title=ttl;
		Long t=FixTags.TIME.getLong(b);
		if(t!=null)
			setUpdateTime(t);
		String cid=FixTags.CONTRACT_ID.getString(b);
		if(cid!=null)
			updateContractId(cid);

		// Send event
		if(m_observer!=null)
			m_observer.onRow(this);
	}
	// Reset state and clear the title
	@Override public void reset(boolean dateTime) {
		super.reset(dateTime);
		// The base reset runs first, then the locally held title is cleared.
		title=null;
	}
	private RowListener m_observer;
	private String subtitle;
	private String summary;

	/**
	 * Unlike refresh(), this also fills the contract's symbol, exchange, security type and
	 * description through ensureContract(), and it also updates category, interval and currency.
	 */
	public void apply(FixMessageBuffer b){
		String ttl=FixTags.TITLE.getString(b);
		if(ttl!=null)
			title=ttl;
		String con=FixTags.SYMBOL.getString(b);
		if(con!=null)
			ensureContract().setUnderlying(con);
		con=FixTags.EXCHANGE.getString(b);
		if(con!=null)
			ensureContract().setListingExchange(con);
		con=FixTags.SECURITY_TYPE.getString(b);
		if(con!=null)
			ensureContract().setSecTypeCode(con);
		String category=FixTags.CATEGORY_LABEL.getString(b);
		if(category!=null)
			updateCategory(category);
		String interval=FixTags.INTERVAL.getString(b);
		if(interval!=null)
			updateInterval(interval);
		String currency=FixTags.CURRENCY.getString(b);
		if(currency!=null)
			updateCurrency(currency);
		con=FixTags.DESCRIPTION.getString(b);
		// The description goes both to the contract and to the record's own description.
		if(con!=null){
			ensureContract().setDescription(con);
			updateDescription(con);
		}
		con=FixTags.NAME.getString(b);
		if(con!=null)
			setDisplayName(con);
		con=FixTags.CONTRACT_ID.getString(b);
		if(con!=null)
			updateContractId(con);
		con=FixTags.SUBTITLE.getString(b);
		if(con!=null)
			subtitle=con;
		con=FixTags.SUMMARY.getString(b);
		if(con!=null)
			summary=con;
		Long t=FixTags.TIME.getLong(b);
		if(t!=null)
			setUpdateTime(t);
	}
}
