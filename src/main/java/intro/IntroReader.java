package intro;

/**
 * Fields of a stored intro, read by their numbers.
 */
public interface IntroReader {
    String getString(int field);

    int getInt(int field);

    long getLong(int field);

    boolean getBoolean(int field);
}
