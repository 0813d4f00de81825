/*
 * Shows a list of image URLs as swipeable full-screen pages and offers actions on whichever page
 * is current: download, share, set as wallpaper, copy the URL, and open a comment link. Each URL
 * becomes a PhotoFragmentItem page built by the pager adapter, and the page index doubles as the
 * index into urls, so every action reads urls.get(viewPager.getCurrentItem()). A tap on a photo
 * goes back through PhotoClickListener to hide, which toggles the action buttons and the toolbar.
 * Save and share first record a pending flag, then either run at once or wait for
 * onRequestPermissionsResult to grant storage access. Sharing and setting a wallpaper download on
 * background AsyncTasks whose results come back to this fragment on the main thread.
 */
package com.qualalia.android;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.qualalia.android.service.DownloadService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import jaltezo.facebook.lite.custome.CustomViewPager;
import jaltezo.facebook.lite.custome.Utils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment showing a list of images in full screen
 */

public class PhotoViewerFragment extends Fragment implements PhotoClickListener {

    private PhotoFragmentAdapter photosAdapter;
    private CustomViewPager viewPager;
    RelativeLayout barRoot;
    /**
     * False while the action buttons are visible; hide reads the old value to pick the visibility
     * and only then flips it.
     */
    private boolean isHidden;
    private View saveButton;
    private View shareButton;
    private View commentButton;
    private View wallpaperButton;


    private String title;
    private ArrayList<String> urls;
    private String commentLink;
    private String commentCount;
    private int startPos;
    /**
     * Static and shared by every instance: the resumed page writes its URL here, and the page
     * resets it to an empty string when it pauses.
     */
    public static String photoUrl;

    LinearLayout layoutBanner;

    private static final int REQUEST_STORAGE = 1;
    /**
     * Pending-action flags: set by a button tap before a permission request, and cleared by the
     * action itself when it runs.
     */
    private boolean isDownloadPhoto = false;
    private boolean isSharing = false;
    AdView mAdView;

