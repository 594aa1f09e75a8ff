package app.parse;

import utils.Logger;
import com.connection.util.FieldReader;

public class OptionList extends TypedPair
{
	private TagList entries;
	private int defaultIndex;

	public TagList getEntries()
	{
		return entries;
	}

	public int getDefaultIndex()
	{
		return defaultIndex;
	}

	public OptionList(String name)
	{
		super(name);
	}

	/**
	 * The filter's key: its name (the scanner keeps its value under it).
	 */
	public String getKey()
	{
		return getName();
	}

	/**
	 * Splits pipe-separated items of the form name;value;default into name/value pairs.
	 * An item whose default part is "true" becomes the default index.
	 *
	 * @param items the text to parse
	 */
	public void parse(String items)
	{
		entries = new TagList();
		FieldReader reader = new FieldReader(items, "|");
		int index = 0;

		while (reader.hasMore())
		{
			String tag = reader.next();
			String another;

			int equalsIndex = tag.indexOf(';');
			// An item without ';' is used as both name and value.
			if (equalsIndex == -1)
				another = tag;
			else
			{
				another = tag.substring(0, equalsIndex);
				int param1 = tag.indexOf(';', equalsIndex + 1);
				if (param1 != -1)
				{
					String defaultSetting = tag.substring(param1 + 1);
					tag = tag.substring(equalsIndex + 1, param1);
					if (defaultSetting.equalsIgnoreCase("true"))
						defaultIndex = index;
				}
				else
					tag = tag.substring(equalsIndex + 1);
			}
			// An empty name part falls back to the value.
			another = Logger.isEmpty(another) ? tag : another;
			NameValue nameValue = new NameValue(another, tag);
			entries.add(nameValue);
			index++;
		}
	}
}
