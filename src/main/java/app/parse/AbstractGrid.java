package app.parse;

import account2.Control;
import utils.Logger;
import utils.MessageBuilder;
import com.connection.util.FieldReader;
import java.util.List;

/**
 * provides data model for abstract grid frames containing rows and columns whose values
 * can be set or removed
 */
public abstract class AbstractGrid
{
	/**
	 * The most recently constructed grid; set in the constructor and cleared by resetInstance.
	 */
	protected static AbstractGrid instance;

	private final RowList rowList;

	private OrderList keyList;
	private boolean hasData;
	private ColumnList columns;

	/**
	 * loadKeys runs inside this constructor, before subclass field initialisers run. readStored
	 * and isStoreEnabled must not depend on subclass fields.
	 */
	protected AbstractGrid()
	{
		rowList = new RowList();
		loadKeys();
		instance = this;
	}

	public RowList getRowList()
	{
		return rowList;
	}

	public ColumnList getColumns()
	{
		return columns;
	}

	public static void resetInstance()
	{
		instance = null;
	}

	/**
	 * Stored keys are used only when stored text exists and isStoreEnabled is false. Otherwise the
	 * key list is empty and hasData is false.
	 */
	private void loadKeys()
	{
		String keyData = readStored();

		keyList = new OrderList();
		hasData = keyData != null && ! isStoreEnabled();
		if (hasData)
		{
			FieldReader reader = new FieldReader(keyData, "\n");
			// Each newline-separated line becomes one ParsedGroup.
			while (reader.hasMore())
				keyList.add(parseLine(reader.next()));
		}
	}

	/**
	 * Lines are joined by "\n" with no trailing newline, then handed to onMessage before busy is
	 * cleared and onChanged fires.
	 */
	public void save()
	{
		int index;
		StringBuffer sb = new StringBuffer();
		int lastIndex = keyList.size() - 1;

		for (index = 0; index <= lastIndex; index++)
		{
			appendLine(sb, keyList.getOrder(index));

			if (index < lastIndex)
				sb.append("\n");
		}
		onMessage(sb.toString());
		setBusy(false);
		onChanged();
	}

	/**
	 * Parses a stored line of pipe-separated fields.
	 *
	 * @param line the string line to extract
	 * @return the group built from the line's fields
	 */
	private ParsedGroup parseLine(String line)
	{
		FieldReader reader = new FieldReader(line, "|");
		return new ParsedGroup(reader.next(), reader.next(), reader.next(), reader.next(), TagFormat.parse(new TagList(), reader.next()));
	}

	/**
	 * Appends the group's fields as one pipe-separated line.
	 *
	 * @param sb   to fill with formatted content
	 * @param sane contains data of interest
	 */
	private void appendLine(StringBuffer sb, ParsedGroup sane)
	{
		TagFormat.appendPart(sb, sane.getLabel(), "|");
		TagFormat.appendPart(sb, sane.getKey(), "|");
		TagFormat.appendPart(sb, sane.getValue(), "|");
		TagFormat.appendPart(sb, sane.getCategory(), "|");
		TagFormat.format(sane.getAttributes(), sb);
	}

	/**
	 * Loads the columns unless already loaded, then notifies the callback.
	 */
	public void load(final Callback callback)
	{
		// Columns load only once; later calls finish at once. The order is sent flagged true when
		// no stored keys exist.
		if (columns == null)
		{
			Control.getInstance().sendFlaggedOrder(!hasData, new ResultListener()
			{
				@Override
				public void onError(String message)
				{
					callback.onFailure(message);
				}

				@Override
				public void onLoaded(RecordParser recordMap)
				{
					applyLoaded(recordMap);
					callback.onDone();
				}
			});
		}
		else
			callback.onDone();
	}

