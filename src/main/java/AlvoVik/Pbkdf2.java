package AlvoVik;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

/**
 * PBKDF2 with a caller-supplied HMAC. The Mac must already be initialised with the password as its
 * key.
 */
final class Pbkdf2 {

  static void deriveKey(Mac mac, byte[] salt, int iterations, byte[] derivedKey, int derivedKeyLength)
      throws GeneralSecurityException {

    // PBKDF2 key derivation using the given HMAC as the pseudorandom function.

    int hLen = mac.getMacLength();
    // PBKDF2 allows at most (2^32 - 1) blocks of hLen bytes.
    if (derivedKeyLength > (Math.pow(2.0, 32.0) - 1.0) * hLen) {
      throw new GeneralSecurityException("Requested key length too long");
    }
    // For example, with hLen 20 and derivedKeyLength 32: l = 2 blocks, and the last block
    // contributes r = 12 bytes.
    int l = (int) Math.ceil((double) derivedKeyLength / (double) hLen);
    int r = derivedKeyLength - (l - 1) * hLen;

    byte T[] = new byte[hLen];
    byte U[] = new byte[hLen];
    // Salt followed by a 4-byte big-endian block index, which is rewritten for each block.
    byte[] asalt = new byte[salt.length + 4];
    System.arraycopy(salt, 0, asalt, 0, salt.length);

    for (int i = 1; i <= l; i++) {
      asalt[salt.length + 0] = (byte) ((i >> 24) & 0xFF);
      asalt[salt.length + 1] = (byte) ((i >> 16) & 0xFF);
      asalt[salt.length + 2] = (byte) ((i >> 8) & 0xFF);
      asalt[salt.length + 3] = (byte) ((i >> 0) & 0xFF);

      mac.update(asalt);
      mac.doFinal(U, 0);
      System.arraycopy(U, 0, T, 0, hLen);

      // If iterations is 1 or less, T is just the first HMAC output.
      for (int j = 1; j < iterations; j++) {
        mac.update(U);
        mac.doFinal(U, 0);
        for (int k = 0; k < hLen; k++) {
          T[k] ^= U[k];
        }
      }

      // derivedKey must hold at least derivedKeyLength bytes; only the final block is truncated.
      System.arraycopy(T, 0, derivedKey, (i - 1) * hLen, (i == l ? r : hLen));
    }
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

}
