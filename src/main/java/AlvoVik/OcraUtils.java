package AlvoVik;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OCRA one-time codes (RFC 6287). Every input is a hex string; the question is given as hex.
 */
final class OcraUtils {

    /**
     * For example suite "OCRA-1:HOTP-SHA1-8:C-QN06-PSHA1" takes a counter, a question and a SHA-1
     * password hash and gives an 8-digit code. Unused inputs may be null.
     */
    static String generateOcra(String ocraSuite, String key, String counter, String question, String password,
                               String sessionInformation, String timeStamp) {
        String[] parts = ocraSuite.split(":");
        String function = parts[1].toUpperCase();
        String input = parts[2].toUpperCase();
        String algorithm = function.contains("SHA512") ? "HmacSHA512" : function.contains("SHA256") ? "HmacSHA256" : "HmacSHA1";
        int digits = Integer.parseInt(function.substring(function.lastIndexOf('-') + 1));

        StringBuilder message = new StringBuilder(CryptoUtils.toHex(ocraSuite.getBytes(StandardCharsets.US_ASCII))).append("00");
        if (input.startsWith("C")) {
            message.append(leftPad(counter, 16));
        }
        if (input.contains("Q")) {
            StringBuilder q = new StringBuilder(question);
            while (q.length() < 256) {
                q.append('0');
            }
            message.append(q);
        }
        if (input.contains("PSHA1")) {
            message.append(leftPad(password, 40));
        } else if (input.contains("PSHA256")) {
            message.append(leftPad(password, 64));
        } else if (input.contains("PSHA512")) {
            message.append(leftPad(password, 128));
        }
        int sessionAt = input.indexOf("-S");
        if (sessionAt >= 0) {
            message.append(leftPad(sessionInformation, 2 * Integer.parseInt(input.substring(sessionAt + 2, sessionAt + 5))));
        }
        if (input.contains("-T")) {
            message.append(leftPad(timeStamp, 16));
        }

        byte[] hash;
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(fromHex(key), "RAW"));
            hash = mac.doFinal(fromHex(message.toString()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
        int offset = hash[hash.length - 1] & 0xf;
        int binary = (hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16 | (hash[offset + 2] & 0xff) << 8
                | (hash[offset + 3] & 0xff);
        String code = Long.toString(binary % BigInteger.TEN.pow(digits).longValue());
        return leftPad(code, digits);
    }

    private static String leftPad(String value, int length) {
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < length) {
            padded.insert(0, '0');
        }
        return padded.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
