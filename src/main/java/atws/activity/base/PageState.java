package atws.activity.base;

/**
 * A screen's page as its content sees it: work that waits until the screen is laid out.
 */
public interface PageState {

    void runWhenReady(Runnable task);
}
