package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;

/**
 * Base of the app's page fragments. Its page (controller) is found by the fragment's activity type
 * and is attached to the fragment while it is started (FragmentLifecycleDelegate). Subclasses
 * build their content in the hooks named after the fragment's life cycle; each hook hands on to the
 * next name by default.
 */
public abstract class BaseFragment<T> extends Fragment implements ActivityFragment {

    private final FragmentLifecycleDelegate m_lifecycleDelegate = new FragmentLifecycleDelegate(this);

    public static void logLifecycle(Object fragment, String message) {
        Logger.debug("FragmentState:(" + fragment + ")." + message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logLifecycle(this, "onCreate()");
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        onCreateGuarded(savedInstanceState);
    }

    protected void readArguments(Bundle savedInstanceState) {
    }

    protected void onCreateGuarded(Bundle savedInstanceState) {
        onFragmentCreate(savedInstanceState);
    }

    protected void onFragmentCreate(Bundle savedInstanceState) {
        onCreateFragment(savedInstanceState);
    }

    protected void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle(this, "onCreateView()");
        return onCreateViewGuarded(inflater, container, savedInstanceState);
    }

    protected View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateFragmentView(inflater, container, savedInstanceState);
    }

    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createFragmentView(inflater, container, savedInstanceState);
    }

    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedGuarded(view, savedInstanceState);
    }

    protected void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        logLifecycle(this, "onStart()");
        super.onStart();
        m_lifecycleDelegate.onFragmentStart();
    }

    /**
     * The fragment starts showing (each resume): its resume work; a subclass does its own around it
     * (the watchlist sets up its page swiper the first time).
     */
    protected void onStartFragment() {
        onResumeGuarded();
    }

    @Override
    public void onResume() {
        logLifecycle(this, "onResume()");
        super.onResume();
        onStartFragment();
        m_lifecycleDelegate.onFragmentResume();
        onPostResumeGuarded();
    }

    protected void onResumeGuarded() {
        onFragmentResume();
    }

    protected void onFragmentResume() {
    }

    /**
     * Runs once the fragment's resume is done (the watchlist handles a search's result there).
     */
    protected void onPostResumeGuarded() {
    }

    @Override
    public void onPause() {
        logLifecycle(this, "onPause()");
        m_lifecycleDelegate.onFragmentPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logLifecycle(this, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        onSaveInstanceStateGuarded(outState);
    }

    protected void onSaveInstanceStateGuarded(Bundle outState) {
        saveInstanceState(outState);
    }

    protected void saveInstanceState(Bundle outState) {
        saveState(outState);
    }

    /**
     * The fragment's own values kept with its state (read back when it is created again).
     */
    protected void saveState(Bundle saveTo) {
    }

    @Override
    public void onStop() {
        logLifecycle(this, "onStop()");
        m_lifecycleDelegate.onFragmentStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logLifecycle(this, "onDestroyView()");
        m_lifecycleDelegate.onFragmentDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logLifecycle(this, "onDestroy()");
        super.onDestroy();
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing() && !activity.isChangingConfigurations()) {
            releaseSubscription();
        }
    }

    /**
     * The fragment's screen ends for good: the fragment lets go of its page (the web pages end theirs).
     */
    protected void releaseSubscription() {
    }

    /**
     * True when the fragment handles the back key itself.
     */
    protected boolean interceptBackPress() {
        return false;
    }

    /**
     * The page kept for this fragment's activity type, if one is registered.
     */
    protected PageType<?> getRestoredController() {
        return SubscriptionManager.getSubscription(getActivityType());
    }

    /**
     * The page kept under the key, or null: the names the fragments look a page up by.
     */
    protected PageType<?> findSubscription(PageType.BaseActivityType key) {
        return SubscriptionManager.getSubscription(key);
    }

    protected PageType<?> locateSubscription(PageType.BaseActivityType key) {
        return findSubscription(key);
    }

    protected PageType<?> getSavedSubscription(PageType.BaseActivityType key) {
        return findSubscription(key);
    }

    protected PageType<?> findPresenter(PageType.BaseActivityType key) {
        return findSubscription(key);
    }

    protected PageType<?> findRestoredPresenter() {
        return getRestoredController();
    }

    protected PageType<?> getRetainedPresenter() {
        return getRestoredController();
    }

    protected PageType.BaseActivityType getPresenterKey() {
        return getActivityType();
    }

    protected PageType.BaseActivityType getSubscriptionKey() {
        return getActivityType();
    }

    protected boolean processBackPress() {
        return interceptBackPress();
    }

    public View findViewById(int viewId) {
        View view = getView();
        return view != null ? view.findViewById(viewId) : null;
    }

    public PageType.BaseActivityType getActivityType() {
        return ((BaseActivity<?>) getActivity()).getActivityKey();
    }

    public PageType<?> getController() {
        PageType<?> controller = getRestoredController();
        return controller != null ? controller : PageType.DEFAULT;
    }

    /**
     * The fragment's page with its subscription: the page kept for its activity type unless the
     * fragment keeps its own (the watchlist's presenter).
     */
    public PageType<?> getSubscription() {
        return getController();
    }

    @Override
    public PageType<?> getPageType() {
        return getController();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onHostReady() {
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View findViewByResId(int viewId) {
        return getView().findViewById(viewId);
    }

    @Override
    public boolean onDialogEvent(int what, Dialog dlg, Bundle info) {
        return false;
    }
}
