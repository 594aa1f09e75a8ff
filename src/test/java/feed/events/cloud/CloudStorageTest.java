package feed.events.cloud;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import org.junit.Test;

public class CloudStorageTest {

  /** A name is stored under its digest, each byte written as two letters 'a' to 'p' (high nibble first). */
  @Test
  public void encodesNames() throws Exception {
    StringBuilder expected = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-1").digest("Alice".getBytes())) {
      expected.append((char) ('a' + ((b >> 4) & 0xf))).append((char) ('a' + (b & 0xf)));
    }
    assertEquals(expected.toString(), CloudStorage.encode("Alice"));
    assertEquals("", CloudStorage.encode(""));
  }
}
