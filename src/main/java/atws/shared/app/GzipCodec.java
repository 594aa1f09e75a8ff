/*
 * Gzip codec registered through CodecBase: transform compresses the whole input into the output,
 * wrapOutput wraps a stream for compressing and wrapInput wraps one for decompressing.
 */
package atws.shared.app;

import common.CodecBase;
import common.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

public class GzipCodec extends CodecBase {

    public static void register() {
        registerCodec(new GzipCodec());
    }

    @SneakyThrows
    @Override
    public void transform(final InputStream is, final OutputStream os, final ProgressListener listener) {
        OutputStream newOs = wrapOutput(os);
        try {
            copyStream(is, newOs, listener);
            // Closing the gzip stream writes its trailer and also closes os; @SneakyThrows lets an
            // IOException escape without a throws clause.
            newOs.flush();
        } finally {
            newOs.close();
        }
    }

    @Override
    public OutputStream wrapOutput(final OutputStream os) throws IOException {
        return createGzipOutput(os);
    }

    private OutputStream createGzipOutput(final OutputStream os) throws IOException {
        return new GZIPOutputStream(os);
    }

    @Override
    public InputStream wrapInput(final InputStream is) throws IOException {
        return new GZIPInputStream(is);
    }
}
