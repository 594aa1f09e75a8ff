package atws.shared.services;

/**
 * Told when the app dropped the session's connection while in the background.
 */
public interface DropNotifier {
    void notifyDrop();
}
