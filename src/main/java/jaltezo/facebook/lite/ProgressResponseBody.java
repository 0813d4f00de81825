/*
 * Wraps a response body so that each read reports a running byte total to a ProgressListener.
 * Content type and length come unchanged from the wrapped body. The counting source is built once
 * and cached, so repeated source() calls share one stream and one counter.
 */
package jaltezo.facebook.lite;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody originalBody;
    private final ProgressListener progressListener;
    private BufferedSource cachedSource;

    ProgressResponseBody(ResponseBody originalBody, ProgressListener progressListener) {
        this.originalBody = originalBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return originalBody.contentType();
    }

    @Override
    public long contentLength() {
        return originalBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(originalBody.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // One counter per wrapped source; since source() caches its result, there is one per
            // body.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // The -1 read adds nothing, so for a 1024-byte body the last call reports (1024,
                // 1024, true). contentLength is -1 when the length is unknown.
                progressListener.update(totalBytesRead, originalBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
