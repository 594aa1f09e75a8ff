package atws.shared.activity.partitions;

/**
 * The kinds of row of the partitioned portfolio: a position (or its cash balance), a section and a
 * subsection heading, the pie of a section, the investment wizard and a combo position's leg.
 */
public enum PartitionRowType {
    POSITION, SECTION, SUBSECTION, PIE, WIZARD, LEG, CASH
}
