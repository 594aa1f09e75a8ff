package atws.shared.fyi;

/**
 * The FYI screen's page, as the app's services give it.
 */
public interface FyiActivityHost {
}
