/*
 * Pairs a name fixed at construction with a value that can change. toString returns the value
 * itself, so it is null when no value was set.
 */
package app.parse;

public class NameValue
{
	private final String name;
	private String value;

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String val)
	{
		this.value = val;
	}

	public NameValue(String name)
	{
		this(name, null);
	}

	public NameValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
