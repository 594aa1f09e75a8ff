package atws.shared.ui.table;

import account2.ContractRecord;

/**
 * The data a row holder binds: the row's record.
 */
public interface RowModel {
    ContractRecord getRecord();
}
