package atws.shared.activity.base;

/**
 * How a screen is started again (ActivityRegistry.launch); none of the callers sets any.
 */
public class LaunchOptions {
}
