package atws.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.shared.activity.base.PageType;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity whose content is made of fragments; it keeps the fragments it adds by tag.
 */
public abstract class BaseFragmentActivity<T extends PageType<?>> extends BaseActivity<T> {

    private final Map<String, Fragment> m_fragments = new HashMap<>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    protected void addFragment(String tag, Fragment fragment) {
        m_fragments.put(tag, fragment);
    }
}
