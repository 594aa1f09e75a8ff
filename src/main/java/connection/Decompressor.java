package connection;

import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the zlib data of a compressed message (FIXCOMP), which follows its header.
 */
public class Decompressor {

    private final byte[] m_data;
    private int m_offset;

    public Decompressor(byte[] data) {
        m_data = data;
    }

    public void setOffset(int offset) {
        m_offset = offset;
    }

    /**
     * @return the number of bytes written
     */
    public int inflate(OutputStream out) throws DataFormatException, java.io.IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(m_data, m_offset, m_data.length - m_offset);
        byte[] chunk = new byte[4096];
        int total = 0;
        while (!inflater.finished()) {
            int n = inflater.inflate(chunk);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("truncated compressed message");
            }
            out.write(chunk, 0, n);
            total += n;
        }
        inflater.end();
        return total;
    }
}
