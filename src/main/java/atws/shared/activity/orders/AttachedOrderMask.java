package atws.shared.activity.orders;

/**
 * The attached orders an order type allows, as bits of a mask.
 */
public class AttachedOrderMask {

    public enum Type {
        PROFIT_TAKER(1),
        STOP_LOSS(2);

        private final int m_bit;

        Type(int bit) {
            m_bit = bit;
        }

        public int bit() {
            return m_bit;
        }

        public boolean isSetIn(int flags) {
            return (flags & m_bit) != 0;
        }
    }
}
