package app.parse;

/**
 * row holding a name and a value, labelled by the name
 */
public class LabelRow extends Setting
{
	private String name2;
	private String value;

	public String getValue()
	{
		return value;
	}

	public String getName2()
	{
		return name2;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * The label is set from the name at construction; setValue leaves the label unchanged.
	 */
	public LabelRow(String name, String value)
	{
		super(true);
		name2 = name;
		this.value = value;
		refreshLabel();
	}

	/**
	 * Uses the name as the label.
	 */
	public void refreshLabel()
	{
		setName(name2);
	}
}
