package atws.activity.links;

import android.os.Bundle;

import atws.app.R;

/**
 * The help links of the drawer.
 */
public class AboutLinksActivity extends LinksListActivity {

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setTitle(R.string.HELP);
    }
}
