/*
 * Holds a list of ProfileRecord rows together with a title and subtitle. load replaces every row
 * from a version buffer, creating one record for each account group it parses. refresh later
 * updates the existing rows in place from a refresh source, matching them by account name, and
 * passes each updated row's symbol to the session listener. refresh never adds rows, so its
 * updates only land on rows that an earlier load created.
 */
package app.parse;

import account2.Control;
import account2.SymbolSink;
import utils.Logger;
import utils.ObjectList;
import contract.ContractId;
import messages.FixMessageBuffer;
import messages.MessageParser;
import messages.fix.FixTags;
import sources.RefreshSource;

public class RowCollection
{
	private final ObjectList rows;

	private String title;
	private String subtitle;

	public RowCollection()
	{
		rows = new ObjectList();
	}

	public ObjectList getRows()
	{
		return rows;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void refresh(RefreshSource src)
	{
		ObjectList list = MessageParser.parse(FixTags.ACCOUNT.getKey(), src);
		int recordCount = list.size();
		SymbolSink symbolSink = Control.getInstance().getSessionListener();

		for (int i = 0; i < recordCount; i++)
		{
			FixMessageBuffer record = (FixMessageBuffer) list.get(i);
			String keyName = FixTags.ACCOUNT.read(record);
			// Records without an account name cannot be matched to a row, so they are skipped.
			if (Logger.isNotEmpty(keyName))
			{
				ProfileRecord row = findRow(keyName);
				// Accounts that load did not create are ignored here rather than added.
				if (row != null)
				{
					row.update(record);

					// The session listener may be absent; the row update still applies, only the
					// notification is skipped.
					if (symbolSink != null)
						symbolSink.onSymbol(row.getSymbol());
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first row whose key equals the name, or null when there is
	 * none.
	 */
	private ProfileRecord findRow(String name)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			ProfileRecord pr = (ProfileRecord) rows.get(i);
			if (Logger.equals(pr.getKey(), name))
				return pr;
		}
		return null;
	}

	public void load(VersionRecord buffer)
	{
		// The list is cleared before parsing, so reloading does not keep rows from an earlier
		// buffer.
		rows.removeAllElements();
		title = FixTags.TITLE.read(buffer);
		subtitle = FixTags.SUBTITLE.read(buffer);

		ObjectList list = MessageParser.parse(FixTags.ACCOUNT.getKey(), buffer);
		for (int i = 0; i < list.size(); i++)
		{
			FixMessageBuffer entry = (FixMessageBuffer) list.elementAt(i);
			ProfileRecord record = new ProfileRecord(new ContractId(FixTags.SYMBOL.read(entry)), FixTags.ACCOUNT.read(entry));
			record.apply(entry);
			rows.add(record);
		}
	}
}
