/*
 * Static helpers for key and hash work: an RSA public key from a modulus and exponent, digests
 * over input stripped of leading zero bytes, zero left-padding to 16-byte blocks, XOR, and
 * lowercase hex. computeSignature chains them: the salt hex and the 40-digit PIN hex are joined,
 * turned into bytes through BigInteger, stripped of leading zeros and SHA-1 hashed via HashUtils.
 */
package AlvoVik;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

final class CryptoUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Create an RSA public key from a BigInteger modulus and exponent
     */
    @SuppressWarnings("SameParameterValue")
    static PublicKey buildRsaPublicKey(BigInteger modulus, BigInteger exponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(rsaPublicKeySpec);
    }

    static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // Leading zero bytes are dropped first, so {0,1} and {1} give the same hash.
        byte[] stripped = stripLeadingZero(data);
        digest.update(stripped);
        return digest.digest();
    }

    @SuppressWarnings("WeakerAccess")
    protected static byte[] stripLeadingZero(byte[] b) {
        if (b.length == 0 || b[0] != 0)
            return b;

        int nz, length = b.length;
        //noinspection StatementWithEmptyBody
        for (nz = 1; nz < length && b[nz] == 0; nz++) ;

        byte[] s = new byte[length - nz];
        System.arraycopy(b, nz, s, 0, length - nz);
        return s;
    }

    static byte[] padToBlock(byte[] v) {
        if (v.length % 16 != 0) {
            int length = v.length;
            // Rounds up to the next multiple of 16, e.g. 20 bytes become 32 with 12 zero bytes in
            // front; a length already aligned, including zero, returns the same array.
            int newLength = length + 16 - length % 16;
            byte[] newVal = new byte[newLength];
            for (int j = newLength - length, k = 0; k < length; ++j, ++k) {
                newVal[j] = v[k];
            }
            for (int j = newLength - length; --j > -1; ) {
                newVal[j] = 0x00;
            }
            return newVal;
        }
        return v;
    }

    @SuppressWarnings("WeakerAccess")
    protected static byte[] xorBytes(byte[] b1, byte[] b2, int l) {
        // l must not exceed either array's length, or indexing throws.
        byte[] result = new byte[l];
        for (int i = 0; i < l; i++) {
            result[i] = (byte) (b1[i] ^ b2[i]);
        }
        return result;
    }

    static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps negative bytes to 0..255, so -1 becomes "ff" after lowercasing.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        return new String(hexChars).toLowerCase();
    }

    static String computeSignature(String salt, String pinHex)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        byte[] saltAndPin = hexToBytes(HashUtils.toHexString(salt) + HashUtils.toHexString(toPaddedHex40(pinHex)));
        byte[] signature = HashUtils.digest("SHA-1", new byte[][]{stripLeadingZero(saltAndPin)});
        return HashUtils.toHexString(signature);
    }

    private static String toPaddedHex40(String pin) throws UnsupportedEncodingException {
        byte[] newEncoded = pin.getBytes("UTF-8");
        // Gives at least 40 zero-padded hex digits; longer values are not cut.
        String encoded = String.format("%040x", new BigInteger(1, newEncoded));
        return encoded;
    }

    static byte[] hexToBytes(String encoded) {
        // toByteArray is two's complement and may prepend a 0x00 sign byte, e.g. "ff" gives {0,
        // -1}.
        return new BigInteger(encoded, 16).toByteArray();
    }

    @SuppressWarnings({"CloneDoesntCallSuperClone", "ProhibitedExceptionDeclared"})
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
