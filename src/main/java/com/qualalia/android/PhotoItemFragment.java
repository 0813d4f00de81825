/*
 * Shows one photo's detail page inside a pager: a collapsing header image, title, description,
 * license, counts, owner, tags and a horizontal row of similar photos fetched in the background.
 * onViewCreated runs the setup in a fixed order: init binds the views, the favorite button is
 * tinted, setups wires clicks and starts the header load and the similar-photo request, then text
 * fields and tag chips are filled and an ad banner is added when ads are enabled. Favorites live
 * in AppPreferences as one Gson JSON list, which isFavPhoto and toggleFavPhoto each parse afresh.
 * Download, share and wallpaper actions run through AsyncTasks or DownloadManager, and a storage
 * permission request stores the pending URL in currentUrlPhoto and the action in isDownloadPhoto,
 * so onRequestPermissionsResult can resume it.
 */
package com.qualalia.android;

import android.Manifest;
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
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualalia.android.adapter.SimilarAdapter;
import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.BgrPhotoRecents;
import com.qualalia.android.model.Images;
import com.qualalia.android.model.Tags;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.custome.Utils;

import retrofit2.Call;

/**
 * The fragment is its own click listener for every view wired in setups, and onClick dispatches by
 * view id.
 */
public class PhotoItemFragment extends Fragment implements View.OnClickListener {
  /**
   * Host activity, cast in onViewCreated and null before then.
   */
  AppCompatActivity context;
  /**
   * The photo shown, read in onCreate from the arguments under the key bgr.photo.item.index.
   */
  BgrPhotoItem qhdPhotoItem;
  Toolbar toolbar;
  CollapsingToolbarLayout collapsingToolbar;
  TextView title, description, likes, download, license, views, comments;
  ImageView header, userAvatar;
  TextView userName, userHomePage, userDesc, userLocation;
  RecyclerView similarRecycler;
  TextView similarTitle;
  SimilarAdapter photoAdapter;
  LinearLayoutManager mLayoutManager;
  ViewGroup tags;
  FloatingActionButton fab;
  ProgressDialog mProgressDialog;
  LinearLayout layoutBanner;
  AdView mAdView;

  /**
   * Backing list of SimilarAdapter, so LoadListSimilarPhotos clears and refills it in place rather
   * than replacing it.
   */
  ArrayList<BgrPhotoItem> bgrPhotoItemsSimilar;
  /**
   * The full list this page belongs to, set directly by instanciate rather than through the
   * arguments bundle, and handed to PhotoViewerActivity through its static field.
   */
  ArrayList<BgrPhotoItem> bgrPhotoItems;
  ProgressBar loading;
  /**
   * URL waiting on the storage permission result; isDownloadPhoto tells whether it is to be
   * downloaded (true) or shared (false).
   */
  String currentUrlPhoto;
  /**
   * Request code that onRequestPermissionsResult matches to resume a pending download or share.
   */
  static final int REQUEST_STORAGE = 1;
  int position;
  boolean isDownloadPhoto = false;

  /**
   * Position and photo go into the arguments bundle, which the framework keeps when it recreates
   * the fragment, while the list is assigned straight to a field.
   */
  public static PhotoItemFragment instanciate(int position, BgrPhotoItem bgrPhotoItem, ArrayList<BgrPhotoItem> bgrPhotoItems) {
    PhotoItemFragment fragmentItem = new PhotoItemFragment();
    fragmentItem.bgrPhotoItems=bgrPhotoItems;
    Bundle params = new Bundle();
    params.putInt("position", position);
    params.putParcelable("bgr.photo.item.index", bgrPhotoItem);
    fragmentItem.setArguments(params);
    return fragmentItem;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    qhdPhotoItem = getArguments().getParcelable("bgr.photo.item.index");
    // A missing position reads as 0.
    position = getArguments().getInt("position", 0);
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.activity_photo_details, container, false);
    // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
    // fragment.
    setHasOptionsMenu(true);
    return v;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    context = (AppCompatActivity) getActivity();

    // init must come first, because every later step here uses the views it binds.
    init();

