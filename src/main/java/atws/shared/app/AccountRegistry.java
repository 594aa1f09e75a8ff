package atws.shared.app;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.PersistentStorage;

import login.LoginCredentials;

/**
 * The accounts the login screen knows: whether the paper account is chosen (kept in the app's settings), and
 * whether an e-mail typed is one the app has logged in with (its saved credentials) or a new one.
 */
public class AccountRegistry {

    public enum Status {
        NEW, EXISTING
    }

    private static final AccountRegistry s_instance = new AccountRegistry();

    private final PaperTrading m_paperTrading = new PaperTrading();

    public static AccountRegistry getInstance() {
        return s_instance;
    }

    public PaperTrading getPaperTrading() {
        return m_paperTrading;
    }

    /**
     * Null for no e-mail.
     */
    public Status getAccountStatus(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        LoginCredentials saved = PersistentStorage.getInstance().getSavedCredentials();
        return saved != null && email.trim().equalsIgnoreCase(saved.getUserName()) ? Status.EXISTING : Status.NEW;
    }

    public static class PaperTrading {

        public boolean isPaperTrading() {
            return AppPersistentSettings.instance.getBoolean("PAPER_TRADING", false);
        }

        public void setPaperTrading(boolean paperTrading) {
            AppPersistentSettings.instance.put("PAPER_TRADING", paperTrading);
        }
    }
}
