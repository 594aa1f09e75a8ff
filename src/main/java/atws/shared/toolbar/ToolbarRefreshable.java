package atws.shared.toolbar;

/**
 * A screen whose toolbar can be refreshed (its FYI badge).
 */
public interface ToolbarRefreshable {
    void onToolbarRefresh();
}
