package atws.shared.persistent;

/**
 * Sections of the contract details screen whose order and visibility are kept per user.
 */
public enum PersistentPageType {
    MKT_DATA, UNDERLYING, LEG, RELATED_POS, PERFORMANCE_DETAILS, IBOT
}
