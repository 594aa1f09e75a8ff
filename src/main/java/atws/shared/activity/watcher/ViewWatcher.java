package atws.shared.activity.watcher;

import android.view.View;

import account.Account;
import utils.Logger;

/**
 * Watches the account a screen's view works with: when another account is set, onUpdate runs on
 * the view's thread (and the listener given, if any), so the screen can follow the account (its
 * view-only state). Nothing runs after destroy.
 */
public class ViewWatcher {

    private final View view;
    private final Runnable listener;
    private Account account;
    private boolean destroyed;

    public ViewWatcher(View view, Runnable listener) {
        this.view = view;
        this.listener = listener;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        if (!destroyed && !Logger.areEqual(this.account, account)) {
            this.account = account;
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        onUpdate();
                    }
                }
            });
        }
    }

    /**
     * The watched account changed.
     */
    protected void onUpdate() {
        if (listener != null) {
            listener.run();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
