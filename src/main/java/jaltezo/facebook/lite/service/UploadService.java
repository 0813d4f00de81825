package jaltezo.facebook.lite.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.util.AppPreferences;
import nl.almelor.saxrssreader.Client;

/**
 * Posts a GIF as a comment (action "comment_gifs") with the upload tokens the page handed over.
 * A GIF given by URL is attached as a shared URL; a local file is uploaded as a comment photo
 * first.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"comment_gifs".equals(intent.getAction())) {
            return;
        }

        String filePath = intent.getStringExtra("file_path");
        String commentId = intent.getStringExtra("comment_gifs_id");
        String parentId = intent.getStringExtra("comment_gifs_parent_id");
        String fbdtsg = intent.getStringExtra("fbdtsg_key");
        String rev = intent.getStringExtra("rev_key");

        Client client = new Client();
        client.setContext(getApplicationContext());
        // The tokens come from the page through the intent; they are set on the client and
        // repeated in the payload under the names AppPreferences gives.
        client.setFb_dtsg(fbdtsg);
        client.setRev(rev);
        Map<String, Object> payload = client.getDefaultPayload();
        payload.put(AppPreferences.getClient_fbdtsg_params(), fbdtsg);
        payload.put(AppPreferences.getClient_rev_param(), rev);
        payload.put(AppPreferences.getClient_AJAX_param(), intent.getStringExtra("ajax_key"));

        try {
            // With http_url set, file_path holds a GIF URL that is posted as is; otherwise it is a
            // local file that is uploaded first.
            if (intent.getBooleanExtra("http_url", false)) {
                client.postCommentGif(commentId, parentId, filePath, null);
            } else {
                // The uploaded photo's id, as text, ties the comment to that photo.
                Long photoId = client.uploadPhotoForComment(new File(filePath));
                client.postCommentGif(commentId, parentId, null, String.valueOf(photoId));
            }
            showToast(R.string.gif_comment_posted);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.gif_comment_failed);
        }
    }

    private void showToast(final int messageId) {
        // onHandleIntent runs on a worker thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
            }
        });
    }
}
