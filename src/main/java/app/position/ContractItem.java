/*
 * Message buffer that describes one contract or position. Its fields are read on demand through
 * FixTags accessors instead of being copied into Java fields. Items can form a tree: a child is
 * created with its parent and flagged as a child, and each item has an insertion-ordered map of
 * children keyed by integer. loadDetails looks up contract details through the shared Control
 * instance and uses a different lookup for children than for top-level items. Several getters
 * depend on Control state: read-only mode forces the display value, and the read-only state stops
 * the label from being resolved.
 */
package app.position;

import account2.Control;
import account2.ContractRecord;
import utils.Logger;
import utils.MessageBuilder;
import contract.ContractId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import messages.FixMessageBuffer;
import messages.fix.FixTag;
import messages.fix.FixTags;

public class ContractItem extends FixMessageBuffer
{
	/**
	 * Iteration follows insertion order because this is a LinkedHashMap; nothing in this class
	 * adds entries to it.
	 */
	private final Map<Integer, ContractItem> children = new LinkedHashMap<>();

	private ContractItem parent;
	/**
	 * Set by loadDetails or setDetails, and stays null until one of them succeeds.
	 */
	private ContractRecord details;
	/**
	 * True only for items built with the parent constructor; it decides which lookup loadDetails
	 * uses.
	 */
	private boolean child;
	/**
	 * Cached result of getResolvedLabel; once it is non-empty it is returned without being
	 * computed again.
	 */
	private String label;

	public Map<Integer, ContractItem> getChildren()
	{
		return children;
	}

	public boolean isChild()
	{
		return child;
	}

	public ContractItem getParent()
	{
		return parent;
	}

	public ContractRecord getDetails()
	{
		return details;
	}

	public void setParent(ContractItem parent) { this.parent = parent; }

	public void setDetails(ContractRecord details) { this.details = details; }

	public ContractItem()
	{
		super("");
	}

	/**
	 * Marks the item as a child even when theParent is null; loadDetails then finds no exchange
	 * code and leaves the details unchanged.
	 */
	public ContractItem(ContractItem theParent)
	{
		this();
		parent = theParent;
		child = true;
	}

	/**
	 * Without a symbol nothing is looked up. A child needs a non-empty parent symbol, which is
	 * passed as the exchange code to findContractByNames; otherwise its details keep their
	 * previous value. A top-level item looks up the contract by its symbol alone.
	 */
	public void loadDetails()
	{
		String conid = getSymbol();
		if (conid == null)
			return;

		if (child)
		{
			String exchangeCode = null;
			if (parent != null)
				exchangeCode = parent.getSymbol();
			if (Logger.isNotEmpty(exchangeCode))
				details = Control.getInstance().findContractByNames(conid, exchangeCode);
		}
		else
			details = Control.getInstance().findContractSimple(conid);
	}

	public boolean isSymbolEmpty() { return Logger.isEmpty(getSymbol()); }

	public boolean hasFlag16() { return Logger.equals(16, getFeatureCode()); }

	public String getSymbol() { return FixTags.SYMBOL.read(this); }

	/**
	 * Both conid accessors parse the same SYMBOL field, one into an int and the other into text.
	 */
	public int getConid() { return ContractId.parseConid(FixTags.SYMBOL.read(this)); }

	public String getConidText() { return ContractId.parseConidText(FixTags.SYMBOL.read(this)); }

	/**
	 * The item as the log names it: its symbol text and account.
	 */
	public String getDebugId() { return getSymbol() + "@" + getAccount(); }

	public String getCurrency() { return FixTags.CURRENCY.read(this); }

	public String getExchange() { return FixTags.EXCHANGE.read(this); }

	public String getLocalSymbol() { return FixTags.LOCAL_SYMBOL.read(this); }

	public String getPrimaryExchange() { return FixTags.PRIMARY_EXCHANGE.read(this); }

	public String getTradingClass() { return FixTags.TRADING_CLASS.read(this); }

	public String getMultiplier() { return FixTags.MULTIPLIER.read(this); }

	public String getExpiry() { return FixTags.EXPIRY.read(this); }

	public String getStrikeText() { return FixTags.STRIKE_TEXT.read(this); }

	public String getLastPrice() { return FixTags.LAST_PRICE.read(this); }

	public String getBidPrice() { return FixTags.BID_PRICE.read(this); }

	public int getPositionCount() { return FixTags.POSITION_COUNT.read(this); }

	public String getAskPrice() { return FixTags.ASK_PRICE.read(this); }

	public String getOpenInterest() { return FixTags.OPEN_INTEREST.read(this); }

	public String getVolume() { return FixTags.VOLUME.read(this); }

	public String getAvgCost() { return FixTags.AVG_COST.read(this); }

	public String getMarketValue() { return FixTags.MARKET_VALUE.read(this); }

	public String getUnrealizedPnl() { return FixTags.UNREALIZED_PNL.read(this); }

	public String getBidSizeText() { return FixTags.BID_SIZE_TEXT.read(this); }

	public String getAskSizeText() { return FixTags.ASK_SIZE_TEXT.read(this); }

