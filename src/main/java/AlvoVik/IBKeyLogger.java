package AlvoVik;

import java.io.UnsupportedEncodingException;

/**
 * Logging and environment access for IBKeyStoreUtils. isDebug() switches getSalt2 to a fixed
 * serial.
 */
public interface IBKeyLogger {
  String base64Encode(byte[] value);

  byte[] base64Decode(String value) throws UnsupportedEncodingException;

  Integer getPrefInt(String key);

  String readFromFile(String sourceFile, String password);

  String encode(String value);

  String getPrefString(String key);

  void log(String tag, int logLevel, String message);

  void logException(String tag, String message, Exception exception);

  boolean storePrefIntValue(String key, int value);

  boolean writeToFile(String destinationFile, String encryptedData, String password);

  boolean storePrefStringValue(String key, String value);

  String decode(String value);

  String hash(String password);

  String getOsName();

  String getPlatform();

  String getDeviceId();

  boolean isActive();

  boolean removePrefValue(String key);

  boolean deleteFile(String fileName);

  String getAppVersion();

  String getAppPrefix();

  String getPushToken();

  String getSourceTag();

  boolean isDemoMode();

  boolean isStandaloneApp();

  boolean isAppActive();

  int getAuthLevel();

  boolean isNetworkAvailable();

  String getPushSenderId();

  default void log(String tag, String message, Exception exception) {
    logException(tag, message, exception);
  }

  default void logError(String tag, String message, Exception exception) {
    logException(tag, message, exception);
  }

  /** Hides all but the last four characters of a value before it is logged. */
  default String mask(String value) {
    if (value == null) {
      return "null";
    }
    int shown = value.length() > 4 ? 4 : 0;
    return value.substring(0, value.length() - shown).replaceAll(".", "*") + value.substring(value.length() - shown);
  }

  default String redact(String value) { return mask(value); }

  default String maskSensitive(String value) { return mask(value); }

  default String maskPrn(String value) { return mask(value); }

  default String maskValue(String value) { return mask(value); }

  /** The user name is held encoded while a flow runs, and decoded when it is sent. */
  default String resolveBaseUrl(String value) { return encode(value); }

  default String resolveUrl(String value) { return decode(value); }

  default String getUuid() { return getDeviceId(); }

  default String getStoredPreference(String key) { return getPrefString(key); }

  default String getStoredValue(String key) { return getPrefString(key); }

  default String getConfigValue(String key) { return getPrefString(key); }

  default String getValue(String key) { return getPrefString(key); }

  default boolean isDebug() { return isDemoMode(); }

  /** TextUtils.join is there on Android, so the segments need no manual join. */
  default boolean joinSegmentsManually() { return false; }
}
