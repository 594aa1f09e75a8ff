/*
 * Static helpers for an SRP-style exchange plus RSA encryption of a password. generateM1 builds
 * the client proof from the salt, password, ephemeral values and generator. generateM2 hashes A,
 * M1 and the session key, and verifyServerProof compares the server's M2 with that local value.
 * Failures inside generateM1 and generateM2 are logged and returned as null, and verifyServerProof
 * treats a null on either side as a failed proof.
 */
package AlvoVik;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

final class SrpCalculator {

    /**
     * The server's M2 string must equal the local M2 as lowercase hex, left-padded with zeros to
     * 40 digits (160 bits). For example, a local value with hex "abc" is compared as 37 zeros
     * followed by "abc". equals makes the comparison case-sensitive.
     */
    static boolean verifyServerProof(final String serverProofJson, final String clientPublicEphemeralValueHex,
                                     final BigInteger clientSessionKey, final BigInteger clientM1,
                                     final String hashAlgorithm, final IBKeyLogger config) {
        final String serverM2Hex = IbKeyHttpClient.getJsonValue(serverProofJson, "M2", config);
        final BigInteger clientM2 =
                generateM2(clientPublicEphemeralValueHex, clientSessionKey, clientM1, hashAlgorithm, config);
        return serverM2Hex != null && clientM2 != null &&
               serverM2Hex.equals(padTo40Hex(clientM2.toString(16)));
    }

    /**
     * Computes B to the power secret mod N from hex inputs and returns lowercase hex with no
     * leading zeros; for example B=2, secret 10 and N=0x3e9 (1001) give 1024 mod 1001 = 23,
     * returned as "17".
     */
    static String modPowHex(final BigInteger serverSecretRandom, final String Bhex, final String Nhex) {
        final BigInteger s = new BigInteger(Bhex, 16).modPow(serverSecretRandom, new BigInteger(Nhex, 16));
        return s.toString(16);
    }

    static BigInteger generateM1(final String saltHex, final String password, final String clientPrivateEphemeralValue,
                                 final String clientPublicEphemeralValueHex, final String serverPublicEphemeralValueHex,
                                 final String username, final String secretHash, final String generatorHex,
                                 final String hashAlgorithm, final IBKeyLogger config) {
        final BigInteger B = new BigInteger(serverPublicEphemeralValueHex, 16);
        byte[] serverPublicEphemeralValueBytes = null;
        try {
            // If computeX throws, the bytes stay null; the next try then fails on them, and
            // generateM1 returns null.
            serverPublicEphemeralValueBytes = HashUtils.computeX(HashUtils.toUnsignedBytes(B.toByteArray()),
                    saltHex, password);
        } catch (final Exception e) {
            config.logException("IBKey CryptoUtils", "computeX generateM1", e);
        }

        BigInteger m1Hash;
        try {
            // The multiplier is computed first, as an argument, and then the session key, both on
            // this same MessageDigest instance; this order follows from Java's left-to-right
            // argument evaluation.
            final MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
            // The signum of 1 makes the computeX bytes a non-negative number even when the top bit
            // is set.
            final BigInteger combinedBig = new BigInteger(1, serverPublicEphemeralValueBytes);
            m1Hash = HashUtils.computeM1(saltHex, clientPublicEphemeralValueHex, generatorHex, username, secretHash, B,
                    HashUtils.computeSessionKey(digest, clientPrivateEphemeralValue, generatorHex, username,
                            secretHash, HashUtils.computeMultiplier(clientPublicEphemeralValueHex, generatorHex, digest),
                            combinedBig),
                    hashAlgorithm);
        } catch (final Exception e) {
            config.logException("IBKey CryptoUtils", "generateM1 exception", e);
            m1Hash = null;
        }

        return m1Hash;
    }

    static BigInteger generateM2(final String clientPublicValue, final BigInteger clientSessionKey,
                                 final BigInteger M1Value, final String hashAlgorithm, final IBKeyLogger config) {
        BigInteger clientM2 = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
            final BigInteger clientPublicValueBig = new BigInteger(clientPublicValue, 16);
            // M2 is the hash of the unsigned bytes of A, then M1, then the session key; a
            // different order gives a different M2, and the comparison in verifyServerProof fails.
            digest.update(HashUtils.toUnsignedBytes(clientPublicValueBig.toByteArray()));
            digest.update(HashUtils.toUnsignedBytes(M1Value.toByteArray()));
            digest.update(HashUtils.toUnsignedBytes(clientSessionKey.toByteArray()));
            final byte[] M2Bytes = digest.digest();
            // The digest bytes are read as a positive number, so the hex compared later has no
            // sign.
            clientM2 = new BigInteger(1, M2Bytes);
        } catch (final Exception e) {
            config.logException("IBKey CryptoUtils", "generateM2 exception", e);
        }

        return clientM2;
    }

    static String rsaEncrypt(final String password, final BigInteger RsaMod, final BigInteger RsaPubKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The password is encoded as US-ASCII; the charset-name form of getBytes is what declares
        // UnsupportedEncodingException.
        final byte[] plainBytes = password.getBytes("US-ASCII");
        final byte[] unsignedBytes = CryptoUtils.stripLeadingZero(plainBytes);

        final PublicKey serverRSAPublicKey = CryptoUtils.buildRsaPublicKey(RsaMod, RsaPubKey);

        final Cipher rsaCipherObj = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipherObj.init(Cipher.ENCRYPT_MODE, serverRSAPublicKey);

        // padToBlock is applied before doFinal, on top of the PKCS#1 padding that the cipher
        // itself adds.
        final byte[] paddedBytes = CryptoUtils.padToBlock(unsignedBytes);

        final byte[] encryptedBytes = rsaCipherObj.doFinal(paddedBytes);
        // The ciphertext is returned as lowercase hex through BigInteger, so any leading zero
        // bytes do not appear in the string.
        return new BigInteger(1, encryptedBytes).toString(16);
    }

    private static String padTo40Hex(final String s) {
        final String FORTY_ZEROS = "0000000000000000000000000000000000000000";
        // substring(s.length()) keeps 40 minus the length zeros; for example a 38-digit value gets
        // two zeros in front.
        return FORTY_ZEROS.substring(s.length()) + s;
    }

    /**
     * Cloning is refused by always throwing CloneNotSupportedException.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
