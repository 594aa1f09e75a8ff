package settings;

/**
 * State written as one text.
 */
public interface SerializableItem {
    String serialize();
}