    toolbar.setNavigationIcon(R.drawable.nav_back);
    // Only the page whose menu is visible takes the action bar now; other pages take it later
    // through setMenuVisibility.
    if (isMenuVisible()) context.setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Back finishes the whole host activity, not just this page.
        context.finish();
      }
    });
    collapsingToolbar.setTitle(qhdPhotoItem.getTitle());
    // A transparent expanded title means the title text is visible only once the toolbar
    // collapses.
    collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
    collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));

    // Relies on fab, which init has just bound.
    updateFavorites();

    setups();

    updatePhotoInformation();

    updateTags();

    // When ads are off, the banner area is hidden and no AdView is created, so mAdView stays null
    // for the lifecycle methods.
    if (!ApplicationLoader.isShowAds) layoutBanner.setVisibility(View.GONE);
    else addBanner();
  }

  /** The pager's current page (the one whose menu shows) has its toolbar as the action bar. */
  @Override public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    // This can run before onViewCreated, when both toolbar and context are still null; toolbar is
    // assigned after context, so the one null check covers both.
    if (menuVisible && toolbar != null) context.setSupportActionBar(toolbar);
  }

  void init() {
    // getView() is non-null only after onCreateView returns, which is why init is called from
    // onViewCreated.
    toolbar = getView().findViewById(R.id.toolbar);
    collapsingToolbar = getView().findViewById(R.id.collapsing);

    title = getView().findViewById(R.id.title);
    description = getView().findViewById(R.id.description);
    license = getView().findViewById(R.id.license);
    views = getView().findViewById(R.id.views);
    likes = getView().findViewById(R.id.likes);
    comments = getView().findViewById(R.id.comments);
    download = getView().findViewById(R.id.download);
    header = getView().findViewById(R.id.header);

    userAvatar = getView().findViewById(R.id.avatar);
    userName = getView().findViewById(R.id.user_name);
    userHomePage = getView().findViewById(R.id.user_homepage);
    userDesc = getView().findViewById(R.id.user_description);
    userLocation = getView().findViewById(R.id.user_location);

    tags = getView().findViewById(R.id.tags);

    similarTitle = getView().findViewById(R.id.similar);
    similarRecycler = getView().findViewById(R.id.similarRecycler);

    fab = getView().findViewById(R.id.fabFavorite);

    layoutBanner = getView().findViewById(R.id.layoutBanner);
    loading = getView().findViewById(R.id.loading);
    // MULTIPLY with white tints the indeterminate spinner of the loading bar.
    loading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    // The play badge appears only when the item has a live screen with a non-empty preview URL;
    // onClick, download and onRequestPermissionsResult use the same test to treat the item as a
    // video.
    getView().findViewById(R.id.playVideo).setVisibility(qhdPhotoItem.getLiveScreen() != null &&
        !TextUtils.isEmpty(qhdPhotoItem.getLiveScreen().getPreview()) ? View.VISIBLE : View.GONE);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.avatar:
      case R.id.user_name:
        moveToUserProfile();
        break;
      case R.id.btnDownload:
        download();
        break;
      case R.id.btnPreview:
        // The viewer reads the list from a static field, so it is set just before the activity
        // starts.
        PhotoViewerActivity.bgrPhotoItems=bgrPhotoItems;
        Intent intentPreview = new Intent(context, PhotoViewerActivity.class);
        intentPreview.putExtra("bgr.photo.item.index", qhdPhotoItem);
        intentPreview.putExtra("position", position);
        startActivity(intentPreview);
        break;
      case R.id.btnWallpaper:
        setWallpapers();
        break;
      case R.id.fabFavorite:
        toggleFavPhoto();
        // Refreshes the fab and invalidates the menu so both match the state the toggle just
        // stored.
        updateFavorites();
        break;
      case R.id.header:
        // A video item opens the fullscreen player with its preview URL; any other item opens the
        // photo viewer at this position.
        if (qhdPhotoItem.getLiveScreen() != null &&
            !TextUtils.isEmpty(qhdPhotoItem.getLiveScreen().getPreview())) {
          Intent intentViewer = new Intent(context, FullscreenActivity.class);
          intentViewer.putExtra(FullscreenActivity.VIDEO_URL_KEY, qhdPhotoItem.getLiveScreen().getPreview());
          startActivity(intentViewer);
        } else {
          PhotoViewerActivity.bgrPhotoItems=bgrPhotoItems;
          Intent intentViewer = new Intent(context, PhotoViewerActivity.class);
          intentViewer.putExtra("bgr.photo.item.index", qhdPhotoItem);
          intentViewer.putExtra("position", position);
          context.startActivity(intentViewer);
        }
        break;
    }
  }

  /**
   * Decodes the stored JSON list on every call and matches by id rather than by object, so a
   * stored copy with older field values still counts. For example, a stored list holding ids 7 and
   * 9 with the current id 9 gives index 1, so the result is true. The result is false when the
   * photo is null or nothing is stored.
   */
  public boolean isFavPhoto() {
    boolean result = false;
    if (qhdPhotoItem != null) {
      String favPhotos = AppPreferences.getFavPhotos();
      if (!TextUtils.isEmpty(favPhotos)) {
        ArrayList<BgrPhotoItem> bgrPhotoItems =
            new Gson().fromJson(favPhotos, new TypeToken<List<BgrPhotoItem>>() {
            }.getType());
        int index = -1;
        for (BgrPhotoItem item : bgrPhotoItems) {
          if (item.getId() == qhdPhotoItem.getId()) {
            index = bgrPhotoItems.indexOf(item);
            break;
          }
        }
        if (index >= 0) result = true;
      }
    }
    return result;
  }

  /**
   * Removes the photo when its id is already stored, appends it otherwise, and writes the list
   * back. Stored [A], toggling A leaves an empty list, which is saved as null. Toggling A again
   * then finds empty storage and takes the else branch, which saves [A].
   */
  public void toggleFavPhoto() {
    if (qhdPhotoItem != null) {
      String favPhotos = AppPreferences.getFavPhotos();
      if (!TextUtils.isEmpty(favPhotos)) {
        ArrayList<BgrPhotoItem> bgrPhotoItems =
            new Gson().fromJson(favPhotos, new TypeToken<List<BgrPhotoItem>>() {
            }.getType());
        int index = -1;
        for (BgrPhotoItem item : bgrPhotoItems) {
          if (item.getId() == qhdPhotoItem.getId()) {
            index = bgrPhotoItems.indexOf(item);
            break;
          }
        }

        if (index >= 0) {
          bgrPhotoItems.remove(index);
        } else {
          bgrPhotoItems.add(qhdPhotoItem);
        }

        // Saving null instead of "[]" makes the next read take the empty-storage branch.
        if (bgrPhotoItems.isEmpty()) {
          AppPreferences.setFavPhotos(null);
        } else {
          AppPreferences.setFavPhotos(new Gson().toJson(bgrPhotoItems));
        }
      } else {
        List<BgrPhotoItem> items = new ArrayList<>();
        items.add(qhdPhotoItem);
        AppPreferences.setFavPhotos(new Gson().toJson(items));
      }
    }
  }

  void setups() {
    userAvatar.setOnClickListener(this);
    userName.setOnClickListener(this);
    header.setOnClickListener(this);

    getView().findViewById(R.id.btnDownload).setOnClickListener(this);
    getView().findViewById(R.id.btnPreview).setOnClickListener(this);
    getView().findViewById(R.id.btnWallpaper).setOnClickListener(this);

    getView().findViewById(R.id.fabFavorite).setOnClickListener(this);

    // The header tries the "preview" image first, then "image", then "max".
    Images images = qhdPhotoItem.getImagesHashMap().get("preview");
    if (images == null) images = qhdPhotoItem.getImagesHashMap().get("image");
    if (images == null) images = qhdPhotoItem.getImagesHashMap().get("max");
    if (images != null) {
      // The image is resized to device width by app bar height and center-cropped, so it fills the
      // header without distortion; both callbacks hide the spinner, whether the load succeeds or
      // fails.
      Picasso.with(context).load(images.getUrl()).resize(AppDevice.getDeviceWidth(),
          getResources().getDimensionPixelSize(R.dimen.appbar_height)).centerCrop().
          into(header, new Callback() {
            @Override public void onSuccess() {
              loading.setVisibility(View.GONE);
            }

            @Override public void onError() {
              loading.setVisibility(View.GONE);
            }
          });
    }

    // An existing list is kept, and its non-empty state skips the network request below.
    if (bgrPhotoItemsSimilar == null) bgrPhotoItemsSimilar = new ArrayList<>();
    // The similar photos scroll horizontally in a single row.
    mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    photoAdapter = new SimilarAdapter(bgrPhotoItemsSimilar, context);
    similarRecycler.setAdapter(photoAdapter);
    similarRecycler.setLayoutManager(mLayoutManager);

    // The request runs only when there is nothing to show yet.
    if (bgrPhotoItemsSimilar.isEmpty()) new LoadListSimilarPhotos().execute();
  }

  /**
   * Fills the text views from the photo; the title, description, user description and location are
   * hidden when their text is empty.
   */
  void updatePhotoInformation() {
    title.setText(qhdPhotoItem.getTitle());
    title.setVisibility(TextUtils.isEmpty(qhdPhotoItem.getTitle()) ? View.GONE : View.VISIBLE);
    if (!TextUtils.isEmpty(qhdPhotoItem.getDescription())) {
      // The description holds HTML markup, so it is rendered through Html.fromHtml rather than set
      // as plain text.
      description.setText(Html.fromHtml(qhdPhotoItem.getDescription()));
    }
    description.setVisibility(
        TextUtils.isEmpty(qhdPhotoItem.getDescription()) ? View.GONE : View.VISIBLE);
    // The license text and its left icon both come from Utils, keyed by the license type.
    license.setText(Utils.getLicenseText(qhdPhotoItem.getLicense().getType()));
    license.setCompoundDrawablesWithIntrinsicBounds(
        Utils.getLicenseIcon(qhdPhotoItem.getLicense().getType()), 0, 0, 0);

    // All four counts go through the same Utils formatter.
    views.setText(Utils.formatDownloadCount(qhdPhotoItem.getViews_count()));
    likes.setText(Utils.formatDownloadCount(qhdPhotoItem.getLikes_count()));
    comments.setText(Utils.formatDownloadCount(qhdPhotoItem.getComments_count()));
    download.setText(Utils.formatDownloadCount(qhdPhotoItem.getDownloads_count()));

    // The avatar is cropped to a 40 dp square, then CircleTransform makes it round.
    Picasso.with(context).load(qhdPhotoItem.getUser().getAvatar().getUrl())
        .resize(Utils.dp(40), Utils.dp(40))
        .centerCrop()
        .transform(new CircleTransform())
        .into(userAvatar);

    userName.setText(qhdPhotoItem.getUser().getName());
    userHomePage.setText(qhdPhotoItem.getUser().getHomepage());
    userDesc.setText(qhdPhotoItem.getUser().getDescription());
    userDesc.setVisibility(
        TextUtils.isEmpty(qhdPhotoItem.getUser().getDescription()) ? View.GONE : View.VISIBLE);
    // The "Location: " prefix is always added, so visibility depends on the raw location instead
    // of on this text.
    userLocation.setText(String.format("Location: %s", qhdPhotoItem.getUser().getLocation()));
    userLocation.setVisibility(
        !TextUtils.isEmpty(qhdPhotoItem.getUser().getLocation()) ? View.VISIBLE : View.GONE);
  }

  /**
   * Adds one chip per tag, with its text prefixed by "#"; a click opens TagsActivity with the tag
   * under key.tags. Chips are added without clearing tags first, so this runs once per created
   * view.
   */
  void updateTags() {
    if (qhdPhotoItem.getTags() != null && !qhdPhotoItem.getTags().isEmpty()) {
      for (final Tags tag : qhdPhotoItem.getTags()) {
        // Inflated with no parent, so the wrap-content layout params are given at addView instead.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.tags_item, null, false);
        view.setText("#" + tag.getTag());
        view.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent(context, TagsActivity.class);
            intent.putExtra("key.tags", tag);
            startActivity(intent);
          }
        });
        tags.addView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
    }
  }

  /**
   * A favorite shows the accent tint with ic_like, any other photo white with ic_unlike;
   * invalidating the menu makes onPrepareOptionsMenu update the favorite item's title.
   */
  void updateFavorites() {
    if (isFavPhoto()){
      fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
      fab.setImageResource(R.drawable.ic_like);
    } else{
      fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
      fab.setImageResource(R.drawable.ic_unlike);
    }
    context.supportInvalidateOptionsMenu();
  }

  void moveToUserProfile() {
    Intent intent = new Intent(context, UserProfileActivity.class);
    intent.putExtra("index.user", qhdPhotoItem.getUser());
    startActivity(intent);
  }

  void download() {
    // Download tries "max" first, then "image", then "preview", the reverse of the header's order.
    Images images = qhdPhotoItem.getImagesHashMap().get("max");
    if (images == null) images = qhdPhotoItem.getImagesHashMap().get("image");
    if (images == null) images = qhdPhotoItem.getImagesHashMap().get("preview");
    boolean isVideo = (qhdPhotoItem.getLiveScreen() != null &&
        !TextUtils.isEmpty(qhdPhotoItem.getLiveScreen().getPreview()));
    // A video item downloads its preview URL and is saved with an .mp4 name, while any other item
    // downloads the chosen image URL.
    downloadCurrentUrl((isVideo ? qhdPhotoItem.getLiveScreen().getPreview()
        : images.getUrl()), isVideo);
  }

  /**
   * Lollipop and later try "image", then "max", then "preview"; older versions try "preview"
   * first. When no image key exists, nothing happens.
   */
  void setWallpapers() {
    Images images;
    if (SdkUtils.hasLollipop()) {
      images = qhdPhotoItem.getImagesHashMap().get("image");
      if (images == null) images = qhdPhotoItem.getImagesHashMap().get("max");
      if (images == null) images = qhdPhotoItem.getImagesHashMap().get("preview");
    } else {
      images = qhdPhotoItem.getImagesHashMap().get("preview");
      if (images == null) images = qhdPhotoItem.getImagesHashMap().get("image");
      if (images == null) images = qhdPhotoItem.getImagesHashMap().get("max");
    }
    if (images != null) new WallpapersFromURL(context).execute(images.getUrl());
  }

  /**
   * Without storage permission, the URL is stored with isDownloadPhoto false, so a later grant
   * shares instead of downloading.
   */
  void sharePhotos(String url) {
    if (!checkWriteExternalPermission(context)) {
      String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
      requestPermissions(permissions, REQUEST_STORAGE);
      isDownloadPhoto = false;
      currentUrlPhoto = url;
      Toast.makeText(context, "No permission to write on storage!", Toast.LENGTH_LONG).show();
    } else {
      new SharePhotosFromURL(context).execute(url);
    }
  }

  /**
   * The banner is added and its layout shown before loadAd, and ToastAdListener receives the ad
   * events.
   */
  void addBanner() {
    mAdView = new AdView(context);
    mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
    mAdView.setAdSize(AdSize.SMART_BANNER);
    mAdView.setAdListener(new ToastAdListener(context));

    layoutBanner.addView(mAdView);
    layoutBanner.setVisibility(View.VISIBLE);
    mAdView.loadAd(new AdRequest.Builder().build());
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops items the activity or another page added, so only this page's actions
    // show.
    menu.clear();
    inflater.inflate(R.menu.photo_details, menu);
    menu.findItem(R.id.action_add_to_favorites).setTitle(
        isFavPhoto()?R.string.action_remove_favorite : R.string.action_add_favorite);
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Runs again after every menu invalidation, such as the one in updateFavorites, so the title
   * follows the stored favorite state.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    menu.findItem(R.id.action_add_to_favorites).setTitle(
        isFavPhoto()?R.string.action_remove_favorite : R.string.action_add_favorite);
    super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Items handled here return true; anything else defers to super.
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        context.finish();
        break;
      case R.id.action_download:
        download();
        break;
      case R.id.action_set_as_wallpaper:
        setWallpapers();
        break;
      case R.id.action_add_to_favorites:
        toggleFavPhoto();
        updateFavorites();
        break;
      case R.id.action_share:
        // Sharing tries the image keys in the same order as download.
        Images images = qhdPhotoItem.getImagesHashMap().get("max");
        if (images == null) images = qhdPhotoItem.getImagesHashMap().get("image");
        if (images == null) images = qhdPhotoItem.getImagesHashMap().get("preview");
        sharePhotos(images.getUrl());
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  public static boolean checkWriteExternalPermission(Context context) {
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // Checks the permission for the calling process or this app itself and returns true only for
    // PERMISSION_GRANTED.
    int res = context.checkCallingOrSelfPermission(permission);
    return (res == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Takes one of three paths: without permission, it asks for it and remembers the URL; without
   * DownloadManager, it saves through DownloadTask; otherwise the system download is queued and
   * runs outside this fragment.
   */
  public void downloadCurrentUrl(String photoUrl, boolean isVideo) {
    if (!checkWriteExternalPermission(context)) {
      String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
      requestPermissions(permissions, REQUEST_STORAGE);
      isDownloadPhoto = true;
      currentUrlPhoto = photoUrl;
      Toast.makeText(context, "No permission to write on storage!", Toast.LENGTH_LONG).show();
    } else {
      if (!Utils.isDownloadManagerAvailable(context)) {
        downloadByAsyncTask(photoUrl, isVideo);
      } else {
        Toast.makeText(getActivity(), "Downloading...", Toast.LENGTH_SHORT).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(photoUrl));
        request.setDescription("Wallpaper Photos");
        request.setTitle("Downloading by Lite");

        // Media scanning and the completion notification are set only on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          request.allowScanningByMediaScanner();
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The name joins year, month, date, hour, minute and second with hyphens and no zero
        // padding; for example, hour 14, minute 5 and second 9 end the name in "-14-5-9.jpg".
        Calendar c = Calendar.getInstance();
        StringBuilder fileName = new StringBuilder();
        fileName.append(c.get(Calendar.YEAR));
        fileName.append("-" + c.get(Calendar.MONTH));
        fileName.append("-" + c.get(Calendar.DATE));
        fileName.append("-" + c.get(Calendar.HOUR_OF_DAY));
        fileName.append("-" + c.get(Calendar.MINUTE));
        fileName.append("-" + c.get(Calendar.SECOND));
        fileName.append(isVideo ? ".mp4" : ".jpg");

        // The file lands in a "Lite Download" folder inside the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
            "Lite Download" + File.separator + fileName.toString());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
      }
    }
  }

  /**
   * The dialog is built here but shown by DownloadTask.onPreExecute, which reads the
   * mProgressDialog field, so the field has to be assigned before execute.
   */
  void downloadByAsyncTask(String imgUrl, boolean isVideo) {
    mProgressDialog = new ProgressDialog(context);
    mProgressDialog.setMessage("Downloading");
    mProgressDialog.setTitle("Please wait...");
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    mProgressDialog.setCancelable(true);

    // execute this when the downloader must be fired
    final DownloadTask downloadTask = new DownloadTask(context, isVideo);
    downloadTask.execute(imgUrl);
    // execute runs onPreExecute on this same main thread, so the listener is in place before the
    // user can cancel the dialog; cancelling interrupts the task.
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialog) {
        downloadTask.cancel(true);
      }
    });
  }

  /**
   * On grant, a pending download resumes, with the video flag worked out again from the photo, or
   * else a pending share; a denial shows a snackbar on the coordinator layout.
   */
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGE:
        // An empty grantResults array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (isDownloadPhoto && !TextUtils.isEmpty(currentUrlPhoto)) {
            downloadCurrentUrl(currentUrlPhoto,
                (qhdPhotoItem.getLiveScreen() != null &&
                    !TextUtils.isEmpty(qhdPhotoItem.getLiveScreen().getPreview())));
          } else if (!TextUtils.isEmpty(currentUrlPhoto)) sharePhotos(currentUrlPhoto);
        } else {
          Snackbar.make(getView().findViewById(R.id.coordinator),
              getString(R.string.permission_not_granted),
              Snackbar.LENGTH_LONG).show();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The ad view follows the fragment's lifecycle and exists only when addBanner ran.
    if (mAdView != null) mAdView.resume();
  }

  @Override public void onPause() {
    if (mAdView != null) mAdView.pause();
    super.onPause();
  }

  @Override public void onDestroy() {
    if (mAdView != null) mAdView.destroy();
    super.onDestroy();
  }

  /**
   * Shows a dialog, then loads the bitmap and applies it as the wallpaper in the background, and
   * reports the result after a short delay.
   */
  class WallpapersFromURL extends AsyncTask<String, Void, Bitmap> {
    FragmentActivity activity;
    ProgressDialog dialog;

    public WallpapersFromURL(FragmentActivity activity) {
      this.activity = activity;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // The dialog uses the outer context field; the constructor receives the same activity.
      dialog =
          ProgressDialog.show(context, "Set As Wallpaper", "Downloading file. Please wait...");
    }

    protected Bitmap doInBackground(String... f_url) {
      Bitmap result;
      String url = f_url[0];
      try {
        // skipMemoryCache makes Picasso fetch a full bitmap instead of reusing a smaller cached
        // copy, such as the resized header. A failure to apply the wallpaper returns null, as a
        // failed load does.
        result = Picasso.with(activity).load(url).skipMemoryCache().get();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        try {
          wallpaperManager.setBitmap(result);
        } catch (IOException e) {
          return null;
        }
      } catch (IOException e) {
        return null;
      }

      return result;
    }

    /**
     * This runs even when the load failed and result is null. After 800 ms the dialog is dismissed
     * and the done screen opens, or the error is shown when result is null.
     */
    @Override protected void onPostExecute(Bitmap result) {
      new Handler().postDelayed(new Runnable() {
        public void run() {
          dialog.dismiss();
          if (result == null) {
            Toast.makeText(context, "Set wallpaper error", Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(context, SetWallpaperDoneActivity.class);
          intent.putExtra("bgr.photo.item.index", qhdPhotoItem);
          context.startActivity(intent);
        }
      }, 800);
    }
  }

  /**
   * Fetches photos similar to this one by uuid and shows or hides the similar row.
   */
  class LoadListSimilarPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {
    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    protected List<BgrPhotoItem> doInBackground(Void... params) {
      List<BgrPhotoItem> list = null;
      try {
        Call<BgrPhotoRecents> bgrPhotosCall =
            BgrApi.getBgrService().listPhotoBySimilar(qhdPhotoItem.getUuid());
        if (bgrPhotosCall != null) {
          // execute() blocks, which is allowed here because doInBackground runs off the main
          // thread.
          BgrPhotoRecents bgrPhotos = bgrPhotosCall.execute().body();
          if (bgrPhotos != null
              && bgrPhotos.getBgrPhotoItems() != null
              && !bgrPhotos.getBgrPhotoItems().isEmpty()) {
            list = bgrPhotos.getBgrPhotoItems();
          }
        }
      } catch (Exception e) {
      }
      return list;
    }

    @Override protected void onPostExecute(List<BgrPhotoItem> items) {
      if (items != null && !items.isEmpty()) {
        bgrPhotoItemsSimilar.clear();
        bgrPhotoItemsSimilar.addAll(items);
        photoAdapter.notifyDataSetChanged();
      }

      // Visibility follows the list rather than the fetch, so a list already on screen stays
      // visible after a failed fetch.
      if (!bgrPhotoItemsSimilar.isEmpty()) {
        similarTitle.setVisibility(View.VISIBLE);
        similarRecycler.setVisibility(View.VISIBLE);
      } else {
        similarRecycler.setVisibility(View.GONE);
        similarTitle.setVisibility(View.GONE);
      }
      super.onPostExecute(items);
    }
  }

  class SharePhotosFromURL extends AsyncTask<String, Void, Void> {
    FragmentActivity activity;
    ProgressDialog dialog;

    public SharePhotosFromURL(FragmentActivity activity) {
      this.activity = activity;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      dialog =
          ProgressDialog.show(context, "", "Loading file. Please wait...");
    }

    protected Void doInBackground(String... f_url) {
      String url = f_url[0];
      try {
        Bitmap result = Picasso.with(activity).load(url).get();
        Uri uri = Uri.parse(url);
        // The MediaStore title is the last path segment of the URL.
        String pathofBmp = MediaStore.Images.Media.insertImage(context.getContentResolver(),
            result, uri.getLastPathSegment(), null);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
        startActivity(Intent.createChooser(shareIntent, "Share via"));
      } catch (IOException e) {
      }
      return null;
    }

    @Override protected void onPostExecute(Void result) {
      // The dialog closes 400 ms after the background work ends, whether it succeeded or not.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          dialog.dismiss();
        }
      }, 400);
    }
  }

  /**
   * Loads the image through Picasso and writes it as a JPEG, named from the current time, under
   * Downloads/Lite Download, holding a wake lock while it runs.
   */
  class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    boolean isVideo;

    public DownloadTask(Context context, boolean isVideo) {
      this.context = context;
      this.isVideo = isVideo;
    }

    /**
     * This returns null once the file is written, so onPostExecute takes the success branch. A
     * failure is logged and its description returned.
     */
    @Override protected String doInBackground(String... sUrl) {
      try {

        Bitmap bitmap = Picasso.with(context).load(sUrl[0]).get();

        Calendar c = Calendar.getInstance();
        StringBuilder fileName = new StringBuilder();
        fileName.append(c.get(Calendar.YEAR));
        fileName.append("-" + c.get(Calendar.MONTH));
        fileName.append("-" + c.get(Calendar.DATE));
        fileName.append("-" + c.get(Calendar.HOUR_OF_DAY));
        fileName.append("-" + c.get(Calendar.MINUTE));
        fileName.append("-" + c.get(Calendar.SECOND));
        fileName.append(isVideo ? ".mp4" : ".jpg");

        String rootDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator + "Lite Download";
        File file = new File(rootDir, fileName.toString());
        // mkdirs creates the folder the first time and leaves it unchanged when it already exists.
        file.getParentFile().mkdirs();

        OutputStream fOut = new FileOutputStream(file);
        // Quality 100 is the highest JPEG quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();
      } catch (Exception e) {
        Log.e("DownloadTask", String.valueOf(e.getMessage()));
        Log.e("DownloadTask", String.valueOf(e.getMessage()));
        return e.toString();
      }
      return null;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // take CPU lock to prevent CPU from going off if the user
      // presses the power button during download
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // A partial wake lock keeps the CPU running while the screen is off. It is released in
      // onPostExecute, or in onCancelled.
      mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
      mWakeLock.acquire();
      // Shows the dialog built in downloadByAsyncTask.
      mProgressDialog.show();
    }

    /**
     * Any published value switches the dialog from indeterminate to a 0 to 100 bar at that value.
     */
    @Override protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
      mProgressDialog.setIndeterminate(false);
      mProgressDialog.setMax(100);
      mProgressDialog.setProgress(progress[0]);
    }

    @Override protected void onPostExecute(String result) {
      // The lock is released before the result toast, on both the success path and the error path.
      mWakeLock.release();
      mProgressDialog.dismiss();
      if (result != null) {
        Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(context, "File saved in Download folder", Toast.LENGTH_SHORT).show();
      }
    }

    @Override protected void onCancelled() {
      // A cancelled task skips onPostExecute, so the lock is released here instead; the cancel
      // that triggered it has already closed the dialog.
      mWakeLock.release();
    }
  }
}
