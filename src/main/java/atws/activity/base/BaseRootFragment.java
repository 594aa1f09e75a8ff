package atws.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A fragment that is the whole content of its activity (SingleFragmentActivity). The classes of
 * the root fragments created so far are registered here.
 */
public abstract class BaseRootFragment<T> extends BaseFragment<T> {

    private static final Set<Class<?>> s_fragmentClasses = new CopyOnWriteArraySet<>();

    public static void registerFragmentClass(Class<?> fragmentClass) {
        s_fragmentClasses.add(fragmentClass);
    }

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        onSaveFragmentState(outState);
    }

    protected void onSaveFragmentState(Bundle outState) {
    }
}
