package atws.activity.account;

import android.os.Bundle;
import android.widget.TextView;

import account.Account;
import account.AccountSubscription;
import account2.Control;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.resources.StringResources;

/**
 * The account screen of the drawer: the selected account's name and, while the screen shows, its
 * account record (net liquidation, unrealized P&L, currency) as the server updates it.
 */
public class AccountActivity extends BaseActivity<PageType<?>> implements ActivityListener {

    private final AccountSubscription m_subscription = new AccountSubscription(new String[]{AccountSubscription.ACCOUNT_KEY_10},
            new AccountSubscription.Listener() {
                @Override
                public void onUpdate(String symbol, final String netLiquidation, final String unrealizedPnL, final String currency) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.net_liquidation)).setText(netLiquidation);
                            ((TextView) findViewById(R.id.unrealized_pnl)).setText(unrealizedPnL);
                            ((TextView) findViewById(R.id.currency)).setText(currency);
                        }
                    });
                }
            });

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.account_activity);
        getToolbar().setTitleText(StringResources.getString(R.string.ACCOUNT));
        Account account = Control.getInstance().getSelectedAccount();
        ((TextView) findViewById(R.id.account_name)).setText(account != null ? account.getDisplayName() : null);
    }

    @Override
    protected void onResumeGuarded() {
        m_subscription.subscribe();
        m_subscription.refresh();
    }

    @Override
    protected void onPause() {
        m_subscription.unsubscribe();
        super.onPause();
    }
}
