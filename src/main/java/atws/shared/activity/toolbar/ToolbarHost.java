package atws.shared.activity.toolbar;

/**
 * The screen that holds the app's toolbar.
 */
public interface ToolbarHost {
}