    /**
     * Packs the arguments under the same keys that onCreate reads and onSaveInstanceState writes.
     */
    public static PhotoViewerFragment newInstance(String title, ArrayList<String> urls, int startPos, String commentLink, String commentCount) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putStringArrayList("photo_url", urls);
        args.putString("comment_link", commentLink);
        args.putString("comment_count", commentCount);
        args.putInt("start_position", startPos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence; the saved-state branch is taken only when no arguments exist,
        // and the saved bundle must then be non-null.
        if (getArguments() != null) {
            title = getArguments().getString("title_key");
            urls = getArguments().getStringArrayList("photo_url");
            commentLink = getArguments().getString("comment_link");
            startPos = getArguments().getInt("start_position");
            commentCount = getArguments().getString("comment_count");
        } else {
            title = savedInstanceState.getString("title_key");
            urls = savedInstanceState.getStringArrayList("photo_url");
            commentLink = savedInstanceState.getString("comment_link");
            startPos = savedInstanceState.getInt("start_position");
            commentCount = savedInstanceState.getString("comment_count");
        }
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        saveButton = view.findViewById(R.id.save_image);
        shareButton = view.findViewById(R.id.share_image);
        commentButton = view.findViewById(R.id.comment_image);
        wallpaperButton = view.findViewById(R.id.btnWallpaper);
        barRoot = view.findViewById(R.id.root);
        viewPager = view.findViewById(R.id.photo_viewer_view_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle, and
        // passing this as the listener routes photo taps to onPhotoClick.
        photosAdapter = new PhotoFragmentAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(photosAdapter);
        viewPager.setCurrentItem(startPos);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing. The flag is set before the permission request so that
                // the result callback knows which action to resume.
                if (Utils.isConnectToInternet(getActivity())) {
                    isDownloadPhoto = true;
                    if (!hasStoragePermission()) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(permissions, REQUEST_STORAGE);
                    } else {
                        downloadPhoto();
                    }

                }


            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnectToInternet(getActivity())) {
                    isSharing = true;
                    if (!hasStoragePermission()) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(permissions, REQUEST_STORAGE);
                    } else {
                        sharePhoto();
                    }

                }

            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null list is skipped here, because the current page index would
                // otherwise have no URL to read.
                if (Utils.isConnectToInternet(getActivity()) && urls != null && !urls.isEmpty()) {
                    final String urlWall = urls.get(viewPager.getCurrentItem());
                    if (getActivity() != null && !TextUtils.isEmpty(urlWall)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.app_short_name)
                                .setMessage(R.string.wallpapers_instructions)
                                .setPositiveButton(R.string.btn_support_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // The task keeps the activity captured at this moment and
                                        // uses it for its progress dialog and for the
                                        // WallpaperManager.
                                        new WallpapersFromURL(getActivity()).execute(urlWall);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog perDialog = builder.create();
                        perDialog.show();


                    }
                }

            }
        });
        // The comment button appears only when a link was supplied; the count label is filled in
        // only when a count is also present.
        if (!TextUtils.isEmpty(commentLink)) {
            commentButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(commentCount)) {
                TextView textView = commentButton.findViewById(R.id.photo_viewer_comment_tv);
                textView.setText(commentCount);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    // A link that does not start with "http" gets a fixed host prefixed, for
                    // example "/abc" becomes that host followed by "/abc". The result is written
                    // back into the field, so later clicks and saved state use the full link.
                    if (!commentLink.startsWith("http") && !commentLink.startsWith("https")) {
                        commentLink = "https://m.facebook.com" + commentLink;
                    }
                    intent.putExtra("url", commentLink);
                    intent.putExtra("just_comment", true);
                    // The request goes through the host activity, so the result with code 12345 is
                    // delivered to the activity and not to this fragment.
                    getActivity().startActivityForResult(intent, 12345);
                }
            });
        } else {
            commentButton.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }

        layoutBanner = view.findViewById(R.id.layoutBanner);
        // When ads are off the banner container stays hidden and no AdView is created at all.
        if (!ApplicationLoader.isShowAds) {
            layoutBanner.setVisibility(View.GONE);
        } else {
            addBanner();
        }
    }

    /**
     * Creates the AdView but attaches it to layoutBanner only once an ad has loaded; until then
     * the container keeps whatever visibility the layout gives it.
     */
    void addBanner() {
        mAdView = new AdView(getActivity());
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (layoutBanner != null) {
                    // Clears the container before adding the view, so a second load callback does
                    // not add the same AdView twice.
                    layoutBanner.removeAllViews();
                    layoutBanner.addView(mAdView);
                    layoutBanner.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the whole container so that no empty banner space remains.
                if (layoutBanner != null) layoutBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items the host placed in the menu, so only this viewer's menu
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_viewer_newsfeed, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Follows the same confirm-then-download flow as the wallpaper button, but this path
            // runs without the connectivity check.
            case R.id.menu_set_wallpapers:
                if (urls != null && !urls.isEmpty()) {
                    final String urlWall = urls.get(viewPager.getCurrentItem());
                    if (getActivity() != null && !TextUtils.isEmpty(urlWall)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.app_short_name)
                                .setMessage(R.string.wallpapers_instructions)
                                .setPositiveButton(R.string.btn_support_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        new WallpapersFromURL(getActivity()).execute(urlWall);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog perDialog = builder.create();
                        perDialog.show();


                    }
                }
                break;
            case R.id.menu_copy_url:
                // Copies the current page's URL, picked by the same index-into-urls rule that the
                // other actions use.
                if (urls != null && !urls.isEmpty()) {
                    int currentPos = viewPager.getCurrentItem();
                    final String url = urls.get(currentPos);
                    if (!TextUtils.isEmpty(url)) {
                        Utils.setClipboard(getActivity(), url);
                        Toast.makeText(getActivity(), "Url link copied to your clipboard", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Hands only the current page's URL to DownloadService as a one-item list under the action
     * "download_photos_by_urls". The owner name is sent as an empty string.
     */
    void downloadPhoto() {
        // The flag is cleared before anything else, so a later permission grant does not repeat
        // the download.
        isDownloadPhoto = false;
        int currentPos = viewPager.getCurrentItem();
        String url = this.urls.get(currentPos);
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.setAction("download_photos_by_urls");
        intent.putStringArrayListExtra("download_ids", urls);
        intent.putExtra("user_owner_name_key", "");
        getActivity().startService(intent);
    }

    /**
     * Clears the pending share flag and starts the download-then-share task for the current page's
     * URL.
     */
    void sharePhoto() {
        isSharing = false;
        int currentPos = viewPager.getCurrentItem();
        String url = urls.get(currentPos);
        shareAFile(url);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("photo_url", urls);
        outState.putString("title_key", title);
        // Stores the page being viewed under the start-position key, not the page the fragment
        // originally opened on.
        outState.putInt("start_position", viewPager.getCurrentItem());
        outState.putString("comment_link", commentLink);
        outState.putString("comment_count", commentCount);
    }

    /**
     * Builds one PhotoFragmentItem per URL, in list order. FragmentStatePagerAdapter keeps only
     * nearby pages alive and saves the state of the others.
     */
    private class PhotoFragmentAdapter extends FragmentStatePagerAdapter {

        PhotoClickListener listener;

        public PhotoFragmentAdapter(FragmentManager fm, PhotoClickListener listener) {
            // Only the page shown is resumed, so only it publishes photoUrl (see onResume/onPause).
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.listener = listener;
        }


        @Override
        public Fragment getItem(int position) {
            // Each page receives just its own URL, and the shared tap listener is attached after
            // the page is created.
            PhotoFragmentItem item = PhotoFragmentItem.instanciate(urls.get(position));
            item.setListener(listener);
            return item;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return urls == null ? 0 : urls.size();
        }
    }

    private void shareAFile(String url) {
        Utils.executeAsyncTask(new DownloaThenShareTask(getActivity(), url));
    }

    /**
     * Downloads the URL to a timestamp-named file on a background thread, then opens a share
     * chooser for that file on the main thread. A null result means the download failed.
     */
    private class DownloaThenShareTask extends AsyncTask<Void, Integer, String> {

        private Context context;
        private String url;

        public DownloaThenShareTask(Context context, String pUrl) {
            this.context = context;
            url = pUrl;
        }

        @Override
        protected String doInBackground(Void... params) {
            int count;
            InputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection conn = null;
            try {
                String filePath = null;
                String fileName = null;
                // The name is the year, month, day, hour, minute and second joined by dashes, with
                // no zero padding, followed by the extension that Utils.getFileExtension returns.
                // For example, a time of 9:05:07 ends the name in "-9-5-7". Calendar.MONTH counts
                // from zero.
                Calendar calendar = Calendar.getInstance();
                StringBuilder builder = new StringBuilder();
                builder.append(calendar.get(Calendar.YEAR));
                builder.append("-" + calendar.get(Calendar.MONTH));
                builder.append("-" + calendar
                        .get(Calendar.DAY_OF_MONTH));
                builder.append("-" + calendar
                        .get(Calendar.HOUR_OF_DAY));
                builder.append("-" + calendar.get(Calendar.MINUTE));
                builder.append("-" + calendar.get(Calendar.SECOND));
                String extent = Utils.getFileExtension(url);
                fileName = builder.toString() + extent;

                // Files go into a "Video" folder under the public Downloads directory.
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath() + File.separator + "Video";

                File myDir = new File(root);
                // mkdir creates only this final directory and its result is ignored; if the
                // directory already exists, the download proceeds as normal.
                myDir.mkdir();

                URL urlb = new URL(url);
                conn = (HttpURLConnection) urlb.openConnection();
                // Sends a desktop-browser User-Agent string with a plain GET request.
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();

                // Adding 1 keeps the divisor non-zero. An unknown length of -1 becomes 0, so no
                // progress is published. A length of 10000 becomes 10001, and after 5048 bytes the
                // progress is 5048*100/10001 = 50.
                int lenghtOfFile = conn.getContentLength() + 1;

                byte data[] = new byte[5048];

                int total = 0;
                int index = 0;
                out = new FileOutputStream(new File(myDir, fileName));
                in = conn.getInputStream();
                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                    total += count;
                    // Progress is published only on the 1st, 4th, 7th read and so on, which cuts
                    // down main-thread updates.
                    if (index++ % 3 == 0) {
                        if (lenghtOfFile > 0) publishProgress(total * 100 / lenghtOfFile);
                    }
                }

                // The returned path is the same file that was written, so onPostExecute can share
                // it directly.
                filePath = myDir.getAbsolutePath() + File.separator + fileName;
                return filePath;

            } catch (Exception e) {
                // Any failure, including a bad URL, an HTTP error or a storage error, returns
                // null, which shows the error toast.
                e.printStackTrace();
                return null;
            } finally {
                // Each resource is closed only if it was opened, so a failure partway through the
                // setup still cleans up what exists.
                try {
                    if (out != null) out.close();
                    if (in != null) in.close();
                    if (conn != null) conn.disconnect();
                } catch (Exception ee) {

                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, "Downloading ...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or null path means the download failed.
            if (TextUtils.isEmpty(result) == false) {
                File fileShare = new File(result);
                // A viewer left or rotated while the file downloaded shares nothing.
                if (fileShare != null && getActivity() != null) {


                    Uri fileUri = null;
                    // Prefers a content URI from the FileProvider authority; if that throws for
                    // any reason, it falls back to a plain file URI for the same file.
                    try {
                        fileUri = FileProvider.getUriForFile(
                                Utils.applicationContext,
                                getString(R.string.file_provider_authority),
                                fileShare);
                    } catch (NullPointerException e) {
                        fileUri = Uri.fromFile(fileShare);
                    } catch (Exception e) {
                        fileUri = Uri.fromFile(fileShare);
                    }


                    if (fileUri != null) {
                        final Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // The MIME type is always image/jpeg, whatever extension the file name
                        // received.
                        share.setType("image/jpeg");
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.action_share)));
                    }


                }

            } else {
                Toast.makeText(context, "Download error: ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static, so it holds no reference to the outer fragment; it learns about taps only through
     * the listener that the adapter sets.
     */
    public static class PhotoFragmentItem extends Fragment {
        private ImageView fullImageView;
        private ProgressBar progressBar;

        private PhotoViewAttacher mAttacher;

        public static final String URL_KEY = "url_key";
        private String photoUrl;

        private PhotoClickListener listener;

        public static PhotoFragmentItem instanciate(String url) {
            PhotoFragmentItem item = new PhotoFragmentItem();
            Bundle bundle = new Bundle();
            bundle.putString(URL_KEY, url);
            item.setArguments(bundle);
            return item;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The URL comes only from the arguments set in instanciate, so a page rebuilt by the
            // fragment manager recovers the same URL.
            photoUrl = getArguments().getString(URL_KEY);
        }

        @Override
        public void onResume() {
            super.onResume();
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume,
            // so these globals describe the page on screen.
            PhotoViewerFragment.photoUrl = photoUrl;
            ViewerActivity.isPhotoViewerShowing = true;
        }

        @Override
        public void onPause() {
            super.onPause();
            PhotoViewerFragment.photoUrl = "";
            ViewerActivity.isPhotoViewerShowing = false;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_fb_photoviewer_item, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            fullImageView = view.findViewById(R.id.fullSizedImage);
            progressBar = view.findViewById(R.id.image_progress);
            // The attacher wraps the ImageView to provide pinch-zoom and tap detection, and it has
            // to exist before loadImage runs, because the success callback updates it.
            mAttacher = new PhotoViewAttacher(fullImageView);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (listener != null) listener.onPhotoClick();
                }

                public void onOutsidePhotoTap() {
                }
            });
            // Loading starts once the view exists, since Picasso's fit() needs the target view in
            // order to measure it.
            loadImage(photoUrl);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the attacher's hold on the image view; it assumes onViewCreated ran and
            // created mAttacher.
            mAttacher.cleanup();
        }

        private void loadImage(String url) {
            // An empty URL loads nothing and leaves the progress bar showing.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getActivity().getApplicationContext())
                        .load(url)
                        .fit().centerInside()
                        .into(fullImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                                // Refreshes the zoom state so that it matches the newly set
                                // drawable; the progress bar is hidden on either outcome.
                                mAttacher.update();
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }

        public PhotoClickListener getListener() {
            return listener;
        }

        public void setListener(PhotoClickListener listener) {
            this.listener = listener;
        }
    }


    /**
     * Casts the host to ViewerActivity, so this fragment must be hosted by that activity.
     */
    public void hideToolBar() {

        if (getActivity() != null) {
            ((ViewerActivity) getActivity()).hideToolBar();
        }

    }

    /**
     * On the first call isHidden is false, so the buttons become GONE, the flag turns true and the
     * background turns black; the next call reverses all three. The comment button is toggled only
     * when a link exists, which keeps it GONE otherwise.
     */
    public void hide() {
        hideToolBar();
        saveButton.setVisibility(isHidden ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(isHidden ? View.VISIBLE : View.GONE);
        wallpaperButton.setVisibility(isHidden ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(commentLink))
            commentButton.setVisibility(isHidden ? View.VISIBLE : View.GONE);
        isHidden = !isHidden;

        if (isHidden) {
            if (barRoot != null) barRoot.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            if (barRoot != null) barRoot.setBackgroundColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void onPhotoClick() {
        hide();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // an empty result means the request was cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Download wins when both flags are set; each action clears its own flag,
                    // so a later grant after a share request shares.
                    if (isDownloadPhoto) downloadPhoto();
                    else if (isSharing) sharePhoto();
                } else {
                    Snackbar.make(getView().findViewById(R.id.root), getString(R.string.permission_not_granted), Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Checks the same single permission that the save and share buttons request.
     */
    private boolean hasStoragePermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Downloads the image with Picasso and sets it as the device wallpaper, showing a blocking
     * progress dialog for the whole time. A null result stands for either failure.
     */
    class WallpapersFromURL extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog dialog;
        FragmentActivity activity;

        public WallpapersFromURL(FragmentActivity activity) {
            this.activity = activity;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog belongs to the activity captured in the constructor and is shown before
            // the background work begins.
            dialog = ProgressDialog.show(activity, "Set As Wallpaper",
                    "Downloading file. Please wait...");
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String photoUrl = strings[0];
            Bitmap bitmap;
            try {

                // Picasso's get() blocks, so it is called only here on the background thread;
                // skipping the memory cache forces a fresh fetch.
                bitmap = Picasso
                        .with(activity)
                        .load(photoUrl)
                        .skipMemoryCache()
                        .get();
                // The wallpaper is set on the background thread as well, because setBitmap does
                // blocking work.
                WallpaperManager wallMng = WallpaperManager.getInstance(activity);
                try {
                    // A failure to set the wallpaper returns null, as a failed download does,
                    // so no success toast shows.
                    wallMng.setBitmap(bitmap);
                } catch (IOException ex) {
                    return null;
                }
                return bitmap;
            } catch (IOException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The dialog is dismissed in every case, including when the download failed and no
            // toast is shown, unless the viewer was left or rotated and the dialog went with it.
            if (getActivity() != null) dialog.dismiss();
            // The success toast appears only when both the download and the wallpaper call
            // succeeded.
            if (bitmap != null) {
                Toast.makeText(activity,
                        "The wallpaper has been set successfully!",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }
}
