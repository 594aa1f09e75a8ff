package atws.shared.persistent;

/**
 * The files of the web apps that the server sends (as columns.json), kept on the device with their versions: the
 * app-wide persistent storage holds them.
 */
public interface WebAppFileStorage {

    static WebAppFileStorage instance() {
        return PersistentStorageManager.getStorage();
    }

    /**
     * The version of the file kept, null when none is.
     */
    String fileVersion(String name);

    void storeFile(String name, String version, String content);
}
