package atws.shared.app;

/**
 * The order wheel advertisement; its state is kept by name in the app settings.
 */
public class OrderWheelAd {

    public enum AdState {
        UPGRADE
    }
}
