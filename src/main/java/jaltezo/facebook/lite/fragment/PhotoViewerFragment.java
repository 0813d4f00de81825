/*
 * Shows a swipeable full-screen gallery of photo URLs or local file paths, with save and share
 * buttons and an optional comment button. newInstance packs the title, URL list, start index and
 * comment link into arguments, and onCreate unpacks them. onViewCreated then builds a pager whose
 * adapter creates one PhotoFragmentItem per entry. Each page loads its image with Picasso, may
 * swap in a larger version found by a background lookup, and forwards taps back here so hide() can
 * toggle the controls and the host toolbar. The resumed page publishes its URL in the static
 * photoUrl and sets ViewerActivity.isPhotoViewerShowing, and clears both on pause. Sharing a
 * remote photo first downloads it in DownloadAndShareTask, then offers the file through a send
 * chooser.
 */
package jaltezo.facebook.lite.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.custome.CustomViewPager;
import jaltezo.facebook.lite.custome.Utils;

import com.qualalia.android.PhotoClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewerFragment extends Fragment implements PhotoClickListener {

    /**
     * Entries are either remote URLs starting with "http" or local file paths; the save and share
     * buttons branch on that prefix.
     */
    private ArrayList<String> photoUrls;
    private int startPosition;
    private CustomViewPager viewPager;
    private View saveImageView, shareImageView, commentImageView;
    private String title, commentLink, commentCount;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * False at start; hide() shows the controls when it is true and hides them when it is false,
     * then flips it.
     */
    private boolean controlsVisible;

    /**
     * Holds the URL of whichever page is currently resumed, and is set to "" when that page
     * pauses.
     */
    public static String photoUrl;

    /**
     * The argument keys used here must match those read in onCreate and written in
     * onSaveInstanceState.
     */
    public static PhotoViewerFragment newInstance(String title, ArrayList<String> photoUrls, int startPosition, String commentLink, String commentCount){
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putStringArrayList("photo_url", photoUrls);
        args.putString("comment_link", commentLink);
        args.putString("comment_count", commentCount);
        args.putInt("start_position", startPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority; saved state is read only when the fragment has no arguments.
        if (getArguments() != null) {
            title = getArguments().getString("title_key");
            photoUrls = getArguments().getStringArrayList("photo_url");
            commentLink = getArguments().getString("comment_link");
            startPosition = getArguments().getInt("start_position");
            commentCount = getArguments().getString("comment_count");
        } else {
            title = savedInstanceState.getString("title_key");
            photoUrls = savedInstanceState.getStringArrayList("photo_url");
            commentLink = savedInstanceState.getString("comment_link");
            startPosition = savedInstanceState.getInt("start_position");
            commentCount = savedInstanceState.getString("comment_count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_viewer, container, false);
    }

    @Override
    public void onPhotoClick() {
        hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a ViewerActivity, because the cast is unchecked and throws otherwise.
        if(isAdded()) {
            ((ViewerActivity) getActivity()).setToolbarColor(R.color.black_80_percent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("photo_url", photoUrls);
        outState.putString("title_key", title);
        // Saves the page shown now rather than the original start index, so a restored viewer
        // reopens on the same photo.
        outState.putInt("start_position", viewPager.getCurrentItem());
        outState.putString("comment_link", commentLink);
        outState.putString("comment_count", commentCount);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        saveImageView = view.findViewById(R.id.save_image);
        shareImageView = view.findViewById(R.id.share_image);
        commentImageView = view.findViewById(R.id.comment_image);

        viewPager = view.findViewById(R.id.photo_viewer_view_pager);
        Log.e(PhotoViewerFragment.class.getName(), startPosition + " ");
        pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), this);
        // The adapter has to be set before setCurrentItem, because the pager has no pages to move
        // to until then.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = viewPager.getCurrentItem();
                    String currentUrl = photoUrls.get(position);
                    // An empty or "http" entry is remote and handed to the activity to download;
                    // any other entry is a local path, taken to be already saved.
                    if (TextUtils.isEmpty(currentUrl) || currentUrl.startsWith("http")) {
                        if(getActivity() != null) {
                            ((ViewerActivity) getActivity()).downloadCurrentUrl(photoUrls.get(position));
                        }
                    } else {
                        Toast.makeText(getActivity(), "This photo has been downloaded.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = viewPager.getCurrentItem();
                    String currentUrl = photoUrls.get(position);
                    shareOrDownload(currentUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The comment button appears only when there is a comment link; its count label is filled,
        // at 12sp, only when a count is also given.
        if(!Utils.isEmpty(commentLink)) {
            commentImageView.setVisibility(View.VISIBLE);
            if(!Utils.isEmpty(commentCount)) {
                TextView commentTv = commentImageView.findViewById(R.id.photo_viewer_comment_tv);
                commentTv.setText(commentCount);
                commentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            commentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ViewerActivity.class);
                    intent.setAction("view_link");
                    // A relative link such as "/photo.php?id=1" gets the mobile site host
                    // prefixed. The rewritten link is stored back in the field, so later taps skip
                    // this step.
                    if (!commentLink.startsWith("http") && !commentLink.startsWith("https")) {
                        commentLink = "https://m.facebook.com" + commentLink;
                    }
                    intent.putExtra("photo_url", commentLink);
                    intent.putExtra("just_comment", true);
                    // Because it is started from the activity, the result goes to the activity and
                    // not to this fragment.
                    getActivity().startActivityForResult(intent, 12345);
                }
            });
        }
        if(getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Tap trace: controlsVisible starts false, so the first tap sets save, share and comment to
     * GONE and flips the flag to true; the next tap shows them again. Every tap also asks the host
     * to hide its toolbar. The comment button is left untouched when there is no link, so it stays
     * hidden.
     */
    public void hide() {
        hideToolBar();
        saveImageView.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        shareImageView.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        if(!Utils.isEmpty(commentLink)) {
            commentImageView.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        }
        controlsVisible = !controlsVisible;
    }

    public void hideToolBar()
    {
        // Returns early when detached, since there is then no host activity to cast.
        if(getActivity() == null)
            return;
        ((ViewerActivity)getActivity()).hideToolBar();
    }

    /**
     * Builds pages on demand from photoUrls, and gives each new page this fragment as its tap
     * listener.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter
    { PhotoClickListener clickListener;

        public PhotoPagerAdapter(FragmentManager fm, PhotoClickListener clickListener)
        {
            // Only the page shown is resumed, so only it publishes photoUrl (see onResume/onPause).
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.clickListener = clickListener;
        }

        @Override
        public int getCount()
        {
            // A null list gives an empty pager instead of throwing.
            return photoUrls == null ? 0 : photoUrls.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            PhotoFragmentItem fragmentItem = PhotoFragmentItem.instanciate(photoUrls.get(position));
            fragmentItem.setListener(clickListener);
            return fragmentItem;
        }
    }

    /**
     * One page: a zoomable image for a single URL or path. The URL is passed through arguments so
     * the page can be recreated without getItem.
     */
    public static class PhotoFragmentItem extends Fragment
    {
        /**
         * Starts as the argument URL and is replaced when PhotoIdLookupTask finds a larger one, so
         * onResume then publishes the larger URL.
         */
        private String url;
        public static final String URL_KEY = "url_key";
        private ImageView imageView;
        private ProgressBar progressBar;
        private PhotoViewAttacher photoViewAttacher;
        private PhotoClickListener listener;

        public static PhotoFragmentItem instanciate(String url)
        {
            PhotoFragmentItem fragmentItem = new PhotoFragmentItem();
            Bundle bundle = new Bundle();
            bundle.putString(URL_KEY, url);
            fragmentItem.setArguments(bundle);
            return fragmentItem;
        }

        public PhotoClickListener getListener() {
            return listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            url = getArguments().getString(URL_KEY);
            // A page restored by the fragment manager (getItem is not called) taps to its pager.
            if (listener == null && getParentFragment() instanceof PhotoClickListener) {
                listener = (PhotoClickListener) getParentFragment();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_photo_viewer_item, container, false);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the attacher created in onViewCreated.
            photoViewAttacher.cleanup();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Cleared on pause so that, while no page is in front, photoUrl reports no photo.
            photoUrl =  "";
            ViewerActivity.isPhotoViewerShowing = false;
        }

        @Override
        public void onResume() {
            super.onResume();
            photoUrl = url;
            ViewerActivity.isPhotoViewerShowing = true;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            imageView = view.findViewById(R.id.fullSizedImage);
            progressBar = view.findViewById(R.id.image_progress);

            // The attacher adds pinch zoom to the ImageView and reports taps. It must exist before
            // loadImage, whose success callback calls update on it.
            photoViewAttacher = new PhotoViewAttacher(imageView);
            photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if(listener != null) {
                        listener.onPhotoClick();
                    }
                }

                public void onOutsidePhotoTap() {

                }
            });
            loadImage(url);
        }

        public void setListener(PhotoClickListener clickListener) {
            this.listener = clickListener;
        }

        private void loadImage(String url){
            if(!Utils.isEmpty(url)){ 
                if(!url.startsWith("http")) {
                    url = "file://" + url;
                }  
                Picasso picasso = Picasso.with(getActivity().getApplicationContext());
                RequestCreator builder = picasso.load(url);
                builder.fit();
                builder.centerInside();
                builder.into(imageView,new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        photoViewAttacher.update();
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            if(url != null && url.startsWith("https://")) {
                if(Utils.checkIfPhotoUrlIsNotFullSize(url)) {
                    Utils.executeAsyncTask(new PhotoIdLookupTask(), url);
                }
            }
        }

        /**
         * Finds a larger image URL off the main thread: Utils extracts a photo id from the image
         * URL, and the API client returns a URL for that id.
         */
        private class PhotoIdLookupTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String photoUrl = null;
                // Any failure leaves null, which onPostExecute ignores, so the current image
                // stays.
                try {
                    String photoId = Utils.getPhotoIdFromImageUrl(url);
                    photoUrl = FacebookLightApplication.getFbApiClient(Utils.applicationContext).downloadPhotoById(photoId);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return photoUrl;
            }

            @Override
            protected void onPostExecute(String bigPhotoUrl) {
                super.onPostExecute(bigPhotoUrl);
                // The page may have been removed while the lookup ran, and loading into a detached
                // fragment is skipped.
                if(!isAdded()) {
                    return;
                }
                if(!Utils.isEmpty(bigPhotoUrl)) {
                    // This assigns the page's field, not a local variable, so the larger URL is
                    // also what onResume publishes.
                    url = bigPhotoUrl;
                    loadImage(url);
                }
            }
        }
    }

    /**
     * A remote entry needs write permission. Without it the activity is asked for permission and
     * nothing else happens, so the user must tap share again. A local path is shared directly as a
     * FileProvider content URI, with a plain file URI as fallback if that call throws.
     */
    private void shareOrDownload(final String url) {
        if(TextUtils.isEmpty(url) || url.startsWith("http")) {
            if(!((ViewerActivity)getActivity()).checkWriteExternalPermission(getActivity())) {
                Log.e("PhotoViewer", "no permission");
                ((ViewerActivity) getActivity()).askWriteExternalPermission();
                return;
            }
            Utils.executeAsyncTask(new DownloadAndShareTask(getActivity(), url));
        } else {
            File file;
            try {
                file = new File(url);
            } catch (Exception e2) {
                return;
            }
            Uri photoUri;
            try {
                photoUri = FileProvider.getUriForFile(Utils.applicationContext, getString(R.string.file_provider_authority), file);
            } catch(NullPointerException e) {
                try {
                    photoUri = Uri.fromFile(file);
                } catch (Exception e2) {
                    return;
                }
            } catch(Exception e2) {
                try {
                    photoUri = Uri.fromFile(file);
                } catch (Exception e) {
                    return;
                }
            }
            // A failure to build a URI or to start the chooser ends silently, without any message.
            try {
                if (photoUri == null) {
                    return;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                sendIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            } catch(Exception e2) {
            }
        }
    }

    /**
     * Downloads sourceUrl into a folder under the public Downloads directory on a worker thread,
     * then shares the saved file from the main thread.
     */
    private class DownloadAndShareTask extends AsyncTask<Void, Integer, String> {

        private Context context;
        private String sourceUrl;

        public DownloadAndShareTask(Context context, String sourceUrl) {
            this.context = context;
            this.sourceUrl = sourceUrl;
        }

        @Override
        protected String doInBackground(Void... params) {
            FileOutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                // The file name is year-month-day-hour-minute-second plus the extension from
                // Utils. Calendar.MONTH is zero-based, so January appears as 0.
                Calendar calendar = Calendar.getInstance();
                StringBuilder name = new StringBuilder();
                name.append(calendar.get(Calendar.YEAR));
                name.append("-" + calendar.get(Calendar.MONTH));
                name.append("-" + calendar.get(Calendar.DAY_OF_MONTH));
                name.append("-" + calendar.get(Calendar.HOUR_OF_DAY));
                name.append("-" + calendar.get(Calendar.MINUTE));
                name.append("-" + calendar.get(Calendar.SECOND));
                String ext = Utils.getFileExtension(sourceUrl);
                name.append(ext);

                String sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                String folderPath = sdCard + File.separator + "Video";

                File folder = new File(folderPath);
                // The mkdir result is ignored: an existing folder is fine, and any real failure
                // surfaces when the FileOutputStream is opened.
                folder.mkdir();

                URL url = new URL(sourceUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML," +
                        " like Gecko) Chrome/58.0.3029.110 Safari/537.36");
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                // getContentLength returns -1 when the length is unknown; adding one turns that
                // into 0, so the check below skips progress. A known length of 100000 becomes
                // 100001.
                int contentLength = connection.getContentLength() + 1;

                byte data[] = new byte[5048];
                long total = 0;
                int count;

                output = new FileOutputStream(new File(folder, name.toString()));
                input = connection.getInputStream();
                int progressCount = 0;

                // Reads up to 5048 bytes per chunk and publishes progress on chunks 0, 3, 6 and so
                // on. For example, after 50000 bytes of 100001 it reports 50000*100/100001 = 49.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                    total += count;
                    // publishing the progress....
                    if (contentLength > 0 && progressCount++ % 3 == 0) // only if total length is known
                    {publishProgress((int) (total * 100 / contentLength));}
                }
                // This saved path is what onPostExecute turns into a share URI.
                return folder.getAbsolutePath() + File.separator + name.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure null is returned, which onPostExecute reports as a download error.
                return null;
            } finally {
                // The streams and the connection are closed on both success and failure; a close
                // error is swallowed so it cannot replace the return value.
                try {
                    if (output != null) { output.close(); }
                    if (input != null) { input.close(); }
                    if (connection != null) {connection.disconnect();}
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, "Downloading ...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String s) {
            if(!Utils.isEmpty(s)) {
                File file = null;
                Uri photoUri = null;
                try {
                    file = new File(s);
                } catch (Exception e2) {
                    return;
                }
                try {
                    // Same fallback as shareOrDownload: a FileProvider URI first, then a plain
                    // file URI if that call throws.
                    photoUri = FileProvider.getUriForFile(Utils.applicationContext, getString(R.string.file_provider_authority), file);
                } catch(IllegalArgumentException | NullPointerException e) {
                    try {
                        photoUri = Uri.fromFile(file);
                    } catch (Exception e2) {
                        return;
                    }
                } catch (Exception e2) {
                    try  {
                        photoUri = Uri.fromFile(file);
                    } catch (Exception e1) {
                        return;
                    }
                }
                try {
                    if (photoUri == null) {
                        return;
                    }
                    final Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    sendIntent.setType("image/jpeg");
                    // The fragment may be gone by the time the download finishes, so the chooser
                    // starts only while it is still attached.
                    if (isAdded() && getActivity() != null) {
                        getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.action_share)));
                    }
                } catch(Exception ignored) {
                }
            } else {
                // A null or empty path from doInBackground means the download failed.
                Toast.makeText(context, "Download error: ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
