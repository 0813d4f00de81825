package jaltezo.facebook.lite.custome;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body streamed from a content Uri, read when the request is written.
 */
public class InputStreamRequestBody extends RequestBody {
    private final MediaType contentType;
    private final ContentResolver contentResolver;
    private final Uri uri;

    public InputStreamRequestBody(MediaType contentType, ContentResolver contentResolver, Uri uri) {
        this.contentType = contentType;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The Uri is opened again on each write, so a body that is written twice reads the content
        // twice. The stream is closed even when the write throws.
        try (Source source = Okio.source(contentResolver.openInputStream(uri))) {
            sink.writeAll(source);
        }
    }
}
