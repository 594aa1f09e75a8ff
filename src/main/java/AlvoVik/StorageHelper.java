/*
 * Forwards delete, write and read of keyed values to the IBKeyLogger set through setConfig.
 */
package AlvoVik;

/**
 * Thin wrapper that forwards storage lookups to an IBKeyLogger.
 */
final class StorageHelper {

    private IBKeyLogger config;

    /**
     * Must run before any other method, or the forwarding calls dereference a null field.
     */
    protected void setConfig(IBKeyLogger config) {
        this.config = config;
    }

    boolean deleteStoredValue(String key) {
        return this.config.deleteFile(key);
    }

    boolean checkStoredValue(String key, String fallback, String defaultValue) {
        return this.config.writeToFile(key, fallback, defaultValue);
    }

    String readStoredValue(String key, String fallback) {
        return this.config.readFromFile(key, fallback);
    }
}
