/*
 * Ordered list of ParsedGroup entries that can be searched by label and key together.
 */
package app.parse;

import utils.Logger;
import utils.ObjectList;
import utils.Predicate;

/**
 * ordered list of parsed groups
 */
public class OrderList extends ObjectList
{
	public ParsedGroup getOrder(int index)
	{
		return (ParsedGroup) elementAt(index);
	}

	/**
	 * A group matches only when both its label and its key equal the arguments under
	 * Logger.equals; a matching label alone is not enough.
	 */
	public int indexOfOrder(final String label, final String key)
	{
		return indexWhere(new Predicate()
		{
			@Override
			public boolean test(Object o)
			{
				ParsedGroup sane = (ParsedGroup) o;
				return Logger.equals(label, sane.getLabel()) && Logger.equals(key, sane.getKey());
			}
		});
	}
}
