package storage;

/**
 * A value kept in the settings as text: read back from its text, written as its text.
 */
public interface LoginController {
    void setClassName(String className);

    String serialize();
}
