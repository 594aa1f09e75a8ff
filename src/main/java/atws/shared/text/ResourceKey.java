package atws.shared.text;

/**
 * Names a text of the app's resources by key, where no resource id is at hand.
 */
public interface ResourceKey {
}
