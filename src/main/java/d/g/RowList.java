package d.g;

import utils.ObjectList;

/**
 * The rows of a table model, in order.
 */
public class RowList extends ObjectList {

    public RowBase getRow(int index) {
        return (RowBase) elementAt(index);
    }
}
