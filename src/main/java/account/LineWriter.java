package account;

/**
 * Holds the account kinds that account lines and on-demand account requests carry.
 */
public class LineWriter {

    public enum AccountType {
        UNKNOWN(""),
        GROUP("G"),
        PROFILE("P");

        private final String m_code;

        AccountType(String code) {
            m_code = code;
        }

        public String getCode() {
            return m_code;
        }
    }
}
