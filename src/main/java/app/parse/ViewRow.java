/*
 * Grid row that pairs a parsed group with its task record and builds its label when constructed.
 */
package app.parse;

import utils.Logger;

public class ViewRow extends Setting
{
	private final ParsedGroup data;
	private final TaskRecord info;

	public ParsedGroup getData()
	{
		return data;
	}

	public TaskRecord getInfo()
	{
		return info;
	}

	public ViewRow(ParsedGroup rowData, TaskRecord taskRecord)
	{
		super(false);
		this.data = rowData;
		this.info = taskRecord;
		rebuildLabel();
	}

	/**
	 * The label is the group's label, or its value when the label is empty, then " - " and the
	 * record's value; for example, label "Top" with record value "Volume" gives "Top - Volume".
	 */
	public void rebuildLabel()
	{
		setName((Logger.isNotEmpty(data.getLabel()) ? data.getLabel() : data.getValue()) + " - " + info.getValue());
	}
}
