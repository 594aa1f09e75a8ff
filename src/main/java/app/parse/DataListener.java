/*
 * Callback that receives rows under a code and name, or a set of column names.
 */
package app.parse;

import utils.ObjectList;

public interface DataListener
{
	void onRows(String code, String name, ObjectList rows);

	void onColumns(String[] columnNames);
}
