/*
 * Displays recent photos from a remote service in a two-column grid. The first page loads on first
 * display or on pull-to-refresh, and further pages are appended as the user scrolls near the end.
 * LoadListPhotos fetches the first page and replaces the list, while LoadListNextPhotos requests
 * the page named by the last_pos cursor and appends it; both take the cursor from each response's
 * next url. The list field backs the adapter and is changed only in onPostExecute on the main
 * thread, followed by notifyDataSetChanged. isLoading, isFinished, last_pos and totalItemCount,
 * set by the tasks, decide when the scroll listener may start another page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualalia.android.adapter.RecentPhotoAdapter;
import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.BgrPhotoRecents;

import java.util.ArrayList;
import java.util.List;

import jaltezo.facebook.lite.custome.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class RecentFragment extends Fragment {


    ArrayList<BgrPhotoItem> bgrPhotoItems;
    RecentPhotoAdapter qhdPhotoAdapter;
    RecyclerListView gridView;
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * isLoading blocks a second page request while one is running; isFinished stops paging
     * once a page comes back empty, until a pull-to-refresh.
     */
    boolean isLoading,isFinished;
    // paging cursor taken from the "next" url of the last response
    String last_pos;

    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Look-ahead margin: the next page starts loading once fewer than this many items remain after
     * the visible ones.
     */
    int maxInvisibleItems=8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_categories, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list outlives the view, so when the view is re-created the earlier items are kept
        // and the load at the end of this method is skipped.
        if(bgrPhotoItems==null){
        bgrPhotoItems = new ArrayList<>();
        }

        mSwipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        gridView = getView().findViewById(R.id.categories);
        gridLayoutManager=new GridLayoutManager(getActivity(),2);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setHasFixedSize(true);
        gridView.setItemAnimator(new DefaultItemAnimator());
        gridView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BgrPhotoItem qhdPhotoItem = bgrPhotoItems.get(position);
                // The detail screen receives the whole list through a static field, so the
                // position passed with the intent indexes the same items shown here.
                PhotoItemActivity.bgrPhotoItems = bgrPhotoItems;
                Intent intent = new Intent(getActivity(), PhotoItemActivity.class);
                // The clicked item travels as a parcelable extra; SetWallpaperDoneActivity reads
                // an item under this same key with getParcelableExtra.
                intent.putExtra("bgr.photo.item.index", qhdPhotoItem);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        qhdPhotoAdapter = new RecentPhotoAdapter(bgrPhotoItems, getActivity());
        gridView.setAdapter(qhdPhotoAdapter);

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // No paging before the first load has filled the list, while a request is running,
                // after an empty page, or when the last response gave no last_pos cursor.
                if(isLoading || isFinished || totalItemCount==0 || TextUtils.isEmpty(last_pos)){
                    return;
                }

                visibleItemCount = gridLayoutManager.getChildCount();
                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                // Example: 6 children on screen, first visible position 10, plus 8 gives 24. With
                // 20 items loaded, 24 > 20 starts the next page; with 30 loaded, nothing happens.
                if ((visibleItemCount + pastVisiblesItems +maxInvisibleItems) > totalItemCount) {
                    if (!Utils.isConnectToInternet(Utils.applicationContext)) {
                        Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
                        isLoading = false;
                        return;
                    } else {
                        new LoadListNextPhotos().execute();
                    }
                }
            }
        });

        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_colors));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utils.isConnectToInternet(Utils.applicationContext)) {
                    Snackbar.make(getView(), "Refresh failed! Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
                    return;
                } else {
                    // Reloads the first page, which replaces the current list only if it comes
                    // back with items.
                    new LoadListPhotos().execute();
                }

            }
        });


        // Runs on first display only; a re-created view that still holds items keeps them.
        if (bgrPhotoItems.isEmpty()) {
            new LoadListPhotos().execute();
        }


    }


    /**
     * Appends the page after last_pos. onPreExecute runs on the main thread before the request, so
     * scroll events during the request stop at the isLoading check.
     */
    class LoadListNextPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected List<BgrPhotoItem> doInBackground(Void... params) {
            List<BgrPhotoItem> bgrPhotoItems = null;
            // Any exception from building or running the call is swallowed and null is returned,
            // which onPostExecute treats as no new items.
            try {
                Call<BgrPhotoRecents> bgrPhotosCall = BgrApi.getBgrService().listRecentNextPhotos(last_pos);
                if (bgrPhotosCall != null) {
                    Response<BgrPhotoRecents> bgrPhotosResponse=bgrPhotosCall.execute();
                    if(bgrPhotosResponse!=null){
                        BgrPhotoRecents bgrPhotos = bgrPhotosResponse.body();
                        if (bgrPhotos != null) {

                            // The cursor for the following page is the last_pos value decoded from
                            // the next url, or empty when absent; an empty cursor blocks further
                            // scroll paging.
                            last_pos = Utils.decodeUrl(bgrPhotos.getNext()).getString("last_pos", "");

                            if (bgrPhotos.getBgrPhotoItems() != null && !bgrPhotos.getBgrPhotoItems().isEmpty()) {
                                bgrPhotoItems = bgrPhotos.getBgrPhotoItems();
                            }else{
                                // An empty page marks the end of the feed, until a pull-to-refresh.
                                isFinished=true;
                            }

                        }
                    }

                }
            } catch (Exception ex) {

            }
            return bgrPhotoItems;
        }

        @Override
        protected void onPostExecute(List<BgrPhotoItem> bgrPhotoItems) {
            super.onPostExecute(bgrPhotoItems);
            isLoading = false;

            // Items are appended only when the page has some. On null or empty, the snackbar
            // appears only when the device is offline and the view is still attached.
            if (bgrPhotoItems != null && !bgrPhotoItems.isEmpty()) {
                RecentFragment.this.bgrPhotoItems.addAll(bgrPhotoItems);
            }else if (getView() != null && !Utils.isConnectToInternet(Utils.applicationContext)) {
                Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
            }

            // Recounted on every outcome so the scroll check compares against the real list size.
            totalItemCount= RecentFragment.this.bgrPhotoItems.size();
            qhdPhotoAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Loads the first page for the initial display and for pull-to-refresh, showing the refresh
     * spinner while it runs.
     */
    class LoadListPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<BgrPhotoItem> doInBackground(Void... params) {
            List<BgrPhotoItem> bgrPhotoItems = null;
            try {
                Call<BgrPhotoRecents> bgrPhotosCall = BgrApi.getBgrService().listRecentPhotos();
                if (bgrPhotosCall != null) {
                    BgrPhotoRecents bgrPhotos = bgrPhotosCall.execute().body();
                    if (bgrPhotos != null) {

                        last_pos = Utils.decodeUrl(bgrPhotos.getNext()).getString("last_pos", "");
                        // A fresh first page re-enables paging after an earlier empty page had
                        // stopped it.
                        isFinished = false;

                        if (bgrPhotos.getBgrPhotoItems() != null && !bgrPhotos.getBgrPhotoItems().isEmpty()) {
                            bgrPhotoItems = bgrPhotos.getBgrPhotoItems();
                        }
                    }
                }
            } catch (Exception ex) {

            }
            return bgrPhotoItems;
        }

        @Override
        protected void onPostExecute(List<BgrPhotoItem> bgrPhotoItems) {
            isLoading = false;

            if (bgrPhotoItems != null && !bgrPhotoItems.isEmpty()) {
                // Cleared only when the new page has items, so a failed refresh keeps what is
                // already on screen.
                RecentFragment.this.bgrPhotoItems.clear();
                RecentFragment.this.bgrPhotoItems.addAll(bgrPhotoItems);
                qhdPhotoAdapter.notifyDataSetChanged();
            } else if (getView() != null && !Utils.isConnectToInternet(Utils.applicationContext)) {
                Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
            }
            totalItemCount = RecentFragment.this.bgrPhotoItems.size();
            // The spinner stops whatever the outcome.
            mSwipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(bgrPhotoItems);
        }
    }

}
