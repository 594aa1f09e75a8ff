package atws.activity.base;

/**
 * The platform's side that a screen hands to its keyed subscriptions when the platform starts or
 * stops for it.
 */
public interface BaseTwsPlatformExt {
}
