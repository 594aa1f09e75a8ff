package atws.shared.activity.base;

import android.app.Activity;

/**
 * Opens the pages of a page's web apps (the web app files the server sent), on the screen in front.
 */
public class WebHelper {

    private final BaseActivity<?> m_page;

    public WebHelper(BaseActivity<?> page) {
        m_page = page;
    }

    /**
     * Opens the web app file of the name with the id as its request.
     */
    public void openPage(String id, String page) {
        Activity activity = m_page.getCurrentActivity();
        if (activity != null) {
            m_page.openPage(activity, page, id, false);
        }
    }
}
