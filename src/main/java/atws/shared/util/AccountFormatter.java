package atws.shared.util;

/**
 * A user or account name as the log shows it: its first two characters, the rest masked.
 */
public final class AccountFormatter {

    private AccountFormatter() {
    }

    public static String format(String name) {
        if (name == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            sb.append(i < 2 ? name.charAt(i) : '*');
        }
        return sb.toString();
    }
}
