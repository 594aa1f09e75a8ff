package position;

import java.util.ArrayList;
import java.util.List;

import account2.ContractRecord;
import messages.TagBase;

/**
 * The partitions of a contract's position (a record's field PRICE_HISTORY): an entry a partition,
 * its fields separated by TagBase.FIELD_SEPARATOR: id, name, colour, amount, average price, market
 * value, unrealized P&L, daily P&L, P&L, realized P&L, cost basis.
 */
public abstract class PositionPartitions {

    /** The entries of the partitions, in the server's order. */
    public abstract List<String> getEntries();

    public abstract boolean isEmpty();

    public List<PositionPartition> getPartitions() {
        List<PositionPartition> partitions = new ArrayList<PositionPartition>();
        for (String entry : getEntries()) {
            partitions.add(new PositionPartition(entry.split(TagBase.FIELD_SEPARATOR, -1)));
        }
        return partitions;
    }

    /** True when the record's position is held in partitions. */
    public static boolean hasPartitions(ContractRecord record) {
        return record != null && !record.getPriceHistory().isEmpty();
    }
}
