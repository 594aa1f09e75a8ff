package atws.shared.activity.partitions;

import account2.Control;

/**
 * Whether the portfolio is shown in partitions: the account's features allow the partitioned
 * portfolio.
 */
public class PartitionUtils {

    private PartitionUtils() {
    }

    public static boolean isPartitioned() {
        return Control.getInstance().getReadOnlyState().isAllowPartitionPortfolio();
    }
}
