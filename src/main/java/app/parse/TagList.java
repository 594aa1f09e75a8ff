package app.parse;

import utils.Logger;
import utils.ObjectList;
import utils.Predicate;

/**
 * List of NameValue entries searched by name.
 */
public class TagList extends ObjectList
{
	public TagList()
	{
		// Default capacity of 4 entries.
		this(4);
	}

	public TagList(int capacity)
	{
		super(capacity);
	}

	public NameValue getTag(int index)
	{
		return (NameValue) elementAt(index);
	}

	/**
	 * Returns null instead of throwing when no tag has the name.
	 */
	public NameValue findTag(final String name)
	{
		int index = indexOfTag(name);
		return (index == - 1) ? null : getTag(index);
	}

	/**
	 * @param name the name of the field to search
	 * @return the index of the field or -1 if not found
	 */
	public int indexOfTag(final String name)
	{
		// Linear search, so with duplicate names the first one wins.
		return indexWhere(new Predicate()
		{
			@Override
			public boolean test(Object o)
			{
				return Logger.equals(((NameValue) o).getName(), name);
			}
		});
	}

}
