package settings;

/**
 * State that is restored from the text its serialize() made.
 */
public interface Persistable {
    void loadFromString(String s);
}
