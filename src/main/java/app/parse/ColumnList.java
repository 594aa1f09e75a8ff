/*
 * Holds column records and reads each element back by casting it to TaskRecord.
 */
package app.parse;

/**
 * an ObjectList holding TaskRecords
 */
public class ColumnList extends TagList
{
	public ColumnList(int i)
	{
		super(i);
	}
	public TaskRecord getValue(int index)
	{
		return (TaskRecord) elementAt(index);
	}
}