	public String getHighText() { return FixTags.HIGH_TEXT.read(this); }

	public String getLowText() { return FixTags.LOW_TEXT.read(this); }

	public String getCloseText() { return FixTags.CLOSE_TEXT.read(this); }

	public String getOpenText() { return FixTags.OPEN_TEXT.read(this); }

	public String getBidSize() { return FixTags.BID_SIZE.read(this); }

	public String getAskSize() { return FixTags.ASK_SIZE.read(this); }

	public String getLastSize() { return FixTags.LAST_SIZE.read(this); }

	public String getVolumeText() { return FixTags.VOLUME_TEXT.read(this); }

	public String getTimestamp() { return FixTags.TIMESTAMP.read(this); }

	public String getStatusText() { return FixTags.STATUS_TEXT.read(this); }

	public String getSide() { return FixTags.SIDE.read(this); }

	public String getFrequency() { return FixTags.FREQUENCY.read(this); }

	public String getTotalCost() { return FixTags.TOTAL_COST.read(this); }

	public String getRealizedPnl() { return FixTags.REALIZED_PNL.read(this); }

	/**
	 * Formats the exchange field with the DEFAULT name format, using a formatter built from the
	 * client settings and this item's format key.
	 */
	public String getFormattedName()
	{
		return getNameFormatter().format(getExchange(), names.NameFormats.DEFAULT);
	}

	/**
	 * A new formatter is built on each call, so the current client settings are read every time.
	 */
	public formatting.NameFormatter getNameFormatter()
	{
		return new formatting.NameFormatter(Control.getInstance().getClientSettings(), getFormatKey());
	}

	public String getFormatKey()
	{
		return FixTags.FORMAT_KEY.read(this);
	}

	/**
	 * Only the lowest bit of the flags field counts, and an absent field gives false; for example,
	 * flags 5 (binary 101) gives true and 4 (binary 100) gives false.
	 */
	public boolean isFlagSet()
	{
		Long flags = FixTags.FLAGS.read(this);
		return flags != null && (flags & 1L) != 0;
	}

	public String getAccount() { return FixTags.ACCOUNT.read(this); }

	public String getAccountCode() { return FixTags.ACCOUNT_CODE.read(this); }

	public String getLocation() { return FixTags.LOCATION.read(this); }

	public String getLastTradeTime() { return FixTags.LAST_TRADE_TIME.read(this); }

	public String getCurrencyCode() { return FixTags.CURRENCY_CODE.read(this); }

	public String getIssuer() { return FixTags.ISSUER.read(this); }

	public String getCusip() { return FixTags.CUSIP.read(this); }

	public String getIsin() { return FixTags.ISIN.read(this); }

	public String getBaseCurrency() { return FixTags.BASE_CURRENCY.read(this); }

	public String getSettlement() { return FixTags.SETTLEMENT.read(this); }

	/**
	 * A missing rank reads as 0, so callers get a plain int without having to check for null.
	 */
	public int getRank()
	{
		Integer rank = FixTags.RANK.readInteger(this);
		return rank == null ? 0 : rank;
	}

	public String getPrimaryKey() { return FixTags.PRIMARY_KEY.read(this); }

	public String getDisplayName() { return FixTags.DISPLAY_NAME.read(this); }

	public String getUnderlying() { return FixTags.UNDERLYING.read(this); }

	public String getIdentifier() { return FixTags.IDENTIFIER.read(this); }

	public String getSourceId() { return FixTags.SOURCE_ID.read(this); }

	/**
	 * In read-only mode the stored field is ignored and the text "true" is returned in its place.
	 */
	public String getDisplayValue()
	{
		if (Control.getInstance().isReadOnlyMode())
			return "true";
		return FixTags.DISPLAY_VALUE.read(this);
	}

	public Double getPriceValue() { return FixTags.PRICE_VALUE.read(this); }

	public String getQuoteText() { return FixTags.QUOTE_TEXT.read(this); }

	public String getNotes() { return FixTags.NOTES.read(this); }

	/**
	 * Computed lazily: while the cached label is empty and the read-only state is off, the
	 * exchange and local symbol are combined and the result is cached. While the read-only state
	 * is on, an empty label is returned as it is.
	 */
	public String getResolvedLabel()
	{
		if (Logger.isEmpty(label) && ! Control.getInstance().getReadOnlyState().isEnabled())
			label = MessageBuilder.combine(getExchange(), FixTags.LOCAL_SYMBOL.read(this));

		return label;
	}

	public Integer getFeatureCode() { return FixTags.FEATURE_CODE.readInteger(this); }

	/**
	 * Copies every tag of the other item into this one, replacing tags whose definition already
	 * exists here and adding the rest. Tags found only on this item are kept, and the children map
	 * is not changed.
	 */
	public void mergeChildren(ContractItem item)
	{
		Vector<FixTag> list = item.getTags();
		int count = list.size();

		for (int i = 0; i < count; i++)
		{
			FixTag nextTag = list.elementAt(i);
			FixTag currTag = getTag(nextTag.getDefinition());
			if (currTag == null)
				addTag(nextTag);
			else
				replaceTag(nextTag);
		}
	}
}
