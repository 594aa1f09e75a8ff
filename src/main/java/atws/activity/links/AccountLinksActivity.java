package atws.activity.links;

import android.os.Bundle;

import atws.app.R;

/**
 * The account management links of the drawer.
 */
public class AccountLinksActivity extends LinksListActivity {

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setTitle(R.string.ACCOUNT_MANAGEMENT);
    }
}
