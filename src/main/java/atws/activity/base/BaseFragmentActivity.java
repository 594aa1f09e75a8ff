package atws.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import atws.shared.activity.base.PageType;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity whose content is made of fragments: its theme is applied before it is created, its
 * intent read before its content is made, and it hears when a fragment is attached and set up (its
 * views made, a preference fragment's preferences shown). It keeps the fragments it adds by tag.
 */
public abstract class BaseFragmentActivity<T extends PageType> extends BaseActivity<T> {

    private final Map<String, Fragment> m_fragments = new HashMap<>();

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        applyTheme(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
                BaseFragmentActivity.this.onFragmentAttached();
            }
        }, false);
    }

    protected void applyTheme(Bundle savedInstanceState) {
    }

    /**
     * False for a screen without the title bar.
     */
    protected boolean usesToolbar() {
        return isToolbarEnabled();
    }

    /**
     * The same question under the watchlist's name: false for a screen without the title bar.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        if (!usesToolbar()) {
            requestTitleWindow();
        }
        readIntentExtras(savedInstanceState);
    }

    protected void readIntentExtras(Bundle savedInstanceState) {
    }

    protected void onFragmentAttached() {
    }

    protected void addFragment(String tag, Fragment fragment) {
        m_fragments.put(tag, fragment);
    }
}
