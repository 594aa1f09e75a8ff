package atws.shared.activity.account;

import android.view.View;

import atws.app.R;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.ViewUtils;

import portfolio.PortfolioMode;

/**
 * The account header of the portfolio: the account chooser and the account's data, shown or
 * hidden as the user chose (kept in the app settings).
 */
public class AccountHelper {

    private View m_root;
    private AccountChoicerView m_chooser;

    public AccountHelper(View root, AccountChoicerView chooser) {
        m_root = root;
        m_chooser = chooser;
        setVisible(isAccountDataVisible());
    }

    public static boolean isAccountDataVisible() {
        return AppPersistentSettings.INSTANCE.isAccountDataVisible();
    }

    /**
     * FX positions as rows of their own when the user turned them on.
     */
    public static PortfolioMode getDisplayMode() {
        return AppPersistentSettings.INSTANCE.isFxEnabled() ? PortfolioMode.FX : PortfolioMode.STANDARD;
    }

    public void setVisible(boolean visible) {
        if (m_root != null) {
            ViewUtils.setVisible(m_root.findViewById(R.id.account_selector_container), visible);
        }
    }

    public void setAccountDataVisible(boolean visible) {
        AppPersistentSettings.INSTANCE.setAccountDataVisible(visible);
        setVisible(visible);
    }

    public void release() {
        m_root = null;
        m_chooser = null;
    }
}
