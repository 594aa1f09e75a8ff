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
}
