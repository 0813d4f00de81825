package com.qualalia.android.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * TEMPORARY, not outside code (kept out of its package folder so that the compiler excludes, which
 * name that path, do not drop it): stands in for the project's own
 * src/main/java/com/qualalia/android/service/DownloadService.java while that file is still out of
 * the build (the downloads issue brings it in), so that PhotoViewerFragment, which starts it,
 * compiles. Delete this file when the real DownloadService is in the build.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
