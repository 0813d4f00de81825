package jaltezo.facebook.lite.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.AppPreferences;
import nl.almelor.saxrssreader.Client;

/**
 * Tries the message-attachment upload once with the stored upload tokens (a 1x1 image to the
 * upload URL) and records whether it works: tested_api_upload and tested_api_upload_ok. Without
 * an upload URL yet, or without a connection, it tries again on a later page.
 */
public class TestAPIService extends JobIntentService {

    static final int JOB_ID = 1211;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TestAPIService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // With no upload URL, nothing is recorded, so the test runs again when next enqueued.
        if (Utils.isEmpty(AppPreferences.getUploadURL())) {
            return;
        }

        boolean uploadOk;
        try {
            File file = new File(getCacheDir(), "test_upload.png");
            FileOutputStream out = new FileOutputStream(file);
            // A 1x1 PNG keeps the test upload tiny; PNG is lossless, so the quality of 100 is
            // ignored.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            List<File> files = new ArrayList<>();
            files.add(file);
            Client client = new Client();
            client.setContext(getApplicationContext());
            // The upload counts as working only if the reply has a metadata key.
            uploadOk = client._postfile(AppPreferences.getUploadURL(), new HashMap<String, Object>(), files, null, null)
                    .has("metadata");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            uploadOk = false;
        }

        AppPreferences.setApiUploadOK(uploadOk);
        // Set after the result, so tested_api_upload is true only when an outcome is stored.
        AppPreferences.setTestedApiUpload(true);
    }
}
