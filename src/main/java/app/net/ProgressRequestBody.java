/*
 * Wraps an OkHttp request body and passes through its media type and length. While writing, it
 * counts each chunk that reaches the sink and calls the listener with the running total and the
 * full length.
 */
package app.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A request body that reports the bytes written so far against the body's length.
 */
public class ProgressRequestBody extends RequestBody {
    public interface Listener {
        void update(long written, long total);
    }

    private final RequestBody body;
    private final Listener listener;

    public ProgressRequestBody(RequestBody body, Listener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapped body may report -1 when its length is unknown, and the listener then gets -1
        // as total.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.update(written, total);
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        body.writeTo(buffered);
        // The buffered wrapper holds bytes until it is flushed, so without this flush the last
        // chunk would neither reach sink nor be counted.
        buffered.flush();
    }
}
