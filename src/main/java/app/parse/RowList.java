/*
 * List of rows that can hold ViewRow, LabelRow and other objects side by side.
 */
package app.parse;

import utils.Logger;
import utils.ObjectList;
import utils.Predicate;

public class RowList extends ObjectList
{
	public RowList()
	{
	}

	public RowList(int capacity)
	{
		super(capacity);
	}

	/**
	 * Returns null instead of throwing when the element at the index is not a Setting.
	 */
	public Setting getRowAt(int index)
	{
		Object obj = elementAt(index);
		return (obj instanceof Setting) ? ((Setting) obj) : null;
	}

	/**
	 * ViewRows match on both label and key, while LabelRows match on their name alone and ignore
	 * the key. Any other element never matches.
	 */
	public int indexOfKey(final String label, final String key)
	{
		return indexWhere(new Predicate()
		{
			@Override
			public boolean test(Object o)
			{
				boolean found = false;

				if (o instanceof ViewRow)
				{
					ParsedGroup sane = ((ViewRow) o).getData();
					found = Logger.equals(label, sane.getLabel()) && Logger.equals(key, sane.getKey());
				}
				else if (o instanceof LabelRow)
				{
					LabelRow def = (LabelRow) o;
					found = Logger.equals(label, def.getName2());
				}
				return found;
			}
		});
	}
}
