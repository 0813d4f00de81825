package jaltezo.facebook.lite.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text (CSS) from the app's internal files or from raw resources. A missing or unreadable
 * internal file gives null, so callers fall back to the raw resource.
 */
public class StringUtils {

    public static String readInternalFile(String fileName, Context context) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            // readStream closes the stream, also on failure. A file removed between exists() and
            // opening throws FileNotFoundException, an IOException, so it also gives null.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readRawFile(int rawResId, Context context) {
        try {
            // An unknown resource id throws Resources.NotFoundException, which is not an
            // IOException and is not caught here.
            return readStream(context.getResources().openRawResource(rawResId));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded only after the whole stream is read, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
