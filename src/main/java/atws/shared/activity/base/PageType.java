package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityFragment;
import atws.shared.services.ServiceLocator;

/**
 * A page of the app: the logic behind a screen of type T, kept while the screen comes and goes.
 * The screen attaches itself on resume and detaches on stop; the page keeps its subscription
 * while it is active, and the subscription manager keeps the page by its activity type.
 */
public class PageType<T extends Activity> {

    /**
     * The page of a screen that has no logic of its own.
     */
    public static final PageType<Activity> DEFAULT = new PageType<>(BaseActivityType.DEFAULT);

    /**
     * A page that is never registered.
     */
    public static final PageType<Activity> NONE = new PageType<>(BaseActivityType.NONE);

    /**
     * The marker the subscription manager keeps in place of a released page.
     */
    public static final PageType<Activity> CLEARED = new PageType<>(BaseActivityType.NONE);

    /**
     * The page of the settings screens.
     */
    public static final PageType<Activity> c = new PageType<>(new BaseActivityType("config"));

    private final BaseActivityType m_activityType;
    private T m_activity;
    private ActivityFragment m_fragment;
    private boolean m_active;
    private boolean m_visible;
    private boolean m_suspended;
    private boolean m_subscribed;

    public PageType() {
        this(BaseActivityType.DEFAULT);
    }

    public PageType(BaseActivityType activityType) {
        m_activityType = activityType != null ? activityType : BaseActivityType.DEFAULT;
    }

    /**
     * The key of the screen class that shows this activity.
     */
    public static BaseActivityType fromActivity(Activity activity) {
        return new BaseActivityType(activity.getClass().getName());
    }

    public BaseActivityType getActivityType() {
        return m_activityType;
    }

    public T getActivity() {
        return m_activity;
    }

    /**
     * The screen attached now, under the names the pages call it by; null while none is.
     */
    public T activity() {
        return m_activity;
    }

    public T getHostActivity() {
        return m_activity;
    }

    public T getBoundActivity() {
        return m_activity;
    }

    public T getAttachedActivity() {
        return m_activity;
    }

