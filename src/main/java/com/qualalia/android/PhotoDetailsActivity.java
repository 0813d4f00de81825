/*
 * Shows the details screen for one photo. It takes a parcelable photo item from the launching
 * intent and fills the collapsing header, the stats, the author block and the tag views from it,
 * then loads similar photos into a horizontal list on a background task. The favourite state is
 * not held in a field: it is read back from a JSON list in app preferences each time the button or
 * menu is drawn, so a toggle writes the list and then redraws. Download, wallpaper and share each
 * pick an image entry by trying max, then image, then preview. Downloads go through the system
 * download manager or, where it is unavailable, a task that saves a bitmap itself; a missing
 * storage permission stores the URL so the permission callback can resume.
 */
package com.qualalia.android;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import androidx.annotation.NonNull;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Explode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualalia.android.adapter.SimilarAdapter;
import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.BgrPhotoRecents;
import com.qualalia.android.model.Images;
import com.qualalia.android.model.Tags;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jaltezo.facebook.lite.custome.Utils;

import retrofit2.Call;

/**
 * Acts as its own click listener: onClick dispatches on view id for each view that setups
 * registers, so a new button needs both a registration there and a case in the switch.
 */
public class PhotoDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Similar photos for the horizontal list. The same list object goes to the adapter and to the
     * full viewer, so the load task fills it in place rather than replacing it.
     */
    ArrayList<BgrPhotoItem> bgrPhotoItems;
    TextView title, description, license, views, likes, comments, download;
    ImageView header, userAvatar;
    CollapsingToolbarLayout collapsingToolbar;
    TextView userName, userHomePage, userDesc, userLocation;
    Toolbar toolbar;
    ViewGroup tags;

    TextView similarTitle;
    RecyclerView similarRecycler;
    SimilarAdapter photoAdapter;
    LinearLayoutManager mLayoutManager;

    FloatingActionButton fab;

    /**
     * The photo being shown, read from the intent extra. The methods below dereference it without
     * checks, and onCreate makes that hold by finishing early when it is missing.
     */
    BgrPhotoItem qhdPhotoItem;
    LinearLayout layoutBanner;
    ProgressDialog mProgressDialog;

    /**
     * Request code matched in onRequestPermissionsResult to tell the storage request apart from
     * others.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Set when a download is deferred for the permission prompt; currentUrlPhoto then holds the
     * URL to resume with.
     */
    boolean isDownloadPhoto = false;
    String currentUrlPhoto;
    ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_details);
        init();
        toolbar.setNavigationIcon(R.drawable.nav_back);
        setSupportActionBar(toolbar);
        // The key must match the one that the preview, viewer and wallpaper-done screens receive
        // below, since the same item is passed on under it.
        qhdPhotoItem = getIntent().getParcelableExtra("bgr.photo.item.index");
        // Without the photo extra there is nothing to show, so the screen closes; the return keeps
        // the rest of onCreate from dereferencing null.
        if (qhdPhotoItem == null) {
            finish();
            return;
        }
        collapsingToolbar.setTitle(qhdPhotoItem.getTitle());
        // The transparent expanded colour hides the title while the header image is fully open; it
        // appears in white only once the bar collapses.
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        updateFavorites();
        setups();
        updatePhotoInformation();
        updateTags();
    }

    /**
     * Looks up every view from the inflated layout. It must run after setContentView and before
     * any other method here touches a view field, or those fields are still null.
     */
    void init() {
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.collapsing);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        license = findViewById(R.id.license);
        views = findViewById(R.id.views);
        likes = findViewById(R.id.likes);
        comments = findViewById(R.id.comments);
        download = findViewById(R.id.download);
        header = findViewById(R.id.header);
        //
        userAvatar = findViewById(R.id.avatar);
        userName = findViewById(R.id.user_name);
        userHomePage = findViewById(R.id.user_homepage);
        userDesc = findViewById(R.id.user_description);
        userLocation = findViewById(R.id.user_location);
        //
        tags = findViewById(R.id.tags);
        similarTitle = findViewById(R.id.similar);
        similarRecycler = findViewById(R.id.similarRecycler);
        //
        fab = findViewById(R.id.fabFavorite);
        layoutBanner = findViewById(R.id.layoutBanner);
        //
        loading = findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View v) {
        // Both preview branches open the viewer at position 0, but only the header tap also passes
        // the similar-photos list.
        switch (v.getId()) {
            case R.id.fabFavorite:
                toggleFavPhoto();
                updateFavorites();
                break;
            case R.id.btnDownload:
                download();
                break;
            case R.id.btnWallpaper:
                setWallpapers();
                break;
            case R.id.btnPreview:
                Intent intentPreview = new Intent(PhotoDetailsActivity.this, PhotoViewerActivity.class);
                intentPreview.putExtra("bgr.photo.item.index", qhdPhotoItem);
                intentPreview.putExtra("position", 0);
                startActivity(intentPreview);
                break;
            case R.id.header:
                //Open Viewer
                Intent intentViewer = new Intent(PhotoDetailsActivity.this, PhotoViewerActivity.class);
                intentViewer.putExtra("bgr.photo.item.index", qhdPhotoItem);
                intentViewer.putExtra("position", 0);
                intentViewer.putParcelableArrayListExtra("bgr.photo.item.list", bgrPhotoItems);
                startActivity(intentViewer);
                break;
            // Tapping either the avatar or the name leads to the author's profile.
            case R.id.avatar:
            case R.id.user_name:
                moveToUserProfile();
                break;
        }
    }

    /**
     * Parses the stored JSON favourites on every call and matches by id, so a separately parsed
     * copy of the same photo still counts. Absent or empty storage means not a favourite. Example:
     * stored ids [5, 9] with current id 9 give index 1, so the result is true.
     */
    public boolean isFavPhoto() {
        if (qhdPhotoItem != null) {
            String strPhotos = AppPreferences.getFavPhotos();
            if (!TextUtils.isEmpty(strPhotos)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures the generic list type, so Gson builds
                // BgrPhotoItem objects rather than generic maps.
                ArrayList<BgrPhotoItem> photos = gson.fromJson(strPhotos, new TypeToken<List<BgrPhotoItem>>() {
                }.getType());
                int indexOf = -1;
                for (BgrPhotoItem photo : photos) {
                    if (photo.getId() == qhdPhotoItem.getId()) {
                        indexOf = photos.indexOf(photo);
                        break;
                    }
                }
                return indexOf >= 0;
            }
        }
        return false;
    }

    /**
     * Removes the stored item whose id matches the current photo, or appends the current photo
     * when none matches, then writes the list back as JSON. Example: stored ids [5, 9] with
     * current 9 leave [5]; with current 7 they become [5, 9, 7].
     */
    public void toggleFavPhoto() {
        if (qhdPhotoItem != null) {
            String strPhotos = AppPreferences.getFavPhotos();
            if (!TextUtils.isEmpty(strPhotos)) {
                Gson gson = new Gson();
                ArrayList<BgrPhotoItem> photos = gson.fromJson(strPhotos, new TypeToken<List<BgrPhotoItem>>() {
                }.getType());
                int indexOf = -1;
                for (BgrPhotoItem photo : photos) {
                    if (photo.getId() == qhdPhotoItem.getId()) {
                        indexOf = photos.indexOf(photo);
                        break;
                    }
                }
                if (indexOf >= 0) {
                    photos.remove(indexOf);
                } else {
                    photos.add(qhdPhotoItem);
                }
                // An emptied list is stored as null rather than "[]", so the "nothing stored"
                // branches here and in isFavPhoto handle it.
                if (photos.isEmpty()) {
                    AppPreferences.setFavPhotos(null);
                    return;
                }
                AppPreferences.setFavPhotos(gson.toJson(photos));
            } else {
                // Nothing is stored yet, so the new list holds only this photo.
                List<BgrPhotoItem> photos = new ArrayList<>();
                photos.add(qhdPhotoItem);
                AppPreferences.setFavPhotos(new Gson().toJson(photos));
            }
        }
    }

    /**
     * Registers the click handlers, loads the header image and binds the similar-photos list. It
     * needs qhdPhotoItem set, which is why onCreate calls it only after the null check.
     */
    void setups() {
        userAvatar.setOnClickListener(this);
        userName.setOnClickListener(this);

        findViewById(R.id.btnDownload).setOnClickListener(this);
        findViewById(R.id.btnPreview).setOnClickListener(this);
        findViewById(R.id.btnWallpaper).setOnClickListener(this);
        //
        findViewById(R.id.fabFavorite).setOnClickListener(this);
        findViewById(R.id.header).setOnClickListener(this);
        //
        Images images = qhdPhotoItem.getImagesHashMap().get("image");
        if (images == null) {
            images = qhdPhotoItem.getImagesHashMap().get("preview");
        }
        if (images != null) {
            // Resizes to the device width by the app bar height and centre-crops so the header
            // fills the bar. Both callbacks hide the spinner, so it is removed on failure as well
            // as success.
            Picasso.with(this).load(images.getUrl())
                    .resize(AppDevice.getDeviceWidth(), getResources().getDimensionPixelSize(R.dimen.appbar_height))
                    .centerCrop().into(header, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    loading.setVisibility(View.GONE);
                }
            });
        }
        // The list is created once and then reused, so the fetch below starts only while it is
        // still empty.
        if (bgrPhotoItems == null) bgrPhotoItems = new ArrayList<>();
        // Horizontal and not reversed, so the first similar photo sits at the start edge.
        mLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        photoAdapter = new SimilarAdapter(bgrPhotoItems, this);
        similarRecycler.setAdapter(photoAdapter);
        similarRecycler.setLayoutManager(mLayoutManager);
        if (bgrPhotoItems.isEmpty()) new LoadListSimilarPhotos().execute();
    }

    /**
     * Fills the text fields from the photo. An empty title, description, author description or
     * location hides its view instead of leaving a blank line.
     */
    void updatePhotoInformation() {
        title.setText(qhdPhotoItem.getTitle());
        title.setVisibility(TextUtils.isEmpty(qhdPhotoItem.getTitle()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(qhdPhotoItem.getDescription())) {
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // text.
            description.setText(Html.fromHtml(qhdPhotoItem.getDescription()));
        }
        description.setVisibility(TextUtils.isEmpty(qhdPhotoItem.getDescription()) ? View.GONE : View.VISIBLE);
        //
        license.setText(Utils.getLicenseText(qhdPhotoItem.getLicense().getType()));
        license.setCompoundDrawablesWithIntrinsicBounds(Utils.getLicenseIcon(qhdPhotoItem.getLicense().getType()), 0, 0, 0);
        // All four counters go through the same formatter, so they share one display style.
        views.setText(Utils.formatDownloadCount(qhdPhotoItem.getViews_count()));
        likes.setText(Utils.formatDownloadCount(qhdPhotoItem.getLikes_count()));
        comments.setText(Utils.formatDownloadCount(qhdPhotoItem.getComments_count()));
        download.setText(Utils.formatDownloadCount(qhdPhotoItem.getDownloads_count()));
        //
        Picasso.with(this).load(qhdPhotoItem.getUser().getAvatar().getUrl()).resize(Utils.dp(40), Utils.dp(40)).centerCrop().transform(new CircleTransform()).into(userAvatar);
        userName.setText(qhdPhotoItem.getUser().getName());
        userHomePage.setText(qhdPhotoItem.getUser().getHomepage());
        userDesc.setText(qhdPhotoItem.getUser().getDescription());
        userDesc.setVisibility(TextUtils.isEmpty(qhdPhotoItem.getUser().getDescription()) ? View.GONE : View.VISIBLE);
        // Visibility follows the raw location rather than the formatted text, so an empty location
        // hides the line instead of showing the bare prefix.
        userLocation.setText(String.format("Location: %s", qhdPhotoItem.getUser().getLocation()));
        userLocation.setVisibility(TextUtils.isEmpty(qhdPhotoItem.getUser().getLocation()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds one clickable view per tag to the tags container, each prefixed with # and opening
     * TagsActivity with that tag. A null or empty tag list adds nothing.
     */
    void updateTags() {
        if (qhdPhotoItem.getTags() != null && !qhdPhotoItem.getTags().isEmpty()) {
            for (final Tags tag : qhdPhotoItem.getTags()) {
                // Inflated without a parent, so no layout params come from the XML; they are
                // supplied when the view is added below.
                TextView tagItem = (TextView) LayoutInflater.from(this).inflate(R.layout.tags_item, null, false);
                tagItem.setText("#" + tag.getTag());
                tagItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PhotoDetailsActivity.this, TagsActivity.class);
                        // The loop variable is final so the click listener can capture this tag
                        // rather than the last one.
                        intent.putExtra("key.tags", tag);
                        startActivity(intent);
                    }
                });
                tags.addView(tagItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Must run after toggleFavPhoto so the button and menu reflect the newly stored state.
     */
    void updateFavorites() {
        if (isFavPhoto()) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            fab.setImageResource(R.drawable.ic_like);
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            fab.setImageResource(R.drawable.ic_unlike);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Passes the photo's user object to the profile screen under its own key.
     */
    void moveToUserProfile() {
        Intent intent = new Intent(PhotoDetailsActivity.this, UserProfileActivity.class);
        intent.putExtra("index.user", qhdPhotoItem.getUser());
        startActivity(intent);
    }

    void download() {
        // Picks the largest entry available, trying max, then image, then preview.
        Images images = qhdPhotoItem.getImagesHashMap().get("max");
        if (images == null)
            images = qhdPhotoItem.getImagesHashMap().get("image");
        if (images == null)
            images = qhdPhotoItem.getImagesHashMap().get("preview");
        downloadCurrentUrl(images.getUrl());
    }

    void setWallpapers() {
        Images images = qhdPhotoItem.getImagesHashMap().get("max");
        if (images == null)
            images = qhdPhotoItem.getImagesHashMap().get("image");
        if (images == null)
            images = qhdPhotoItem.getImagesHashMap().get("preview");
        // Both fetching the bitmap and setting the wallpaper run on the task's background thread.
        new WallpapersFromURL(this).execute(images.getUrl());
    }

    /**
     * Shares the image URL as plain text, not the image file itself.
     */
    void sharePhotos(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_details, menu);
        // The title reflects the stored state when the menu is first built; onPrepareOptionsMenu
        // repeats this so it stays current after supportInvalidateOptionsMenu.
        MenuItem itemAddFavorite = menu.findItem(R.id.action_add_to_favorites);
        itemAddFavorite.setTitle(isFavPhoto() ? R.string.action_remove_favorite : R.string.action_add_favorite);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemAddFavorite = menu.findItem(R.id.action_add_to_favorites);
        itemAddFavorite.setTitle(isFavPhoto() ? R.string.action_remove_favorite : R.string.action_add_favorite);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_to_favorites:
                toggleFavPhoto();
                updateFavorites();
                break;
            case R.id.action_set_as_wallpaper:
                setWallpapers();
                break;
            case R.id.action_download:
                download();
                break;
            case R.id.action_share:
                // Share uses the same max, image, preview fallback as download and wallpaper.
                Images images = qhdPhotoItem.getImagesHashMap().get("max");
                if (images == null)
                    images = qhdPhotoItem.getImagesHashMap().get("image");
                if (images == null)
                    images = qhdPhotoItem.getImagesHashMap().get("preview");
                sharePhotos(images.getUrl());
                break;
            default:
                // Unhandled items go to the superclass; each handled case falls through to return
                // true below.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Check the write external storage permission
     */
    public static boolean checkWriteExternalPermission(Context context) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Download a photo from server
     */
    public void downloadCurrentUrl(String photoUrl) {
        // Without write permission, this asks for it and remembers the URL, and
        // onRequestPermissionsResult calls back into this method once permission is granted. The
        // toast appears at once, before the user answers.
        if (!checkWriteExternalPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            isDownloadPhoto = true;
            currentUrlPhoto = photoUrl;
            Toast.makeText(this, "No permission to write on storage!", Toast.LENGTH_LONG).show();
            return;
        }
        // Falls back to the in-app task when the download manager is unavailable.
        if (!Utils.isDownloadManagerAvailable(this)) {
            downloadByAsyncTask(photoUrl);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(photoUrl));
        request.setDescription("Wallpaper Photos");
        request.setTitle("Downloading by Wallpaper HD+");

        // These two calls exist from API 11. The notification stays visible after the download
        // completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The file name joins local time fields with dashes and no zero padding, and
        // Calendar.MONTH counts from 0. For example year Y, month index 2, day 4 at 9:05:07 gives
        // Y-2-4-9-5-7.jpg.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        String month = "-" + cal.get(Calendar.MONTH);
        String day = "-" + cal.get(Calendar.DAY_OF_MONTH);
        String hour = "-" + cal.get(Calendar.HOUR_OF_DAY);
        String minute = "-" + cal.get(Calendar.MINUTE);
        String seconds = "-" + cal.get(Calendar.SECOND);

        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                year + month + day + hour + minute + seconds + ".jpg");

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system service performs the transfer and shows the
        // notification.
        manager.enqueue(request);

    }

    /**
     * Builds the progress dialog before starting the task, because the task's onPreExecute shows
     * this same dialog through the outer field.
     */
    private void downloadByAsyncTask(String imgUrl) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading");
        mProgressDialog.setTitle("Please wait...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelable, so the back key can dismiss it and trigger the cancel listener set below.
        mProgressDialog.setCancelable(true);

        final DownloadTask downloadTask = new DownloadTask(this);
        downloadTask.execute(imgUrl);

        // Cancelling the dialog cancels the task with interruption; onPostExecute then does not
        // run, so onCancelled releases the wake lock.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // An empty results array counts as a denial, the same as an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isDownloadPhoto && !TextUtils.isEmpty(currentUrlPhoto))
                        downloadCurrentUrl(currentUrlPhoto);
                    else if (!TextUtils.isEmpty(currentUrlPhoto))
                        sharePhotos(currentUrlPhoto);
                } else {
                    Snackbar.make(findViewById(R.id.coordinator), getString(R.string.permission_not_granted), Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Task Load Photos List By Similar
     */
    class LoadListSimilarPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<BgrPhotoItem> doInBackground(Void... params) {
            List<BgrPhotoItem> photoItems = null;
            try {
                Call<BgrPhotoRecents> bgrPhotosCall = BgrApi.getBgrService().listPhotoBySimilar(qhdPhotoItem.getUuid());
                if (bgrPhotosCall != null) {
                    // execute blocks until the response arrives, and body is null for an
                    // unsuccessful response.
                    BgrPhotoRecents photoRecents = bgrPhotosCall.execute().body();
                    if (photoRecents != null && photoRecents.getBgrPhotoItems() != null && !photoRecents.getBgrPhotoItems().isEmpty()) {
                        photoItems = photoRecents.getBgrPhotoItems();
                    }
                }
            } catch (Exception ignored) {
            }
            return photoItems;
        }

        @Override
        protected void onPostExecute(List<BgrPhotoItem> photoFinderItems) {
            if (photoFinderItems != null && !photoFinderItems.isEmpty()) {
                Log.e("BGR", "Size: " + photoFinderItems.size());
                // Clearing and then adding keeps the same list instance that the adapter and the
                // viewer intent hold.
                bgrPhotoItems.clear();
                bgrPhotoItems.addAll(photoFinderItems);
                photoAdapter.notifyDataSetChanged();
            }
            // Visibility follows the list's final contents, so a failed load with no earlier items
            // hides both the title and the list.
            if (!bgrPhotoItems.isEmpty()) {
                similarTitle.setVisibility(View.VISIBLE);
                similarRecycler.setVisibility(View.VISIBLE);
            } else {
                similarRecycler.setVisibility(View.GONE);
                similarTitle.setVisibility(View.GONE);
            }
            super.onPostExecute(photoFinderItems);
        }
    }

    /**
     * Fetches the image as a bitmap and writes it as a JPEG at quality 100 into the public
     * Downloads folder, named from the current time like the download-manager path. It shows and
     * dismisses the activity's mProgressDialog, so downloadByAsyncTask must create it first.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {

            try {
                // Picasso's get call is synchronous and may only run off the main thread, which
                // doInBackground provides.
                Bitmap bitmap = Picasso.with(context).load(sUrl[0]).get();
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                String month = "-" + cal.get(Calendar.MONTH);
                String day = "-" + cal.get(Calendar.DAY_OF_MONTH);
                String hour = "-" + cal.get(Calendar.HOUR_OF_DAY);
                String minute = "-" + cal.get(Calendar.MINUTE);
                String seconds = "-" + cal.get(Calendar.SECOND);

                File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        year + month + day + hour + minute + seconds + ".jpg");
                OutputStream outStream = new FileOutputStream(imgFile);
                // The decoded bitmap is encoded again, so the saved file is JPEG whatever the
                // source format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                Log.e("DownloadTask", String.valueOf(e.getMessage()));
                Log.e("DownloadTask", String.valueOf(e.getMessage()));
                return e.toString();
            }
            // Returns null only once the file is written; a failure returns its description.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; it is released in
            // onPostExecute, or in onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the lock taken in onPreExecute, then closes the dialog and reports the
            // result string or success.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "File saved in Download folder", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }
    }

    /**
     * Shows a blocking progress dialog, downloads the bitmap and applies it with WallpaperManager
     * in the background, then after a short delay dismisses the dialog and either reports failure
     * or opens the done screen.
     */
    class WallpapersFromURL extends AsyncTask<String, Void, Bitmap> {
        PhotoDetailsActivity activity;
        ProgressDialog dialog;

        public WallpapersFromURL(PhotoDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(PhotoDetailsActivity.this, "Set As Wallpaper", "Downloading file. Please wait...");
        }

        protected Bitmap doInBackground(String... args) {
            // Only the first argument is used, as the image URL.
            String imgUrl = args[0];
            Bitmap bitmap;
            WallpaperManager wallpaperManager;

            try {
                bitmap = Picasso.with(activity).load(imgUrl).get();
                wallpaperManager = WallpaperManager.getInstance(activity);
                try {
                    // A failure to set the wallpaper returns null, as a failed download does.
                    wallpaperManager.setBitmap(bitmap);
                } catch (IOException ignored) {
                    return null;
                }
            } catch (IOException ignored) {
                // A failed download returns null, and onPostExecute then reports the error instead
                // of opening the done screen.
                return null;
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            // Waits 800 ms before dismissing. The new Handler binds to the main looper because
            // onPostExecute runs on the main thread, so the runnable can touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    if (image == null) {
                        Toast.makeText(activity, "Set wallpaper error", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent wallpaper = new Intent(PhotoDetailsActivity.this, SetWallpaperDoneActivity.class);
                    wallpaper.putExtra("bgr.photo.item.index", qhdPhotoItem);
                    // Scene transitions with Explode need Lollipop, so earlier versions start the
                    // done screen without an animation.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(wallpaper);
                    } else {
                        getWindow().setExitTransition(new Explode());
                        startActivity(wallpaper, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                    }
                }
            }, 800);
        }
    }
}
