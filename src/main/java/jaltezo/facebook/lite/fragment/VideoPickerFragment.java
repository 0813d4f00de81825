/*
 * Shows a grid of local media entries, videos and photos, that the user can select, open, share or
 * delete. onCreateView builds a vertical layout with the RecyclerView grid over an empty-state
 * view and a PickerBottomLayout bar below it, and VideoAdapter binds each PhotoEntry from the
 * videos list into a PhotoPickerPhotoCell. Selection lives in the static selectedVideos map keyed
 * by imageId. Every change to it is followed by a bottom-bar count update and an options-menu
 * invalidation, so the delete_all item is re-evaluated. The column count is recomputed on the
 * first pre-draw after a resume or a configuration change.
 */
package jaltezo.facebook.lite.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.DownloadedActivity;
import jaltezo.facebook.lite.activity.FullscreenActivity;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.util.EmptyTextProgressView;
import jaltezo.facebook.lite.util.LayoutHelper;
import jaltezo.facebook.lite.util.MediaController;
import jaltezo.facebook.lite.util.PhotoPickerPhotoCell;
import jaltezo.facebook.lite.util.PickerBottomLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPickerFragment extends Fragment {
    RecyclerView recyclerView;
    VideoAdapter adapter;
    EmptyTextProgressView emptyView;
    FrameLayout gridContainer;
    PickerBottomLayout bottomLayout;
    GridLayoutManager layoutManager;

    /**
     * Assigns the given list by reference without copying it, so later removals in deleteSelected,
     * DeleteAllTask and onDestroy act on the caller's list as well.
     */
    public static VideoPickerFragment newInstance(ArrayList<MediaController.PhotoEntry> list) {
        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.videos = list;
        return fragment;
    }

    /**
     * Replaced by newInstance. Each index in this list is the adapter position, and the same index
     * is stored as the tag of a bound cell.
     */
    public ArrayList<MediaController.PhotoEntry> videos = new ArrayList<>();
    /**
     * Static, so the selection is shared by every instance of this fragment and outlives any one
     * of them; onCreateView reads its size to seed the bottom bar count. It is keyed by imageId,
     * so two entries with the same imageId share one selection state.
     */
    public static HashMap<Integer, MediaController.PhotoEntry> selectedVideos = new HashMap<>();

    /**
     * Cell width in pixels handed to each bound cell; it stays 100 until updateColumnCount first
     * runs.
     */
    int thumbSize = 100;

    private void updateGridOnPreDraw() {
        if (this.recyclerView != null) {
            // The listener removes itself after its first call, so each call here triggers at most
            // one recount; returning true lets the pending draw go ahead.
            this.recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    VideoPickerFragment.this.updateColumnCount();
                    ViewTreeObserver v = recyclerView != null ? recyclerView.getViewTreeObserver() : null;
                    if (v != null) {
                        v.removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    private void updateColumnCount() {
        // The first visible position is saved before the span change and restored after the
        // rebind, so changing columns does not send the list back to the top.
        int position = this.layoutManager.findFirstVisibleItemPosition();
        int columnsCount = 3;
        // five columns in landscape
        int rotation = ((WindowManager) Utils.applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Rotation 90 or 270 counts as landscape; 0 and 180 keep three columns. The four spans set
        // when the layout manager is created hold only until this method first runs.
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            columnsCount = 5;
        }
        this.layoutManager.setSpanCount(columnsCount);
        // Shares out the screen width after columnsCount + 1 gaps of dp(4). Example: a
        // 1080-pixel-wide display with dp(4) returning 12 and three columns gives (1080 - 4*12) /
        // 3 = 344.
        this.thumbSize = (Utils.displaySize.x - (columnsCount + 1) * Utils.dp(4)) / columnsCount;
        // Rebinding every cell is what pushes the new thumbSize into each cell's itemWidth.
        this.adapter.notifyDataSetChanged();
        this.layoutManager.scrollToPosition(position);
        if (this.videos.isEmpty()) {
            this.emptyView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Binds entries by position: the item count and the item id both come straight from the list
     * index.
     */
    private class VideoAdapter extends RecyclerView.Adapter {
        private Context context;

        public VideoAdapter(Context context) {
            this.context = context;
        }

        public int getItemCount() {
            return videos.size();
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Picks the image source in this order: thumbPath as a file; for a video, the MediaStore
         * video content URI built from imageId; then path as a file; otherwise the nophotos
         * drawable. Each Picasso request is resized to a dp(100) square with center crop, with
         * nophotos as placeholder and error image.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            PhotoPickerPhotoCell cell = (PhotoPickerPhotoCell) holder.itemView;
            cell.itemWidth = thumbSize;
            ImageView imageView = cell.photoImage;
            // Both tags hold the position. findCellAtPosition reads the image's tag, and the click
            // listeners read the tag of the clicked view's parent.
            imageView.setTag(i);
            cell.setTag(i);
            final MediaController.PhotoEntry videoEntry = videos.get(i);
            if (videoEntry.thumbPath != null) {
                RequestCreator requestBuilder = Picasso.with(getActivity()).load("file://" + videoEntry.thumbPath);
                requestBuilder.resize(Utils.dp(100), Utils.dp(100));
                requestBuilder.centerCrop();
                requestBuilder.placeholder(R.drawable.nophotos);
                requestBuilder.error(R.drawable.nophotos);
                requestBuilder.into(imageView);
                cell.videoInfoContainer.setVisibility(View.INVISIBLE);
            } else if (videoEntry.path != null) {
                if (videoEntry.isVideo) {
                    RequestCreator requestBuilder = Picasso.with(getActivity()).load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoEntry.imageId));
                    requestBuilder.resize(Utils.dp(100), Utils.dp(100));
                    requestBuilder.centerCrop();
                    requestBuilder.placeholder(R.drawable.nophotos);
                    requestBuilder.error(R.drawable.nophotos);
                    requestBuilder.into(imageView);
                    // The duration overlay appears only for videos without a thumbPath. The other
                    // branches hide it, so a recycled cell does not keep a stale label.
                    cell.videoInfoContainer.setVisibility(View.VISIBLE);
                    // Splits the duration into minutes and seconds: 125 gives 2 and 5, shown as
                    // 2:05. Longer values stay in minutes, so 3725 shows as 62:05.
                    int minutes = videoEntry.duration / 60;
                    cell.videoTextView.setText(String.format("%d:%02d", minutes, videoEntry.duration - (minutes * 60)));
                } else {
                    cell.videoInfoContainer.setVisibility(View.INVISIBLE);
                    RequestCreator requestBuilder = Picasso.with(getActivity()).load("file://" + videoEntry.path);
                    requestBuilder.resize(Utils.dp(100), Utils.dp(100));
                    requestBuilder.centerCrop();
                    requestBuilder.placeholder(R.drawable.nophotos);
                    requestBuilder.error(R.drawable.nophotos);
                    requestBuilder.into(imageView);
                }
            } else {
                imageView.setImageResource(R.drawable.nophotos);
                cell.videoInfoContainer.setVisibility(View.INVISIBLE);
            }
            // The check state is recomputed from the shared map on every bind, without animation,
            // because a recycled cell may still show another entry's check.
            cell.setChecked(selectedVideos.containsKey(videoEntry.imageId), false);
            cell.checkBox.setVisibility(View.VISIBLE);
        }

        /**
         * Listeners are attached once per created cell and look up the entry at click time from
         * the cell's tag, so they still match after the cell is rebound to another position.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PhotoPickerPhotoCell cell = new PhotoPickerPhotoCell(this.context, true);
            cell.checkFrame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The check frame's parent is the cell, whose tag onBindViewHolder set to the
                    // bound position.
                    int index = (Integer) ((View) v.getParent()).getTag();
                    MediaController.PhotoEntry videoEntry = videos.get(index);
                    if (selectedVideos.containsKey(videoEntry.imageId)) {
                        selectedVideos.remove(videoEntry.imageId);
                        // Deselecting clears the entry's cached image path (the thumbnail path may
                        // be its only file), and the cell image is reloaded.
                        videoEntry.imagePath = null;
                        updatePhotoAtIndex(index);
                    } else {
                        selectedVideos.put(videoEntry.imageId, videoEntry);
                    }
                    // The count and the menu are refreshed after both select and deselect;
                    // onPrepareOptionsMenu hides delete_all while anything is selected.
                    bottomLayout.updateSelectedCount(selectedVideos.size(), true);
                    getActivity().supportInvalidateOptionsMenu();
                    ((PhotoPickerPhotoCell) v.getParent()).setChecked(selectedVideos.containsKey(videoEntry.imageId), true);
                }
            });
            cell.photoImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int index = (Integer) ((View) v.getParent()).getTag();

                    MediaController.PhotoEntry photoEntry = videos.get(index);
                    // With a path, a photo opens ViewerActivity over the whole list and a video
                    // opens FullscreenActivity with only its own path. Without a path but with a
                    // thumbPath, the viewer opens over the thumbPaths. An entry with neither does
                    // nothing.
                    if (photoEntry.path != null) {
                        if (!photoEntry.isVideo) {
                            ArrayList<String> photo_urls = new ArrayList<>();
                            // The URL list holds every entry's path, including videos and nulls,
                            // so start_position lines up with the grid index.
                            for (MediaController.PhotoEntry p : videos) {
                                photo_urls.add(p.path);
                            }
                            Intent intent = new Intent(getActivity(), ViewerActivity.class);
                            intent.putExtra("photo_url",photo_urls);
                            intent.putExtra("title_key",getActivity().getTitle());
                            intent.putExtra("start_position", index);
                            intent.setAction("view_photo");
                            startActivityForResult(intent,DownloadedActivity.PHOTO_VIEWER);
                        } else {
                            Intent intent = new Intent(getActivity(), FullscreenActivity.class);
                            intent.putExtra(FullscreenActivity.VIDEO_URL_KEY,photoEntry.path);
                            startActivityForResult(intent, 12443);
                        }
                    } else if (photoEntry.thumbPath != null) {
                        ArrayList<String> photo_urls = new ArrayList<>();
                        for (MediaController.PhotoEntry p : videos) {
                            photo_urls.add(p.thumbPath);
                        }
                        Intent intent = new Intent(getActivity(), ViewerActivity.class);
                        intent.putExtra("photo_url",photo_urls);
                        intent.putExtra("title_key",getActivity().getTitle());
                        intent.putExtra("start_position", index);
                        intent.setAction("view_photo");
                        startActivityForResult(intent,DownloadedActivity.PHOTO_VIEWER);

                    }
                }
            });
            cell.checkFrame.setVisibility(View.VISIBLE);
            // Returns PhotoPickerFragment's Holder type; the adapter only uses its itemView.
            return new PhotoPickerFragment.Holder(cell);
        }
    }

    /**
     * Walks videos rather than the map, so the shared files follow grid order and only selections
     * present in this list are included. For each entry, a non-empty thumbPath wins over path.
     */
    void shareSelected() {
        if (!selectedVideos.isEmpty()) {
            List<String> selectedPaths = new ArrayList<>();
            for (final MediaController.PhotoEntry photoEntry : videos) {
                if (selectedVideos.containsKey(photoEntry.imageId)) {
                    selectedPaths.add(!TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath : photoEntry.path);
                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.setType("video/*");

            ArrayList<Uri> fileUris = new ArrayList<Uri>();

            for (String f : selectedPaths) {
                File file = new File(f);
                Uri uri = null;
                // Builds a content URI through the app's FileProvider authority. If that call
                // throws for any reason, a plain file URI is used instead.
                try {
                    uri = FileProvider.getUriForFile(Utils.applicationContext, getString(R.string.file_provider_authority), file);
                } catch (NullPointerException ex) {
                    uri = Uri.fromFile(file);
                } catch (Exception ex) {
                    uri = Uri.fromFile(file);
                }

                if (uri != null) {
                    fileUris.add(uri);
                }
            }
            // The ACTION_SEND_MULTIPLE intent starts only when at least one URI was built. Sharing
            // leaves the selection unchanged.
            if (!fileUris.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                startActivity(intent);
            }
        }
    }

    /**
     * Asks for confirmation before deleting; with an empty selection nothing happens.
     */
    void deleteSelected() {
        if (selectedVideos.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        // Uses singular or counted wording: one selected entry gives "Delete this video?", and
        // three give "Delete 3 videos?".
        builder.setMessage(String.format("Delete %s?", selectedVideos.size() == 1 ? "this video" : selectedVideos.size() + " videos"));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<String> selectedPaths = new ArrayList<>();
                ArrayList<MediaController.PhotoEntry> toDelete = new ArrayList<>();

                // Uses the same path rule as shareSelected. Matching entries are gathered first
                // and removed after the loop, because removing from the list while iterating it
                // with for-each would throw ConcurrentModificationException.
                for (MediaController.PhotoEntry photoEntry : videos) {
                    if (selectedVideos.containsKey(photoEntry.imageId)) {
                        selectedPaths.add(!TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath : photoEntry.path);
                        toDelete.add(photoEntry);
                    }
                }
                // The list, grid, selection count and menu are updated first. The collected paths
                // are handed to Utils.deletePhotos afterwards, on this same UI thread.
                videos.removeAll(toDelete);
                adapter.notifyDataSetChanged();
                selectedVideos.clear();
                bottomLayout.updateSelectedCount(selectedVideos.size(), true);
                getActivity().supportInvalidateOptionsMenu();
                if (!selectedPaths.isEmpty()) {
                    Utils.deletePhotos(selectedPaths);
                }
                // The empty view sits beneath the grid in gridContainer and becomes visible once
                // the last entry is gone.
                if (emptyView != null) emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation can change the column count, so the recount waits for the next pre-draw, when
        // the new layout is in place.
        updateGridOnPreDraw();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only menu_downloaded's items are
        // shown. delete_all is visible only when there are entries and nothing is selected;
        // onPrepareOptionsMenu applies the same rule again.
        menu.clear();
        inflater.inflate(R.menu.menu_downloaded, menu);
        menu.findItem(R.id.delete_all).setVisible(!videos.isEmpty() && selectedVideos.isEmpty());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Vertical stack: gridContainer takes all remaining height through weight 1, and the
        // bottom bar below it gets a height of 48. Inside the container the empty view is added
        // first, so the grid and the bottom shadow draw over it.
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.gridContainer = new FrameLayout(getActivity());
        this.gridContainer.setBackgroundColor(Color.TRANSPARENT);
        this.emptyView = new EmptyTextProgressView(getActivity());
        this.emptyView.setText(getResources().getString(R.string.empty_videos));
        this.emptyView.showTextView();
        this.emptyView.setBackgroundColor(Color.TRANSPARENT);
        this.gridContainer.addView(this.emptyView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.recyclerView = new RecyclerView(getActivity());
        // The dp(4) padding is the outer margin of the grid; with clipToPadding off, items scroll
        // through that padding.
        this.recyclerView.setPadding(Utils.dp(4), Utils.dp(4), Utils.dp(4), Utils.dp(4));
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setHorizontalScrollBarEnabled(false);
        this.recyclerView.setVerticalScrollBarEnabled(false);
        // With no item animator and no layout animation, the many notifyDataSetChanged calls
        // redraw cells in place.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutAnimation(null);
        // Four spans is only a starting value that updateColumnCount replaces; predictive item
        // animations are turned off.
        this.layoutManager = new GridLayoutManager(getActivity(), 4) {
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Adds the gap on the right of every cell except the last column and below every row
            // except the last, so together with the padding each inner gap is dp(4). Example: 7
            // items in 3 columns give ceil(7/3) = 3 rows. Position 5 is row 1, column 2, so right
            // is 0 and bottom is dp(4). Position 6 is in the last row, so bottom is 0.
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int size = state.getItemCount();
                int position = parent.getChildAdapterPosition(view);
                int count = VideoPickerFragment.this.layoutManager.getSpanCount();
                int totalRows = (int) Math.ceil((double) size / count);
                int row = position / count;
                outRect.right = position % count != count - 1 ? Utils.dp(4) : 0;
                outRect.bottom = row != totalRows - 1 ? Utils.dp(4) : 0;
            }
        });
        this.gridContainer.addView(this.recyclerView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0.0f, 0.0f, 0.0f, 0.0f));
        this.recyclerView.setAdapter(this.adapter = new VideoAdapter(getActivity()));
        this.adapter.notifyDataSetChanged();
        mainLayout.addView(this.gridContainer, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 0, 1.0f, Gravity.TOP, 0, 0, 0, 0));
        this.bottomLayout = new PickerBottomLayout(getActivity(), false);
        mainLayout.addView(this.bottomLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM));
        // Cancel clears the shared selection and rebinds all cells so their checks are cleared.
        this.bottomLayout.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedVideos.clear();
                bottomLayout.updateSelectedCount(selectedVideos.size(), true);
                adapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        this.bottomLayout.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteSelected();
            }
        });
        this.bottomLayout.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareSelected();
            }
        });
        // Seeds the count from the static map, which may still hold a selection from an earlier
        // instance.
        this.bottomLayout.updateSelectedCount(selectedVideos.size(), true);
        View shadow = new View(getActivity());
        shadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        this.gridContainer.addView(shadow, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 3.0f, Gravity.BOTTOM | Gravity.LEFT, 0.0f, 0.0f, 0.0f, 0.0f));
        // Lets onCreateOptionsMenu and onOptionsItemSelected be called for this fragment.
        setHasOptionsMenu(true);
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also empties the list passed to newInstance, since it is the same object.
        this.videos.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delete_all is handled here; other items go to the superclass. After confirmation,
        // the deletion itself runs in DeleteAllTask.
        if (item.getItemId() != R.id.delete_all) {
            return super.onOptionsItemSelected(item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage("Delete all videos?");
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new DeleteAllTask(getActivity()).execute();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.delete_all).setVisible(!videos.isEmpty() && selectedVideos.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds cells so their checks match the static map, recounts columns, and shows the
        // empty view only when there is nothing to list.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        updateGridOnPreDraw();
        if (this.emptyView != null) {
            this.emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    //UI Update only
    public void updatePhotoAtIndex(int i) {
        // Reloads only the image of the visible cell at position i, using the same source order as
        // onBindViewHolder but with fit() and RGB_565 instead of a fixed size. If no cell on
        // screen holds that position, nothing is reloaded.
        PhotoPickerPhotoCell cell = findCellAtPosition(i);
        if (cell != null) {
            MediaController.PhotoEntry videoEntry = videos.get(i);
            if (videoEntry.thumbPath != null) {
                RequestCreator requestBuilder = Picasso.with(getActivity()).load("file://" + videoEntry.thumbPath);
                requestBuilder.config(Bitmap.Config.RGB_565);
                requestBuilder.fit();
                requestBuilder.centerCrop();
                requestBuilder.placeholder(R.drawable.nophotos);
                requestBuilder.error(R.drawable.nophotos);
                requestBuilder.into(cell.photoImage);
            } else if (videoEntry.path != null) {
                if (videoEntry.isVideo) {
                    RequestCreator requestBuilder = Picasso.with(getActivity()).load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoEntry.imageId));
                    requestBuilder.config(Bitmap.Config.RGB_565);
                    requestBuilder.fit();
                    requestBuilder.centerCrop();
                    requestBuilder.placeholder(R.drawable.nophotos);
                    requestBuilder.error(R.drawable.nophotos);
                    requestBuilder.into(cell.photoImage);
                } else {
                    RequestCreator requestBuilder = Picasso.with(getActivity()).load("file://" + videoEntry.path);
                    requestBuilder.config(Bitmap.Config.RGB_565);
                    requestBuilder.fit();
                    requestBuilder.centerCrop();
                    requestBuilder.placeholder(R.drawable.nophotos);
                    requestBuilder.error(R.drawable.nophotos);
                    requestBuilder.into(cell.photoImage);
                }
            } else {
                cell.photoImage.setImageResource(R.drawable.nophotos);
            }
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Scans only attached children, comparing the position stored in each image's tag. Tags
     * outside the current list bounds are skipped, and null is returned when the cell is off
     * screen.
     */
    private PhotoPickerPhotoCell findCellAtPosition(int position) {
        int count = recyclerView.getChildCount();
        for (int a = 0; a < count; a++) {
            View view = recyclerView.getChildAt(a);
            if (view instanceof PhotoPickerPhotoCell) {
                PhotoPickerPhotoCell cell = (PhotoPickerPhotoCell) view;
                int num = (Integer) cell.photoImage.getTag();
                if (num >= 0 && num < videos.size()) {
                    if (num == position) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deletes the files of every entry, not just the selected ones. A progress dialog is shown
     * from onPreExecute until onPostExecute. Paths are gathered on the background thread by
     * reading videos, while the list itself is changed only afterwards, on the main thread.
     */
    class DeleteAllTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        public DeleteAllTask(Activity activity) {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> selectedPaths = new ArrayList<>();
            for (MediaController.PhotoEntry photoEntry : videos) {
                // Uses the same thumbPath-over-path rule as shareSelected and deleteSelected.
                selectedPaths.add(!TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath : photoEntry.path);
            }
            // The list and selection are cleared on the main thread in onPostExecute, where the
            // grid is refreshed.
            if (!selectedPaths.isEmpty()) {
                Utils.deletePhotos(selectedPaths);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Deleting...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clears the list and the shared selection, rebinds, and refreshes the bar and the
            // menu; the emptied list makes the empty view visible.
            videos.clear();
            selectedVideos.clear();
            adapter.notifyDataSetChanged();
            bottomLayout.updateSelectedCount(selectedVideos.size(), true);
            getActivity().supportInvalidateOptionsMenu();
            if (emptyView != null) emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            // Dismisses the dialog only if it is still showing, so a dialog that is already closed
            // is left alone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
