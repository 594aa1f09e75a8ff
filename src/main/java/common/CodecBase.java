package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream codec: it wraps the streams it writes and reads through, and transform copies one
 * stream into the other through it. Codecs register themselves at the start.
 */
public abstract class CodecBase {
    private static final List<CodecBase> CODECS = new CopyOnWriteArrayList<>();

    public static void registerCodec(CodecBase codec) {
        CODECS.add(codec);
    }

    public abstract void transform(InputStream is, OutputStream os, ProgressListener listener);

    public abstract OutputStream wrapOutput(OutputStream os) throws IOException;

    public abstract InputStream wrapInput(InputStream is) throws IOException;

    /** Copies all of the input; the listener, when given, hears the running byte count. */
    protected void copyStream(InputStream is, OutputStream os, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = is.read(buffer)) > 0) {
            os.write(buffer, 0, n);
            total += n;
            if (listener != null) {
                listener.onProgress(total);
            }
        }
    }
}
