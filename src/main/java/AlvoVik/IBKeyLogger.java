package AlvoVik;

import java.io.UnsupportedEncodingException;

/**
 * Logging and environment access for IBKeyStoreUtils. isDebug() switches getSalt2 to a fixed
 * serial and allows the key-name conversion in decryptData.
 */
public interface IBKeyLogger {
  String encodeBytes(byte[] filename);

  byte[] getBytes(String filename) throws UnsupportedEncodingException;

  Integer getIntValue(String key);

  String getOrDefault(String s, String def_);

  String getPrefixed(String encryptionMethod);

  String getPreference(String key);

  void log(String tag, int logLevel, String message);

  void logError(String message, String details, Exception ex);

  boolean hasLevel(String tag, int expectedLogLevel);

  boolean checkValue(String a, String b, String not);

  boolean matches(String a, String b);

  String decodeBase64(String encryptedContent);

  String hashString(String ocraKey);

  String getBuildId();

  String getManufacturer();

  String getDeviceId();

  boolean isEnabled();

  boolean isSet(String key);

  boolean isEmptyValue(String value);

  String getAppVersion();

  String getSerial();

  String getModel();

  String getDisplay();

  boolean isDebug();

  boolean isTestMode();

  boolean isReleaseBuild();

  int getApiLevel();
}
