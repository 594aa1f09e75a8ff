package atws.shared.activity.partitions;

/**
 * Portfolio partition settings: a position's partitions are listed under it while the portfolio
 * is partitioned.
 */
public class PartitionSettings {

    private PartitionSettings() {
    }

    public static boolean isPartitionsEnabled() {
        return PartitionUtils.isPartitioned();
    }
}
