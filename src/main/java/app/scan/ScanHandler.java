/*
 * Turns a scan response into two entry lists and hands them to a ScanListener. The response
 * carries parallel groups of symbols, exchange codes and conids that are aligned by index. For
 * each symbol, a non-empty exchange code at the same index produces an exchange-based entry;
 * failing that, a non-empty conid produces a conid-based entry; otherwise the symbol is dropped.
 * Error messages are forwarded to the listener unchanged.
 */
package app.scan;

import utils.FixGroup;
import utils.Logger;
import utils.ObjectList;
import java.util.Hashtable;
import handlers.ResponseHandler;
import messages.FeaturesMessage;
import messages.MessageParser;
import messages.fix.FixTags;
import entries.EntryFactory;

public class ScanHandler extends ResponseHandler
{
	private final ScanListener listener;

	public ScanHandler(ScanListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Parses the response into entries and passes them to the listener.
	 *
	 * @param msg the response message containing field data
	 */
	@Override
	protected void handleResponse(FeaturesMessage msg)
	{
		Hashtable hash = MessageParser.parse(msg.getFields());
		FixGroup symbols = (FixGroup) hash.get(new Integer(FixTags.SYMBOLS.getKey()));
		FixGroup exchangeCodes = (FixGroup) hash.get(new Integer(FixTags.EXCHANGES.getKey()));
		FixGroup conids = (FixGroup) hash.get(new Integer(FixTags.CONIDS.getKey()));
		ObjectList list1 = new ObjectList();
		ObjectList list2 = new ObjectList();

		if (symbols != null)
		{
			for (int i = 0; i < symbols.size(); i++)
			{
				String currency = (String) symbols.get(i);

				if (i < symbols.size())
				{
					// A missing group, or one shorter than the symbols group, is tolerated: the
					// absent position counts as empty.
					String exchangeCode = (exchangeCodes != null && exchangeCodes.size() > i) ? (String) exchangeCodes.get(i) : null;
					if (Logger.isNotEmpty(exchangeCode))
					{
						list1.add(EntryFactory.createByExchange(currency, exchangeCode));
					}
					else
					{
						String conid = (conids != null && conids.size() > i) ? (String) conids.get(i) : null;
						if (Logger.isNotEmpty(conid))
						{
							list2.add(EntryFactory.createByConid(currency, conid));
						}
					}
				}
			}
		}

		// Called even when the symbols group is absent, in which case both lists are empty.
		listener.onResults(list1, list2);
	}

	/**
	 * Handles error message from server.
	 *
	 * @param msg the error text
	 */
	@Override
	protected void onError(String msg)
	{
		listener.onError(msg);
	}
}