	/**
	 * Key lists from the server replace the stored ones and are saved at once.
	 */
	private void applyLoaded(RecordParser recordMap)
	{
		columns = recordMap.getEntries();

		if (recordMap.getLists() != null)
		{
			keyList = recordMap.getLists();
			hasData = true;
			save();
		}

		int count = keyList.size();
		RowList tempRows = new RowList(count);

		for (int i = 0; i < count; i ++)
		{
			ParsedGroup order = keyList.getOrder(i);
			int colIndex = columns.indexOfTag(order.getKey());

			// A group gets a row only if its key names a column and its value is one of that
			// column's names. Its category must also be empty, "All", or one of the column's
			// groups. Other groups stay in the key list without a row.
			if (colIndex != -1)
			{
				TaskRecord taskRecord = columns.getValue(colIndex);
				String cat = order.getCategory();

				if (taskRecord.getNames().indexOfTag(order.getValue()) != -1)
				{
					boolean catExists = true;
					if (! Logger.isEmpty(cat) && !Logger.equals("All", cat))
						catExists = taskRecord.getGroups().indexOfTag(cat) != -1;

					if (catExists)
						tempRows.add(new ViewRow(order, taskRecord));
				}
			}
		}
		// The row list is swapped only after all rows are built.
		rowList.removeAllElements();
		rowList.addAll(tempRows);
	}

	/**
	 * Inserts the row and puts its data into the key list right after
	 * the data of the previous row.
	 *
	 * @param row   the row to add
	 * @param index the index at which to insert the row
	 */
	public void addRow(ViewRow row, int index)
	{
		rowList.insertElementAt(row, index);
		if (index == 0)
			keyList.insertElementAt(row.getData(), 0);
		else
		{
			ViewRow item = (ViewRow) rowList.getRowAt(index - 1);
			int keyInsert = keyList.indexOf(item.getData()) + 1;
			keyList.insertElementAt(row.getData(), keyInsert);
		}
	}

	/**
	 * Removes the row from list.
	 *
	 * @param row the row to remove
	 */
	public void removeRow(ViewRow row)
	{
		rowList.remove(row);
		keyList.remove(row.getData());
	}

	public void clear()
	{
		rowList.removeAllElements();
		keyList.removeAllElements();
	}

	/**
	 * Looks up the display name of the row's value in its column's names, then makes it unique
	 * within the key list.
	 */
	public String describeRow(ViewRow row)
	{
		ParsedGroup rowData = row.getData();
		return uniqueName(row.getInfo().getNames().findTag(rowData.getValue()).getValue(), rowData.getKey(), 0);
	}

	/**
	 * Appends an increasing number to the source until the name is not yet
	 * used together with the key.
	 *
	 * @param source   the abstract name to test
	 * @param key      the unique key
	 * @param tryIndex the the value to append to source
	 * @return the first unused name
	 */
	private String uniqueName(String source, String key, int tryIndex)
	{
		String uniqueName = source;

		if (tryIndex > 0)
			uniqueName = MessageBuilder.join(source, " ", Integer.toString(tryIndex));

		return containsKey(uniqueName, key) ? uniqueName(source, key, tryIndex + 1) : uniqueName;
	}

	public boolean containsKey(String label, String key)
	{
		return keyList.indexOfOrder(label, key) > -1;
	}

	/**
	 * Refused only when the column is REALTIME and the item is not; a null item is always allowed.
	 */
	public boolean isAllowed(TypedPair item, TypedPair column)
	{
		return item == null || column.getType() != DataMode.REALTIME || item.getType() == DataMode.REALTIME;
	}

	public abstract List<LabelRow> getEntries();
	protected abstract void onMessage(String message);
	protected abstract void setBusy(boolean busy);
	public abstract boolean isSortable();
	/**
	 * When true, stored keys are ignored at construction.
	 */
	protected abstract boolean isStoreEnabled();
	protected abstract void onChanged();
	protected abstract String readStored();

	public interface Callback
	{
		void onFailure(String message);

		void onDone();
	}
}
