/*
 * Shows daily popular photos in a two-column grid, loads more as the user scrolls near the end,
 * and replaces them on pull-to-refresh. onViewCreated wires up the grid, adapter, scroll listener
 * and refresh listener, then starts the first load if the list is empty. Two AsyncTasks share the
 * fragment's fields: LoadListPhotos fetches the first page and resets paging, and
 * LoadListNextPhotos appends the page named by last_pos. The scroll listener may request another
 * page only when isLoading, isFinished, last_pos and totalItemCount allow it.
 */
package com.qualalia.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualalia.android.adapter.PopularPhotoAdapter;
import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.BgrPhotoRecents;

import java.util.ArrayList;
import java.util.List;

import jaltezo.facebook.lite.custome.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class PopularPhotoFragment extends Fragment {

    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerListView gridView;
    PopularPhotoAdapter popularPhotoAdapter;
    /**
     * Backs the adapter and is only created when null, so its items survive a recreated view; the
     * same reference is also handed to PhotoItemActivity.
     */
    ArrayList<BgrPhotoItem> bgrPhotoItems;
    GridLayoutManager gridLayoutManager;

    /**
     * Paging cursor taken from the "last_pos" parameter of the response's next URL; when it is
     * empty, scrolling loads nothing more.
     */
    String last_pos;
    /**
     * totalItemCount is only set after a load finishes, so while it is zero (before the first
     * load, or after an empty one) scroll paging stays off.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * isLoading is set in each task's onPreExecute and cleared in onPostExecute; isFinished is set
     * by an empty next page and cleared by LoadListPhotos.
     */
    boolean isLoading, isFinished;
    /**
     * Example: with 20 items loaded, 6 children on screen and first visible position 8, 6 + 8 + 8
     * = 22 > 20, so the next page is requested.
     */
    int maxInvisibleItems = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (bgrPhotoItems == null) bgrPhotoItems = new ArrayList<>();

        mSwipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        gridView = getView().findViewById(R.id.categories);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setHasFixedSize(true);
        gridView.setItemAnimator(new DefaultItemAnimator());

        gridView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes bgrPhotoItems directly, so the adapter must show
                // items in list order.
                BgrPhotoItem qhdPhotoItem = bgrPhotoItems.get(position);

                // Passes the live list to the detail screen through a static field, so both
                // screens work on the same items.
                PhotoItemActivity.bgrPhotoItems = bgrPhotoItems;

                Intent intent = new Intent(getActivity(), PhotoItemActivity.class);
                intent.putExtra("bgr.photo.item.index", qhdPhotoItem);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        popularPhotoAdapter = new PopularPhotoAdapter(bgrPhotoItems, getActivity());
        gridView.setAdapter(popularPhotoAdapter);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading && !isFinished && totalItemCount != 0 && !TextUtils.isEmpty(last_pos)) {

                    visibleItemCount = gridLayoutManager.getChildCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                    // Load the next page once fewer than maxInvisibleItems items remain below the visible ones
                    if ((visibleItemCount + pastVisiblesItems + maxInvisibleItems) > (totalItemCount)) {

                        if (!Utils.isConnectToInternet(Utils.applicationContext)) {
                            Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
                            isLoading = false;
                        } else {
                            // execute() runs onPreExecute on the main thread before returning, so
                            // isLoading is already true for the next scroll event and no duplicate
                            // request starts.
                            new LoadListNextPhotos().execute();
                        }
                    }
                }
            }
        });

        // The indicator starts off; LoadListPhotos turns it on and off around each load.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_colors));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utils.isConnectToInternet(Utils.applicationContext)) {
                    Snackbar.make(getView(), "Refresh failed! Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
                } else {
                    // A refresh reloads the first page, which replaces the list and clears
                    // isFinished.
                    new LoadListPhotos().execute();
                }
            }
        });

        // The initial fetch runs only for an empty list, so a recreated view keeps the items it
        // already has.
        if (bgrPhotoItems.isEmpty()) {
            new LoadListPhotos().execute();
        }
    }

    class LoadListNextPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected List<BgrPhotoItem> doInBackground(Void... params) {
            List<BgrPhotoItem> data = null;
            try {
                // Runs on a background thread, using the cursor left by the previous load.
                Call<BgrPhotoRecents> bgrPhotosCall = BgrApi.getBgrService().listNextPopularDaily(last_pos);
                if (bgrPhotosCall != null) {
                    Response<BgrPhotoRecents> bgrPhotosResponse = bgrPhotosCall.execute();
                    if (bgrPhotosResponse != null) {
                        BgrPhotoRecents bgrPhotos = bgrPhotosResponse.body();
                        // The cursor is updated before the items are checked, and defaults to ""
                        // when the next URL has no last_pos, which stops further paging.
                        last_pos = Utils.decodeUrl(bgrPhotos.getNext()).getString("last_pos", "");
                        if (bgrPhotos.getBgrPhotoItems() != null && !bgrPhotos.getBgrPhotoItems().isEmpty()) {
                            data = bgrPhotos.getBgrPhotoItems();
                        } else {
                            // An empty page ends paging until a pull-to-refresh clears this flag.
                            isFinished = true;
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Any exception is swallowed and leaves data null, just like an empty page.
            return data;
        }

        @Override
        protected void onPostExecute(List<BgrPhotoItem> items) {
            isLoading = false;
            if (items != null && !items.isEmpty()) {
                Log.e("BGR", "Next Size: " + items.size());
                // Appends to the shared list; notifyDataSetChanged redraws the whole grid.
                bgrPhotoItems.addAll(items);
                popularPhotoAdapter.notifyDataSetChanged();
            } else if (getView() != null && !Utils.isConnectToInternet(Utils.applicationContext)) {
                Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
            }
            // Updated after every load, including a failed one, so the scroll check runs again
            // against the current size.
            totalItemCount = bgrPhotoItems.size();
            super.onPostExecute(items);
        }
    }

    class LoadListPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also blocks scroll paging while a refresh is in flight.
            isLoading = true;
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<BgrPhotoItem> doInBackground(Void... params) {
            List<BgrPhotoItem> data = null;
            try {
                Call<BgrPhotoRecents> bgrPhotosCall = BgrApi.getBgrService().listPopularDaily();
                if (bgrPhotosCall != null) {
                    BgrPhotoRecents bgrPhotos = bgrPhotosCall.execute().body();
                    if (bgrPhotos != null) {
                        // A successful first page resets the cursor and re-enables paging, even if
                        // it holds no items.
                        last_pos = Utils.decodeUrl(bgrPhotos.getNext()).getString("last_pos", "");
                        isFinished = false;
                        if (bgrPhotos.getBgrPhotoItems() != null && !bgrPhotos.getBgrPhotoItems().isEmpty()) {
                            data = bgrPhotos.getBgrPhotoItems();
                        }
                    }
                }
            } catch (Exception e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<BgrPhotoItem> items) {
            isLoading = false;
            if (items != null && !items.isEmpty()) {
                // The old items are replaced only when the new page is non-empty, so a failed
                // refresh keeps the current grid.
                bgrPhotoItems.clear();
                bgrPhotoItems.addAll(items);
                popularPhotoAdapter.notifyDataSetChanged();
            } else if (getView() != null && !Utils.isConnectToInternet(Utils.applicationContext)) {
                Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
            }
            totalItemCount = bgrPhotoItems.size();
            // The indicator is cleared whatever the outcome, including after a failure.
            mSwipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(items);
        }
    }
}
