package atws.shared.util;

/**
 * A price picker that may show the contract's bid and ask beside its wheel (the price drop-down keeps room for them).
 */
public interface BidAskData {

    boolean hasBidAskData();
}
