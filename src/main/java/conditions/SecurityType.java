package conditions;

import contract.SecType;

/**
 * The security types an underlying condition can name (their sec type codes).
 */
public enum SecurityType {
    STOCK(SecType.STOCK),
    OPTION(SecType.OPTION),
    FUTURE(SecType.FUTURE),
    FUTURES_OPTION(SecType.FUTURES_OPTION),
    WARRANT(SecType.WARRANT),
    INDEX(SecType.INDEX),
    FOREX(SecType.FOREX);

    private final SecType m_secType;

    SecurityType(SecType secType) {
        m_secType = secType;
    }

    public String code() {
        return m_secType.getCode();
    }

    public static SecurityType[] displayValues() {
        return values();
    }

    /**
     * The type of that sec type code; STOCK for an unknown one.
     */
    public static SecurityType fromCode(String code) {
        for (SecurityType type : values()) {
            if (type.code().equals(code)) {
                return type;
            }
        }
        return STOCK;
    }

    @Override
    public String toString() {
        return m_secType.getDisplayName();
    }
}
