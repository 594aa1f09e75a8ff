package position;

/**
 * A position that an order closes (a partition's part of a contract's position): its amount, and
 * the partition the closing order is booked to.
 */
public interface Position {
    /** The amount held, as the server sends it ("-100" for a short position). */
    String getPositionString();

    /** The partition's id; null for the account's whole position. */
    String getPartitionId();
}
