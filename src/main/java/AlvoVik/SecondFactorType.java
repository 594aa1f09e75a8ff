package AlvoVik;

/**
 * The second factor devices the server can name in "sftypes", by their codes.
 */
public enum SecondFactorType {
    BINGO("3"),
    SWTK("4.1"),
    SMS("4.2"),
    SWCR("5"),
    SWCR_PLATINUM("5.1"),
    IBKEY_ANDROID("5.2a"),
    IBKEY_IOS("5.2i"),
    IBTK("6");

    private final String value;

    SecondFactorType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for a code that names no known type.
     */
    public static SecondFactorType fromCode(String code) {
        for (SecondFactorType type : values()) {
            if (type.value.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }
}
