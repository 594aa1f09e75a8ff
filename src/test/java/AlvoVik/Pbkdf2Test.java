package AlvoVik;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class Pbkdf2Test {

  private static byte[] derive(String password, byte[] salt, int iterations, int length) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
    byte[] out = new byte[length];
    Pbkdf2.deriveKey(mac, salt, iterations, out, length);
    return out;
  }

  /** RFC 6070 vector, and a key longer than one block whose last block is cut, against the JDK's own PBKDF2. */
  @Test
  public void derivesTheStandardKey() throws Exception {
    byte[] salt = "salt".getBytes(StandardCharsets.US_ASCII);
    assertArrayEquals(hex("4b007901b765489abead49d926f721d065a429c1"), derive("password", salt, 4096, 20));
    byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(new PBEKeySpec("secret pin".toCharArray(), salt, 1000, 33 * 8)).getEncoded();
    assertArrayEquals(expected, derive("secret pin", salt, 1000, 33));
  }

  private static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }
}
