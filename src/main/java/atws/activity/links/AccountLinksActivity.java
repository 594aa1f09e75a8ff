package atws.activity.links;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.contracts.ContractSubscriber;

import sso.SsoAction;

/**
 * The drawer's Account Management: opens the account management page (SsoAction.acctMgmtMain, as the configuration
 * opens it), and closes once that page covers it.
 */
public class AccountLinksActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setTitle(R.string.ACCOUNT_MANAGEMENT);
        ContractSubscriber.subscribe(SsoAction.acctMgmtMain, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
