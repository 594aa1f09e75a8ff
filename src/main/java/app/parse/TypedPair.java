package app.parse;

/**
 * data object to hold pair attributes
 */
public class TypedPair extends NameValue
{
	/**
	 * MIXED until setType is called.
	 */
	private DataMode type = DataMode.MIXED;

	public TypedPair(String name)
	{
		super(name);
	}

	public DataMode getType()
	{
		return type;
	}

	public void setType(DataMode type)
	{
		this.type = type;
	}
}
