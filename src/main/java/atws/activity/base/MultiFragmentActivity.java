package atws.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * Hosts the page fragments opened in multi-fragment mode: each start adds the fragment class it
 * names.
 */
public class MultiFragmentActivity extends BaseFragmentActivity<PageType<?>> {

    private static final String FRAGMENT_CLASS = "atws.activity.fragment.class";

    public static void startFragment(Activity activity, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(activity, MultiFragmentActivity.class);
        intent.putExtra(FRAGMENT_CLASS, fragmentClass.getName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.single_fragment);
        if (savedInstanceState == null) {
            addPage(getIntent());
        }
    }

    @Override
    protected void onNewIntentGuarded(Intent intent) {
        addPage(intent);
    }

    private void addPage(Intent intent) {
        String className = intent.getStringExtra(FRAGMENT_CLASS);
        if (className != null) {
            Fragment fragment = Fragment.instantiate(this, className);
            addFragment(className, fragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).addToBackStack(className).commit();
        }
    }
}
