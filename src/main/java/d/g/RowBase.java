package d.g;

import account2.AccountBase;

/**
 * A row of a table model: it stands for a record, its key.
 */
public abstract class RowBase {

    public abstract AccountBase getRecordKey();
}
