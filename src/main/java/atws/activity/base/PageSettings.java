package atws.activity.base;

import android.app.Activity;

import atws.app.TwsPlatform;

/**
 * The settings of one screen: the platform it runs on, and work that waits until its window is
 * laid out.
 */
public class PageSettings implements PageState {

    private final Activity m_activity;
    private boolean m_loaded;

    public PageSettings(Activity activity) {
        m_activity = activity;
    }

    public TwsPlatform getPlatform() {
        return TwsPlatform.getInstance();
    }

    /**
     * Runs the task once the screen's window has been laid out.
     */
    @Override
    public void runWhenReady(Runnable task) {
        m_activity.getWindow().getDecorView().post(task);
    }

    /**
     * The screen with the drawer is shown: its settings are in use until unload.
     */
    public void load() {
        m_loaded = true;
    }

    public void unload() {
        m_loaded = false;
    }

    public boolean isLoaded() {
        return m_loaded;
    }
}
