package market;

/**
 * The flags of a login reply, a bit set.
 */
public class LoginFlags {

    private final int m_flags;

    private LoginFlags(int flags) {
        m_flags = flags;
    }

    /**
     * @return null when the reply has no flags
     */
    public static LoginFlags parse(Integer flags) {
        return flags == null ? null : new LoginFlags(flags);
    }

    public boolean has(int flag) {
        return (m_flags & flag) == flag;
    }
}