    public ActivityFragment getFragment() {
        return m_fragment;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean active) {
        if (m_active != active) {
            m_active = active;
            if (active) {
                onActivated();
            } else {
                onDeactivated();
            }
        }
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    public boolean isSuspended() {
        return m_suspended;
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    /**
     * True from the page's start (its first screen attached) until it is released.
     */
    public boolean isStarted() {
        return m_subscribed;
    }

    /**
     * A retained page keeps its subscription while other screens show.
     */
    public boolean isRetained() {
        return false;
    }

    /**
     * The screen shows (again): the page subscribes when it is not yet.
     */
    @SuppressWarnings("unchecked")
    public void attachActivity(Activity activity) {
        boolean shown = m_activity != activity;
        m_activity = (T) activity;
        setActive(true);
        m_suspended = false;
        if (shown) {
            onActivityAttached((T) activity);
            onActivityShown(activity);
        }
        if (!m_subscribed) {
            m_subscribed = true;
            onStart();
            subscribe();
        }
        onResumeHook();
    }

    /**
     * The screen goes away; the subscription stays until the page is released or unsubscribed.
     */
    @SuppressWarnings("unchecked")
    public void detachActivity(Activity activity) {
        if (m_activity == activity && activity != null) {
            onDetachHook(activity);
            onActivityDetached((T) activity);
            onActivityHidden(activity);
            m_activity = null;
        }
    }

    /**
     * The page starts following the screen (the contract page's own pages, names they call).
     */
    public void activate(Activity activity) {
        attachActivity(activity);
    }

    public void onPause(Activity activity) {
        pauseActivity(activity);
    }

    /**
     * The screen was paused; it is attached again when it resumes.
     */
    public void pauseActivity(Activity activity) {
        onPauseHook();
        if (m_activity != null && m_activity != activity) {
            detachActivity(m_activity);
        }
    }

    /**
     * The screen stopped: it is detached and the page stops its updates unless it is retained; a screen that
     * finishes for good drops its page (a paused or recreated one keeps it).
     */
    public void release(Activity activity) {
        detachActivity(activity);
        boolean finished = activity != null && activity.isFinishing();
        if (!isRetained() || finished) {
            unsubscribe(false);
        }
        if (finished) {
            ServiceLocator.getActivityServices().unregisterPage(this);
        }
    }

    /**
     * The screen is destroyed for good.
     */
    @SuppressWarnings("unchecked")
    public void destroyActivity(Activity activity) {
        detachActivity(activity);
        onActivityDestroyed((T) activity);
    }

    public void attachFragment(ActivityFragment fragment) {
        m_fragment = fragment;
        onFragmentAttached(fragment);
    }

    public void prepareFragment(ActivityFragment fragment) {
        m_fragment = fragment;
    }

    public void updateFragment(ActivityFragment fragment) {
        if (m_fragment == null) {
            m_fragment = fragment;
        }
    }

    public void detachFragment(ActivityFragment fragment) {
        if (m_fragment == fragment) {
            onFragmentDetached(fragment);
            m_fragment = null;
        }
    }

    /**
     * Stops the updates; a reset also drops the page's data.
     */
    public void unsubscribe(boolean reset) {
        if (m_subscribed) {
            m_subscribed = false;
            unsubscribe();
            onStop();
        }
        if (reset) {
            onReset();
            onCleanup();
        }
    }

    /**
     * Another screen shows: the page stays subscribed but is no longer visible.
     */
    public void onHide() {
        m_visible = false;
        if (m_activity != null) {
            onHide(m_activity);
        }
    }

    /**
     * Drops the screen without stopping the updates.
     */
    public void unbind() {
        if (m_activity != null) {
            detachActivity(m_activity);
        }
        setActive(false);
    }

    /**
     * The device screen went off (paused) or on again.
     */
    public void onScreenStateChanged(boolean paused) {
        if (paused) {
            if (m_subscribed) {
                m_suspended = true;
                unsubscribe(false);
            }
        } else if (m_suspended && m_active) {
            resume();
        }
    }

    /**
     * Subscribes again after a suspension.
     */
    public void resume() {
        m_suspended = false;
        if (!m_subscribed) {
            m_subscribed = true;
            onStart();
            subscribe();
        }
    }

    public void registerHotKeys() {
    }

    /**
     * The data behind the page changed.
     */
    public void onUpdate() {
    }

    protected void onActivityAttached(T activity) {
        onAttach(activity);
    }

    protected void onActivityDetached(T activity) {
        onDetach(activity);
    }

    protected void onActivityDestroyed(T activity) {
    }

    /**
     * The screen shows; by default onShow.
     */
    protected void onActivityShown(Activity activity) {
        onShow(activity);
    }

    protected void onActivityHidden(Activity activity) {
    }

    protected void onShow(Activity activity) {
    }

    /**
     * Another screen shows over the attached one.
     */
    protected void onHide(Activity activity) {
    }

    protected void onResumeHook() {
    }

    protected void onPauseHook() {
    }

    protected void onDetachHook(Activity activity) {
    }

    protected void onActivated() {
    }

    protected void onDeactivated() {
    }

    /**
     * The page's data is dropped (its screen ends for good).
     */
    public void cleanup() {
        onCleanup();
    }

    /**
     * The page's data is dropped.
     */
    protected void onCleanup() {
    }

    /**
     * The page ends: it lets go of what it holds (a web app's channel, its requests); the pages call it.
     */
    protected void release() {
    }

    protected void onAttach(Activity activity) {
    }

    protected void onDetach(Activity activity) {
    }

    protected void onFragmentAttached(ActivityFragment fragment) {
        onViewAttached(fragment);
    }

    protected void onFragmentDetached(ActivityFragment fragment) {
        onViewDetached(fragment);
    }

    /**
     * The page's fragment (its view) came; the web-driven pages bind their web app to it.
     */
    protected void onViewAttached(ActivityFragment view) {
    }

    protected void onViewDetached(ActivityFragment view) {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    /**
     * The page's state goes back to its start (its screen pauses).
     */
    public void reset() {
        onReset();
    }

    protected void onReset() {
    }

    protected void subscribe() {
        onSubscribe();
    }

    protected void unsubscribe() {
        onUnsubscribe();
    }

    protected void onSubscribe() {
    }

    protected void onUnsubscribe() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_activityType + "]";
    }

    /**
     * The key a page is kept under: the screen class name and, where one screen class shows
     * several pages, the page's id.
     */
    public static class BaseActivityType implements BaseSubscription.SubscriptionKey {
        public static final BaseActivityType NONE = new BaseActivityType("none");
        public static final BaseActivityType DEFAULT = new BaseActivityType("default");
        public static final BaseActivityType ACTIVITY = new BaseActivityType("activity");
        public static final BaseActivityType LOGIN = new BaseActivityType("login");

        private final String m_className;
        private final String m_id;

        public BaseActivityType(String className) {
            this(className, null);
        }

        public BaseActivityType(String className, Object id) {
            m_className = className;
            m_id = id != null ? String.valueOf(id) : null;
        }

        public String getClassName() {
            return m_className;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BaseActivityType)) {
                return false;
            }
            BaseActivityType other = (BaseActivityType) o;
            return m_className.equals(other.m_className) && (m_id == null ? other.m_id == null : m_id.equals(other.m_id));
        }

        @Override
        public int hashCode() {
            return m_className.hashCode() * 31 + (m_id != null ? m_id.hashCode() : 0);
        }

        @Override
        public String toString() {
            return m_id != null ? m_className + "#" + m_id : m_className;
        }
    }
}
