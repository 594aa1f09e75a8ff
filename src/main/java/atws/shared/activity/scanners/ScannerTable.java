/*
 * Table model for scanner results. Its columns are built from six optional column objects,
 * skipping any that are null, always in the order caption, field, value, box, arrow, flag. Rows
 * are ScannerModel instances, and the data model is read back as one. initColumns titles the field
 * and value columns from the model's header, and the constructor calls it only when a model is
 * supplied.
 */
package atws.shared.activity.scanners;

import android.app.Activity;

import data.scanner.ScannerHeader;

import utils.Logger;

import atws.shared.ui.table.ColumnDecorator;
import atws.shared.ui.table.ColumnHighlight;
import atws.shared.ui.table.ExtraColumn;
import atws.shared.ui.table.LabelColumn;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.ValueColumn;

/**
 * Scanners data table
 */
public abstract class ScannerTable extends TableModel {
	/**
	 * Kept so initColumns can retitle them; both must be non-null whenever initColumns runs.
	 */
	private final LabelColumn fieldColumn;
	private final ValueColumn valueColumn;

	public ScannerModel getModel() {
		return (ScannerModel) getDataModel();
	}

	protected ScannerTable(Activity ownerActivity,
	                       ScannerModel model,
	                       int rowHeight,
	                       SymbolColumn caption,
	                       LabelColumn fieldColumn,
	                       ValueColumn valueColumn,
	                       ColumnDecorator boxColumn,
	                       ColumnHighlight arrowColumn,
	                       ExtraColumn flagColumn) {
		super(ownerActivity, model, rowHeight,
				buildColumns(caption, fieldColumn, valueColumn, boxColumn, arrowColumn, flagColumn));
		this.fieldColumn = fieldColumn;
		this.valueColumn = valueColumn;
		// Without a model there is no header to read, so titles must be set later by calling
		// initColumns.
		if (model != null) {
			initColumns();
		}
	}

	@Override
	protected TableRow createRow(TableModel tableModel) {
		return new ScannerModel((ScannerTable) tableModel);
	}

	/**
	 * Counts the non-null columns, sizes the array to match and fills it in order. For example,
	 * caption, value and flag alone give count 2 and an array of length 3: caption, value, flag.
	 * The flag, when present, always takes the last slot.
	 */
	private static TableColumn[] buildColumns(SymbolColumn caption,
	                                          LabelColumn fieldColumn,
	                                          ValueColumn valueColumn,
	                                          ColumnDecorator boxColumn,
	                                          ColumnHighlight arrowColumn,
	                                          ExtraColumn flagColumn) {
		int count = (caption != null ? 1 : 0);
		count += (fieldColumn != null ? 1 : 0);
		count += (valueColumn != null ? 1 : 0);
		count += (boxColumn != null ? 1 : 0);
		count += (arrowColumn != null ? 1 : 0);
		final TableColumn[] columns = new TableColumn[flagColumn != null ? count + 1 : count];

		int position = 0;
		if (caption != null) {
			columns[position++] = caption;
		}
		if (fieldColumn != null) {
			columns[position++] = fieldColumn;
		}
		if (valueColumn != null) {
			columns[position++] = valueColumn;
		}
		if (boxColumn != null) {
			columns[position++] = boxColumn;
		}
		if (arrowColumn != null) {
			columns[position++] = arrowColumn;
		}
		if (flagColumn != null) {
			columns[position] = flagColumn;
		}
		return columns;
	}

	public void initColumns() {
		ScannerHeader header = getModel().getHeader();
		final String value = Logger.asString(header.getValueTitle());
		valueColumn.setTitles(new String[]{value});

		final String name = Logger.asString(header.getFieldTitle());
		fieldColumn.setTitles(new String[]{name});

		// Called after both titles are set so the header shows the new text.
		updateHeader();
	}
}
