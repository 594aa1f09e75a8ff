/*
 * Wraps one ContractItem together with the contract id and security type derived from it when it
 * is set. setItem must run before getDisplayCode or getDisplayText, because both read the item.
 * resolveName picks a display name from the item's strike text, resolved label, local symbol or
 * contract details, and falls back to the raw symbol.
 */
package app.position;

import account2.Control;
import account2.ContractRecord;
import utils.Logger;
import contract.ContractDetails;
import contract.ContractId;
import contract.SecType;

/**
 * position entry with its contract id and security type
 */
public class PositionData
{
	private ContractId conid;
	private ContractItem item;
	/**
	 * Stays NO_TYPE until setItem runs.
	 */
	private SecType secType = SecType.NO_TYPE;

	public ContractId getConid()
	{
		return conid;
	}

	public ContractItem getItem()
	{
		return item;
	}

	public SecType getSecType()
	{
		return secType;
	}

	/** A combination position: its contract has legs. */
	public boolean hasLegs()
	{
		return item != null && !item.getChildren().isEmpty();
	}

	@Override
	public String toString()
	{
		return "PositionData[conidEx=" + conid + "; secType=" + secType + "; position=" + item + "]";
	}

	public void setItem(ContractItem contractItem)
	{
		this.item = contractItem;
		// The security type is derived from the exchange field, and the contract id is null when
		// the symbol is empty.
		secType = SecType.fromCode(item.getExchange());
		this.conid = (this.item.isSymbolEmpty()) ? null : new ContractId(this.item.getSymbol());
	}

	public String getDisplayCode()
	{
		// Bills show no currency code.
		if (SecType.BILL == secType)
			return null;
		return item.getCurrency();
	}

	public String getDisplayText()
	{
		return resolveName(item, secType);
	}

	public static String resolveName(ContractItem item, SecType secType)
	{
		String result = null;

		// A child uses its strike text when there is one, and otherwise the description from its
		// contract details, if those are loaded.
		if (item.isChild())
		{
			String strike = item.getStrikeText();
			if (Logger.isEmpty(strike))
			{
				ContractRecord contractRecord = item.getDetails();
				ContractDetails theDetails = contractRecord != null ? contractRecord.getContractDetails() : null;
				if (theDetails != null)
					result = theDetails.getDescription();
			}
			else
				result = strike;
		}
		else
		{
			boolean isReadOnly = Control.getInstance().getReadOnlyState().isEnabled();
			// Because && binds tighter than ||, this reads as: a future outside read-only state,
			// or forex, or any item without strike text.
			if ((SecType.FUTURE == secType) && ! isReadOnly || SecType.FOREX == secType || Logger.isEmpty(item.getStrikeText()))
			{
				result = item.getResolvedLabel();
				if (! Logger.isNotEmpty(result))
					result = item.getLocalSymbol();
			}
			else
			{
				String baseName = item.getLocalSymbol();
				String spgLine = item.getStrikeText();
				// In read-only state the strike text wins over the local symbol; otherwise the
				// local symbol wins and the strike text is only the fallback.
				if (isReadOnly)
				{
					result = Logger.isEmpty(spgLine) ? baseName : spgLine;
				}
				else
					result = Logger.isEmpty(baseName) ? spgLine : baseName;
			}
		}

		// Any empty outcome from the branches above falls back to the raw symbol.
		return Logger.isEmpty(result) ? item.getSymbol() : result;
	}
}
