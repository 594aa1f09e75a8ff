package AlvoVik;

/**
 * Wrapper over the native library; calling scrypt when libraryLoaded is false throws
 * UnsatisfiedLinkError.
 */
final class ScryptPlugin {

  // Whether the native scrypt library could be loaded.
  static boolean libraryLoaded = false;

  static {
    try {
      System.loadLibrary("scrypt_crypho");
      libraryLoaded = true;
    }

    catch (UnsatisfiedLinkError e) {
      libraryLoaded = false;
    }
  }


  public native byte[] scrypt(byte[] salt, char[] password, Integer work_factor, Integer blocksize, Integer P, Integer outLength);

}
