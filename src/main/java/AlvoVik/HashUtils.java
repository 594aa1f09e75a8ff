package AlvoVik;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing for the IB Key flows: the SRP-6a client values (x = H(s | H(I ":" P)), u = H(A | B),
 * k = H(N | PAD(g)), S = (B - k g^x)^(a + u x), K = H(S), M1 = H(H(N) xor H(g) | H(I) | s | A | B | K)),
 * message hashes and HMACs, and the scrypt key and AES-GCM encryption of the stored key data.
 */
final class HashUtils {
    private static final int SCRYPT_N = 16384;
    private static final int SCRYPT_R = 8;
    private static final int SCRYPT_P = 1;
    private static final int KEY_LENGTH = 32;

    static byte[] digest(String algorithm, byte[][] parts) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    static String hashBytes(String algorithm, byte[][] parts) throws NoSuchAlgorithmException {
        return toHexString(digest(algorithm, parts));
    }

    static String hashStrings(String algorithm, String[] parts) throws NoSuchAlgorithmException {
        byte[][] bytes = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = parts[i].getBytes(StandardCharsets.UTF_8);
        }
        return hashBytes(algorithm, bytes);
    }

    /**
     * SHA-1 of the text, as lowercase hex.
     */
    static String hashString(String text) throws NoSuchAlgorithmException {
        return hashStrings("SHA-1", new String[]{text});
    }

    static String toHexString(byte[] bytes) {
        return CryptoUtils.toHex(bytes);
    }

    static String toHexString(String text) {
        return toHexString(text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] hmacSha256(byte[] key, byte[] message) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message);
    }

    /**
     * The magnitude of a BigInteger's bytes, without the sign byte.
     */
    static byte[] toUnsignedBytes(byte[] bytes) {
        return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static byte[] unsigned(BigInteger value) {
        return toUnsignedBytes(value.toByteArray());
    }

    static byte[] computeX(byte[] salt, String username, String password) throws NoSuchAlgorithmException {
        byte[] inner = digest("SHA-1", new byte[][]{(username + ":" + password).getBytes(StandardCharsets.UTF_8)});
        return digest("SHA-1", new byte[][]{salt, inner});
    }

    static BigInteger computeMultiplier(String publicAHex, String publicBHex, MessageDigest digest) {
        digest.reset();
        digest.update(unsigned(new BigInteger(publicAHex, 16)));
        digest.update(unsigned(new BigInteger(publicBHex, 16)));
        return new BigInteger(1, digest.digest());
    }

    static BigInteger computeSessionKey(MessageDigest digest, String privateAHex, String publicBHex, String modulusHex,
                                        String generatorHex, BigInteger u, BigInteger x) {
        BigInteger n = new BigInteger(modulusHex, 16);
        BigInteger g = new BigInteger(generatorHex, 16);
        byte[] nBytes = unsigned(n);
        byte[] gBytes = unsigned(g);
        byte[] paddedG = new byte[nBytes.length];
        System.arraycopy(gBytes, 0, paddedG, paddedG.length - gBytes.length, gBytes.length);
        digest.reset();
        digest.update(nBytes);
        BigInteger k = new BigInteger(1, digest.digest(paddedG));
        BigInteger base = new BigInteger(publicBHex, 16).subtract(k.multiply(g.modPow(x, n))).mod(n);
        BigInteger s = base.modPow(new BigInteger(privateAHex, 16).add(u.multiply(x)), n);
        return new BigInteger(1, digest.digest(unsigned(s)));
    }

    static BigInteger computeM1(String username, String publicAHex, String publicBHex, String modulusHex, String generatorHex,
                                BigInteger salt, BigInteger sessionKey, String hashAlgorithm) throws NoSuchAlgorithmException {
        byte[] hn = digest(hashAlgorithm, new byte[][]{unsigned(new BigInteger(modulusHex, 16))});
        byte[] hg = digest(hashAlgorithm, new byte[][]{unsigned(new BigInteger(generatorHex, 16))});
        return new BigInteger(1, digest(hashAlgorithm, new byte[][]{CryptoUtils.xorBytes(hn, hg, hn.length),
                digest(hashAlgorithm, new byte[][]{username.getBytes(StandardCharsets.UTF_8)}), unsigned(salt),
                unsigned(new BigInteger(publicAHex, 16)), unsigned(new BigInteger(publicBHex, 16)), unsigned(sessionKey)}));
    }

    /**
     * The client's session key K from the SRP inputs.
     */
    static BigInteger hashSrpInputs(String username, String password, String privateAHex, String publicAHex, String saltHex,
                                    String modulusHex, String generatorHex, String publicBHex, String hashAlgorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
            BigInteger x = new BigInteger(1, computeX(unsigned(new BigInteger(saltHex, 16)), username, password));
            return computeSessionKey(digest, privateAHex, publicBHex, modulusHex, generatorHex,
                    computeMultiplier(publicAHex, publicBHex, digest), x);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static boolean isNativeScryptAvailable(IBKeyLogger logger, boolean isDebug, PreferenceStore preferences) {
        if (isDebug) {
            logger.log("IBKey HashUtils", 2, "native scrypt loaded: " + ScryptPlugin.libraryLoaded);
        }
        return ScryptPlugin.libraryLoaded;
    }

    static BigInteger deriveScryptKey(String pin, String salt, boolean useNative, boolean isDebug, IBKeyLogger logger)
            throws GeneralSecurityException {
        byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);
        byte[] key = useNative
                ? new ScryptPlugin().scrypt(saltBytes, pin.toCharArray(), SCRYPT_N, SCRYPT_R, SCRYPT_P, KEY_LENGTH)
                : scrypt(pin.getBytes(StandardCharsets.UTF_8), saltBytes, SCRYPT_N, SCRYPT_R, SCRYPT_P, KEY_LENGTH);
        if (isDebug) {
            logger.log("IBKey HashUtils", 2, "scrypt key derived, native: " + useNative);
        }
        return new BigInteger(1, key);
    }

    /**
     * AES-GCM under SHA-256 of the key, the salt as associated data; the result is the Base64 of the
     * nonce followed by the cipher text.
     */
    static String encrypt(String keyHex, String plainText, String salt, IBKeyLogger logger) throws GeneralSecurityException {
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, keyHex, salt, nonce).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(nonce, nonce.length + sealed.length);
        System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
        return logger.base64Encode(out);
    }

    /**
     * Throws when the key or the salt is not the one the text was encrypted with.
     */
    static String decrypt(String keyHex, String salt, String encrypted, IBKeyLogger logger) throws GeneralSecurityException {
        byte[] in;
        try {
            in = logger.base64Decode(encrypted);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, keyHex, salt, Arrays.copyOf(in, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String keyHex, String salt, byte[] nonce) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] key = digest("SHA-256", new byte[][]{keyHex.getBytes(StandardCharsets.UTF_8)});
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(salt.getBytes(StandardCharsets.UTF_8));
        return cipher;
    }

    /**
     * scrypt (RFC 7914), with Pbkdf2 over HMAC-SHA256.
     */
    static byte[] scrypt(byte[] password, byte[] salt, int n, int r, int p, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(password, "HmacSHA256"));
        byte[] blocks = new byte[128 * r * p];
        Pbkdf2.deriveKey(mac, salt, 1, blocks, blocks.length);
        int[] x = new int[32 * r];
        int[] v = new int[32 * r * n];
        for (int i = 0; i < p; i++) {
            mixBlock(blocks, i * 128 * r, r, n, x, v);
        }
        byte[] key = new byte[length];
        Pbkdf2.deriveKey(mac, blocks, 1, key, length);
        return key;
    }

    private static void mixBlock(byte[] b, int offset, int r, int n, int[] x, int[] v) {
        int words = 32 * r;
        for (int k = 0; k < words; k++) {
            int j = offset + 4 * k;
            x[k] = (b[j] & 0xff) | (b[j + 1] & 0xff) << 8 | (b[j + 2] & 0xff) << 16 | (b[j + 3] & 0xff) << 24;
        }
        for (int i = 0; i < n; i++) {
            System.arraycopy(x, 0, v, i * words, words);
            blockMix(x, r);
        }
        for (int i = 0; i < n; i++) {
            int j = x[(2 * r - 1) * 16] & (n - 1);
            for (int k = 0; k < words; k++) {
                x[k] ^= v[j * words + k];
            }
            blockMix(x, r);
        }
        for (int k = 0; k < words; k++) {
            int j = offset + 4 * k;
            b[j] = (byte) x[k];
            b[j + 1] = (byte) (x[k] >>> 8);
            b[j + 2] = (byte) (x[k] >>> 16);
            b[j + 3] = (byte) (x[k] >>> 24);
        }
    }

    private static void blockMix(int[] b, int r) {
        int[] x = Arrays.copyOfRange(b, (2 * r - 1) * 16, 2 * r * 16);
        int[] y = new int[32 * r];
        for (int i = 0; i < 2 * r; i++) {
            for (int k = 0; k < 16; k++) {
                x[k] ^= b[i * 16 + k];
            }
            salsa8(x);
            System.arraycopy(x, 0, y, ((i & 1) * r + (i >> 1)) * 16, 16);
        }
        System.arraycopy(y, 0, b, 0, 32 * r);
    }

    private static void salsa8(int[] b) {
        int[] x = b.clone();
        for (int i = 0; i < 8; i += 2) {
            quarter(x, 0, 4, 8, 12);
            quarter(x, 5, 9, 13, 1);
            quarter(x, 10, 14, 2, 6);
            quarter(x, 15, 3, 7, 11);
            quarter(x, 0, 1, 2, 3);
            quarter(x, 5, 6, 7, 4);
            quarter(x, 10, 11, 8, 9);
            quarter(x, 15, 12, 13, 14);
        }
        for (int i = 0; i < 16; i++) {
            b[i] += x[i];
        }
    }

    private static void quarter(int[] x, int a, int b, int c, int d) {
        x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
        x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
        x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
        x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
    }
}
