package atws.shared.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.Test;

public class GzipCodecTest {

  /** What transform writes is a whole gzip stream that wrapInput reads back; the listener hears every byte read. */
  @Test
  public void compressesAndRestores() throws IOException {
    byte[] text = "8=FIX.4.1|35=A|6279=user1|".repeat(200).getBytes(StandardCharsets.US_ASCII);
    GzipCodec codec = new GzipCodec();
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    AtomicLong progress = new AtomicLong();
    codec.transform(new ByteArrayInputStream(text), packed, progress::set);
    assertEquals(text.length, progress.get());

    InputStream in = codec.wrapInput(new ByteArrayInputStream(packed.toByteArray()));
    ByteArrayOutputStream restored = new ByteArrayOutputStream();
    in.transferTo(restored);
    assertArrayEquals(text, restored.toByteArray());
  }
}
