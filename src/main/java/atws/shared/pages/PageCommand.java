package atws.shared.pages;

import android.app.Activity;

import atws.shared.activity.base.PageType;

/**
 * A page of a screen bound to one symbol: it sends its request (onRequest) and binds its table to
 * the screen while one is attached.
 */
public abstract class PageCommand extends PageType<Activity> {

    public PageCommand(BaseActivityType activityType) {
        super(activityType);
    }

    /**
     * The key of the page among the screen's pages.
     */
    public String getCommandKey() {
        return getClass().getSimpleName();
    }

    public abstract String getSymbol();

    /**
     * Sends the page's request.
     */
    public void request() {
        onRequest();
    }

    protected abstract void onRequest();

    /**
     * Ends the page's subscription.
     */
    protected void release() {
        unsubscribe(true);
    }
}
