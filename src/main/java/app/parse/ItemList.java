package app.parse;

/**
 * list of typed pairs
 */
public class ItemList extends TagList
{
	/**
	 * The cast assumes every element is a TypedPair; any other element throws ClassCastException.
	 */
	public TypedPair getItem(int index)
	{
		return (TypedPair) elementAt(index);
	}

	/**
	 * The index of the item named by the stored value (a scanner's category), or -1.
	 */
	public int indexOfValue(String value)
	{
		return indexOfTag(value);
	}
}
