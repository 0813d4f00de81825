/*
 * Shows a grid of photo and video entries in which the user can select, delete and share items, or
 * delete all of them from the options menu. newInstance hands in the list. PhotoAdapter binds each
 * entry with Picasso, trying thumbPath first, then path, and loading videos from a MediaStore
 * content URI. The static selectedPhotos map, keyed by imageId, holds the selection; the check tap
 * handler, bottom bar, options menu, delete and share code all read it. The column count and cell
 * width are recomputed on the first pre-draw after resume or a configuration change. Paths that
 * the viewer activity reports as removed are dropped from the list.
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
import android.view.Display;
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

public class PhotoPickerFragment extends Fragment {
	// properties
	FrameLayout contentFrame;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    EmptyTextProgressView emptyView;
    PhotoAdapter adapter;
    PickerBottomLayout bottomLayout;

    /**
     * Current selection keyed by imageId. Because it is static, onDestroy does not clear it, and a
     * new instance starts with whatever is left here; onCreateView and onBindViewHolder both read
     * it so the count and check marks match.
     */
    public static HashMap<Integer, MediaController.PhotoEntry> selectedPhotos = new HashMap<>();

    /**
     * newInstance assigns the caller's list directly rather than a copy, so removals and the clear
     * in onDestroy change the caller's list object as well.
     */
    public ArrayList<MediaController.PhotoEntry> photos = new ArrayList<>();

    /**
     * Cell width handed to each cell as itemWidth on bind; the starting 100 is replaced by
     * recalculateColumns once the grid first pre-draws.
     */
    int thumbSize = 100;

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_downloaded, menu);
		
		// Delete-all is offered only when there are entries and nothing is selected;
		// onPrepareOptionsMenu applies the same rule so an invalidated menu picks up selection
		// changes.
		menu.findItem(R.id.delete_all).setVisible(! photos.isEmpty() && selectedPhotos.isEmpty() );
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Registers a one-shot pre-draw listener so the columns are recomputed after layout but before
	 * the frame is drawn. The listener removes itself so it does not run on every frame, and
	 * returns true so the draw goes ahead.
	 */
	private void addLayoutListener() {
        ViewGroup v = recyclerView;
        if (v != null) {
        	v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        		@Override
        		public boolean onPreDraw() {
        			recalculateColumns();
        			
                    ViewGroup v = recyclerView;
                    if (v != null) {
                    	v.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

	private void recalculateColumns() {
		// The first visible position is saved before the span count changes and scrolled back to
		// afterwards, so the visible rows stay in place when the column count changes.
		int firstVisible = layoutManager.findFirstVisibleItemPosition();
        Display display = ((WindowManager) Utils.applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int columnsCount = 3;
        // Landscape rotations get 5 columns, portrait 3. Example width: if displaySize.x is 1080
        // and dp(4) returns 12, portrait gives (1080 - 12*4) / 3 = 344; with x = 1920 in
        // landscape, (1920 - 12*6) / 5 = 369 after integer division.
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            columnsCount = 5;
        }
        layoutManager.setSpanCount(columnsCount);
        thumbSize = (Utils.displaySize.x - Utils.dp(4) * (columnsCount + 1)) / columnsCount;
        // Every cell is rebound so each picks up the new thumbSize as its itemWidth.
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(firstVisible);
        if (photos.isEmpty()) {
        	emptyView.setPadding(0, 0, 0, 0);
        }
	}
	
	/**
	 * Adapter positions are indices into photos. Each bound position is stored as a tag on both
	 * the cell and its image view, so the click handlers and findCellAtPosition can map a view
	 * back to its entry.
	 */
	private class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PhotoPickerPhotoCell cell = new PhotoPickerPhotoCell(context, true);
            cell.checkFrame.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View view) {
                    // The clicked view is the check frame; its parent is the cell, whose tag
                    // onBindViewHolder set to the bound position.
                    int index = (Integer) ((View) view.getParent()).getTag();
                    MediaController.PhotoEntry photoEntry = photos.get(index);
                    // Tapping a selected photo deselects it and clears its cached image path
                    // (the thumbnail path may be its only file), then reloads its cell; any other
                    // tap adds it to the selection, keyed by imageId.
                    if (selectedPhotos.containsKey(photoEntry.imageId)) {
                    	selectedPhotos.remove(photoEntry.imageId);
                        photoEntry.imagePath = null;
                        PhotoPickerFragment.this.updatePhotoAtIndex(index);
                    } else {
                    	selectedPhotos.put(photoEntry.imageId, photoEntry);
                    }
                    // The count on the bottom bar and the menu are both refreshed, because
                    // delete-all visibility depends on whether the selection is empty.
                    bottomLayout.updateSelectedCount(selectedPhotos.size(), true);
                    getActivity().supportInvalidateOptionsMenu();
                    ((PhotoPickerPhotoCell) view.getParent()).setChecked(selectedPhotos.containsKey(photoEntry.imageId), true);
                }
            });
            cell.photoImage.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View view) {
                    int index = (Integer) ((View) view.getParent()).getTag();
                    MediaController.PhotoEntry photoEntry = photos.get(index);
                    // Here path is checked before thumbPath, the reverse of the order used when
                    // binding. Videos open FullscreenActivity with just their path. Images open
                    // ViewerActivity with the paths of every entry, so the start index equals the
                    // adapter index.
                    if (photoEntry.path != null) {
                    	if (photoEntry.isVideo) {
				        	Intent videoIntent = new Intent(PhotoPickerFragment.this.getActivity(), FullscreenActivity.class);
				        	videoIntent.putExtra(FullscreenActivity.VIDEO_URL_KEY, photoEntry.path);
				        	startActivityForResult(videoIntent, 12443);
				        } else {
							ArrayList<String> pathList = new ArrayList<String>();
				    		for (MediaController.PhotoEntry pe : PhotoPickerFragment.this.photos) {
								pathList.add(pe.path);
							}
				    		
				    		Intent i = new Intent(PhotoPickerFragment.this.getActivity(), ViewerActivity.class);
				            i.putExtra("photo_url", pathList);
				            i.putExtra("title_key", PhotoPickerFragment.this.getActivity().getTitle());
				            i.putExtra("start_position", index);
				            i.setAction("view_photo");
				            PhotoPickerFragment.this.startActivityForResult(i, DownloadedActivity.PHOTO_VIEWER);
				        }
                    } else if (photoEntry.thumbPath != null) {
                    	ArrayList<String> pathList = new ArrayList<String>();
			    		for (MediaController.PhotoEntry pe : PhotoPickerFragment.this.photos) {
							pathList.add(pe.thumbPath);
						}
			    		
			    		Intent i = new Intent(PhotoPickerFragment.this.getActivity(), ViewerActivity.class);
			            i.putExtra("photo_url", pathList);
			            i.putExtra("title_key", PhotoPickerFragment.this.getActivity().getTitle());
			            i.putExtra("start_position", index);
			            i.setAction("view_photo");
			            PhotoPickerFragment.this.startActivityForResult(i, DownloadedActivity.PHOTO_VIEWER);
                    }
                }
            });
            // Cells are built with their check frame visible, so every cell can be selected.
            cell.checkFrame.setVisibility(View.VISIBLE);

            return new Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	PhotoPickerPhotoCell cell = (PhotoPickerPhotoCell) holder.itemView;
            cell.itemWidth = thumbSize;
            ImageView img = cell.photoImage;
            img.setTag(position);
            cell.setTag(position);
            MediaController.PhotoEntry photoEntry = photos.get(position);
            // Picks the image source in priority order: thumbPath as a file URI, then for videos
            // the MediaStore video URI built from imageId, then path as a file URI, and otherwise
            // the placeholder drawable. The video badge is shown only in the video branch.
            if (photoEntry.thumbPath != null) {
                RequestCreator request = Picasso.with(getActivity()).load("file://" + photoEntry.thumbPath);
                request.resize(Utils.dp(100), Utils.dp(100));
                request.centerCrop();
                request.placeholder(R.drawable.nophotos);
                request.error(R.drawable.nophotos);
                request.into(img);
                cell.videoInfoContainer.setVisibility(View.INVISIBLE);
            } else if (photoEntry.path != null) {
            	if (photoEntry.isVideo) {
                    RequestCreator request = Picasso.with(getActivity()).load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoEntry.imageId));
                    request.resize(Utils.dp(100), Utils.dp(100));
                    request.centerCrop();
                    request.placeholder(R.drawable.nophotos);
                    request.error(R.drawable.nophotos);
                    request.into(img);
                    
                    cell.videoInfoContainer.setVisibility(View.VISIBLE);
                    // The duration is treated as seconds and shown as m:ss. Example: 125 gives
                    // minutes 2 and seconds 125 - 120 = 5, shown as "2:05".
                    int duration = photoEntry.duration;
                    int minutes = duration / 60;
                    int seconds = duration - minutes * 60;
                    cell.videoTextView.setText(String.format("%d:%02d", minutes, seconds));
            	} else {
	                RequestCreator request = Picasso.with(getActivity()).load("file://" + photoEntry.path);
	                request.resize(Utils.dp(100), Utils.dp(100));
	                request.centerCrop();
	                request.placeholder(R.drawable.nophotos);
	                request.error(R.drawable.nophotos);
	                request.into(img);
	                
	                cell.videoInfoContainer.setVisibility(View.INVISIBLE);
            	}
            } else {
                img.setImageResource(R.drawable.nophotos);
                cell.videoInfoContainer.setVisibility(View.INVISIBLE);
            }
            // Recycled cells may still show a previous entry's state, so the check mark is reset
            // from the selection map without animation on every bind.
            cell.setChecked(selectedPhotos.containsKey(photoEntry.imageId), false);
            cell.checkBox.setVisibility(View.VISIBLE);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
	
	public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
	
	/**
	 * The fragment uses the list it is given directly; see the photos field.
	 */
	public static PhotoPickerFragment newInstance(ArrayList<MediaController.PhotoEntry> photos) {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.photos = photos;
        return fragment;
    }
	
	public PhotoPickerFragment() {

    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete_all:
				// Confirming runs DeleteAllTask, which removes the files of every entry in the
				// list, not only the selected ones; cancel just closes the dialog.
				AlertDialog.Builder delBuilder = new AlertDialog.Builder(getActivity());
		        delBuilder.setTitle("");
		        delBuilder.setMessage("Delete all photos?");
		        delBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            		@Override
                	public void onClick(DialogInterface dialog, int which) {
            			new DeleteAllTask(getActivity()).execute();
                	}
           		});
				 
				 delBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
	             	@Override
	                 public void onClick(DialogInterface dialog, int which) {
	                 	dialog.dismiss();
	                 }
				 });
				 
				 AlertDialog alertDialog = delBuilder.create();
				 alertDialog.show();
				 
	             return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// supportInvalidateOptionsMenu, called after each selection change, leads here, keeping
		// delete-all hidden while anything is selected.
		menu.findItem(R.id.delete_all).setVisible(! photos.isEmpty() && selectedPhotos.isEmpty());
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The whole view is built in code: a vertical layout whose weighted content frame stacks
		// the empty view, the grid and a bottom shadow, above a bottom bar 48 high.
		LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
        contentFrame = new FrameLayout(getActivity());
        contentFrame.setBackgroundColor(Color.TRANSPARENT);
		
        emptyView = new EmptyTextProgressView(getActivity());
        emptyView.setText(getResources().getString(R.string.empty_photos));
        emptyView.showTextView();
        emptyView.setBackgroundColor(Color.TRANSPARENT);
        contentFrame.addView(emptyView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setPadding(Utils.dp(4), Utils.dp(4), Utils.dp(4), Utils.dp(4));
        recyclerView.setClipToPadding(false);
        recyclerView.setHorizontalScrollBarEnabled(false);

        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        // The initial span of 4 is replaced by recalculateColumns before the first draw.
        // Predictive animations are turned off, as are the item animator and layout animation
        // above.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        // Adds a gap to the right of every cell except in the last column, and below every cell
        // except in the last row. Example with 10 items in 3 columns: totalRows = ceil(10/3) = 4.
        // Item 2 is in the last column, so its right gap is 0. Item 9 is in row 3, the last row,
        // so its bottom gap is 0, but it still gets a right gap because it is in column 0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int count = state.getItemCount();
                int position = parent.getChildAdapterPosition(view);
                int columnsCount = layoutManager.getSpanCount();
                int totalRows = (int) Math.ceil((float) count / columnsCount);
                int row = position / columnsCount;
                outRect.right = position % columnsCount != columnsCount - 1 ? Utils.dp(4) : 0;
                outRect.bottom = row != (totalRows - 1) ? Utils.dp(4) : 0;
            }
        });
        
        contentFrame.addView(recyclerView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));
        recyclerView.setAdapter(adapter = new PhotoAdapter(getActivity()));
        adapter.notifyDataSetChanged();
        
        mainLayout.addView(contentFrame, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 0, 1.0f, Gravity.TOP, 0, 0, 0, 0));
        
        bottomLayout = new PickerBottomLayout(getActivity(), false);
        mainLayout.addView(bottomLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM));
        
        // Cancel clears the whole selection and rebinds every cell so that no check marks remain.
        bottomLayout.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedPhotos.clear();
                bottomLayout.updateSelectedCount(selectedPhotos.size(), true);
                adapter.notifyDataSetChanged();
				getActivity().supportInvalidateOptionsMenu();
			}
		});
        
        bottomLayout.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelectedPhotos();
            }
        });
        
        bottomLayout.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sharePhotos();
			}
		});
        
        // Because the selection is static, it may already hold entries when the view is created,
        // so the bar shows the current count straight away.
        bottomLayout.updateSelectedCount(selectedPhotos.size(), true);
        
        View shadow = new View(getActivity());
        shadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        contentFrame.addView(shadow, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 3, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0));
		// Without this call the fragment would not take part in the options menu, and the
		// delete-all item would never be added.
		setHasOptionsMenu(true);
		return mainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Cells are rebound on resume because the selection or the list may have changed while the
		// fragment was in the background.
		if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
		addLayoutListener();
		
		if (emptyView != null) {
            // The empty view lies under the grid in the frame and is shown only when the list has
            // no entries.
            emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation changes the column rule in recalculateColumns, so the pre-draw recompute is
		// scheduled again.
		addLayoutListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing here empties the same list object the caller passed to newInstance.
		photos.clear();
	}
	
	/**
	 * Reloads the image of one entry, but only if its cell is currently attached; otherwise the
	 * next bind picks the entry up. It uses the same source order as onBindViewHolder, but with
	 * fit() sizing to the view and RGB_565 decoding instead of a fixed resize.
	 */
	public void updatePhotoAtIndex(int index) {
        PhotoPickerPhotoCell cell = findCellAtPosition(index);
        if (cell == null) {
            return;
        }
        MediaController.PhotoEntry photoEntry = photos.get(index);
        if (photoEntry.thumbPath != null) {
            RequestCreator request = Picasso.with(getActivity()).load("file://" + photoEntry.thumbPath);
            request.config(Bitmap.Config.RGB_565);
            request.fit();
            request.centerCrop();
            request.placeholder(R.drawable.nophotos);
            request.error(R.drawable.nophotos);
            request.into(cell.photoImage);
        } else if (photoEntry.path != null) {
        	if (photoEntry.isVideo) {
                RequestCreator request = Picasso.with(getActivity()).load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoEntry.imageId));
                request.config(Bitmap.Config.RGB_565);
                request.fit();
                request.centerCrop();
                request.placeholder(R.drawable.nophotos);
                request.error(R.drawable.nophotos);
                request.into(cell.photoImage);
        	} else {
                RequestCreator request = Picasso.with(getActivity()).load("file://" + photoEntry.path);
                request.config(Bitmap.Config.RGB_565);
                request.fit();
                request.centerCrop();
                request.placeholder(R.drawable.nophotos);
                request.error(R.drawable.nophotos);
                request.into(cell.photoImage);
            }
        } else {
            cell.photoImage.setImageResource(R.drawable.nophotos);
        }
    }
	
	void deleteSelectedPhotos() {
        if (selectedPhotos.isEmpty()) {
        	return;
        }
        
        AlertDialog.Builder delBuilder = new AlertDialog.Builder(getActivity());
        delBuilder.setTitle("");
        // The message reads "Delete this photo?" for one selected entry and, for example, "Delete
        // 3 photos?" for three.
        delBuilder.setMessage(String.format("Delete %s?", selectedPhotos.size() == 1 ? "this photo" : (selectedPhotos.size() + " photos")));
        
		delBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		// Only entries still in the list whose imageId is selected are collected. For each
        		// one, thumbPath is used if it is non-empty, otherwise path, the same choice
        		// sharePhotos and DeleteAllTask make.
        		List<String> filePathsForDelete = new ArrayList<String>();
        		List<MediaController.PhotoEntry> entryForRemove = new ArrayList<MediaController.PhotoEntry>();
        		for (MediaController.PhotoEntry mpe : photos) {
        			if (selectedPhotos.containsKey(mpe.imageId)) {
        				filePathsForDelete.add(!TextUtils.isEmpty(mpe.thumbPath) ? mpe.thumbPath : mpe.path);
        				entryForRemove.add(mpe);
        			}
        		}
            	// The list and selection are updated before the files are deleted. Here
            	// Utils.deletePhotos runs on the main thread inside the dialog callback, unlike in
            	// DeleteAllTask.
            	photos.removeAll(entryForRemove);
            	adapter.notifyDataSetChanged();
            	selectedPhotos.clear();
            	
            	bottomLayout.updateSelectedCount(selectedPhotos.size(), true);
            	getActivity().supportInvalidateOptionsMenu();
            	if (! filePathsForDelete.isEmpty()) {
                	Utils.deletePhotos(filePathsForDelete);
            	}
            	
            	if (emptyView != null) {
            		emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
            	}
			}
        });
		 
		delBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		
         	@Override
             public void onClick(DialogInterface dialog, int which) {
             	dialog.dismiss();
             }
		 });
		 
		AlertDialog alertDialog = delBuilder.create();
		alertDialog.show();
    }
	
	/**
	 * Sends every selected entry in list order as one multi-item share with an image/jpeg type.
	 * Nothing starts if the selection is empty or no URI could be built.
	 */
	void sharePhotos() {
        if (selectedPhotos.isEmpty()) {
            return;
        }
        
        List<String> shareFileList = new ArrayList<String>();
        for (MediaController.PhotoEntry entry : photos) {
        	if (selectedPhotos.containsKey(entry.imageId)) {
        		shareFileList.add(!TextUtils.isEmpty(entry.thumbPath) ? entry.thumbPath : entry.path);
        	}
        }
        
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.setType("image/jpeg");
        
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String path : shareFileList) {
			
			File file = new File(path);
			Uri uri = null;
			try {
				// FileProvider builds a content URI under the app's authority. If it throws, for
				// example for a path outside its configured roots, a plain file URI is used
				// instead.
				uri = FileProvider.getUriForFile(Utils.applicationContext, getString(R.string.file_provider_authority), file);
			} catch (NullPointerException e) {
				uri = Uri.fromFile(file);
			} catch (Exception e) {
				uri = Uri.fromFile(file);
			}
			if (uri != null) {
				imageUris.add(uri);
			}
		}
        if (!imageUris.isEmpty()) {  
	        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
	        startActivity(sharingIntent);
        }
    }
	
	/**
	 * Only the children currently attached to the grid are searched, using the position tag on
	 * each image view. Tags outside the list's current size are skipped, since they can be left
	 * over after entries were removed.
	 */
	private PhotoPickerPhotoCell findCellAtPosition(int index) {
        int count = recyclerView.getChildCount();
        for (int a = 0; a < count; a++) {
            View view = recyclerView.getChildAt(a);
            if (view instanceof PhotoPickerPhotoCell) {
            	PhotoPickerPhotoCell cell = (PhotoPickerPhotoCell) view;
                int position = (Integer) cell.photoImage.getTag();
                if (position < 0 || position >= photos.size()) {
                    continue;
                }
                if (position == index) {
                    return cell;
                }
            }
        }
        return null;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
        	if (requestCode == DownloadedActivity.PHOTO_VIEWER) {// result from the ViewerActivity: the urls that are gone
				if (data != null && data.getStringArrayListExtra("urls") != null) {
					ArrayList<String> removedUrls = data.getStringArrayListExtra("urls");
					
					// now find the entry to remove
					List<MediaController.PhotoEntry> removedEntries = new ArrayList<>();
					// An entry is removed if the viewer reported either its path or its thumbPath.
					// This only drops entries from the list; no files are deleted here.
					for (MediaController.PhotoEntry entry : photos) {
						if (!TextUtils.isEmpty(entry.path) && removedUrls.contains(entry.path)) {
							removedEntries.add(entry);
						} else if (!TextUtils.isEmpty(entry.thumbPath) && removedUrls.contains(entry.thumbPath)) {
							removedEntries.add(entry);
						}
					}
					
					// The grid is refreshed only when at least one entry actually matched.
					if (!removedEntries.isEmpty()) {
						photos.removeAll(removedEntries);
						adapter.notifyDataSetChanged();
					}
				}
			}
        } 
	}
	
	/**
	 * Deletes the files of every entry with a progress dialog showing. onPreExecute shows the
	 * dialog on the main thread, doInBackground reads photos and deletes the files on a worker
	 * thread, and onPostExecute clears the state and dismisses the dialog.
	 */
	class DeleteAllTask extends AsyncTask<Void, Void, Void> {

    	ProgressDialog progressDialog = null;
    	
    	public DeleteAllTask(Activity context) {
    		// The dialog is created from the activity passed in when the task is built, and stays
    		// in this field until onPostExecute dismisses it.
    		progressDialog = new ProgressDialog(context);
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		// The file paths are collected before the list is cleared (in onPostExecute), because
    		// clearing it first would leave nothing to delete.
    		List<String> filePathsForDelete = new ArrayList<String>();
    		for (MediaController.PhotoEntry entry : photos) {
    			// Same path choice as the selected-delete and share code: thumbPath if it is
    			// non-empty, otherwise path.
    			filePathsForDelete.add(!TextUtils.isEmpty(entry.thumbPath) ? entry.thumbPath : entry.path);
    		}
    		
    		if (! filePathsForDelete.isEmpty()) {
    			Utils.deletePhotos(filePathsForDelete);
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
    	protected void onPostExecute(Void res) {
    		super.onPostExecute(res);
    		
    		// This runs on the main thread after the background work, so the list and selection
    		// that the adapter reads are cleared and the views refreshed here, not in doInBackground.
    		photos.clear();
    		selectedPhotos.clear();
    		adapter.notifyDataSetChanged();
    		// The bar now shows a count of zero, and the invalidated menu hides delete-all because
    		// the list is empty.
    		bottomLayout.updateSelectedCount(selectedPhotos.size(), true);
    		getActivity().supportInvalidateOptionsMenu();
    		if (emptyView != null) {
        		emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        	}
    		// The dialog is dismissed only if it is still showing, after the list and views have
    		// been reset.
    		if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    	}
    	
    }
}
