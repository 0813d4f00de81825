/*
 * Displays photos from the shuffle endpoint in a two-column grid, with the same layout, click
 * handling and scroll look-ahead as the recent photos screen. One task class serves both cases:
 * LoadListPhotos(true) replaces the list for the first display and pull-to-refresh, and
 * LoadListPhotos(false) appends another batch when the user scrolls near the end. The request
 * takes no cursor, so every load calls listShufflePhotos the same way, and only the flag decides
 * whether results replace or extend the list. isLoading and totalItemCount, set by the task,
 * decide when scrolling may start another load.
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

public class ShuffleFragment extends Fragment {


    ArrayList<BgrPhotoItem> bgrPhotoItems;
    PopularPhotoAdapter qhdPhotoAdapter;
    RecyclerListView gridView;
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean isLoading, isFinished;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    int maxInvisibleItems = 8;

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

        // Kept across view re-creation so existing items survive and the initial load below is
        // skipped.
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
                // The detail screen shares this list instance, so the position passed with the
                // intent indexes the same items.
                PhotoItemActivity.bgrPhotoItems = bgrPhotoItems;
                Intent intent = new Intent(getActivity(), PhotoItemActivity.class);
                intent.putExtra("bgr.photo.item.index", qhdPhotoItem);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        qhdPhotoAdapter = new PopularPhotoAdapter(bgrPhotoItems, getActivity());
        gridView.setAdapter(qhdPhotoAdapter);

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Nothing loads from scrolling until the first batch has set totalItemCount, or
                // while another load is running.
                if(isLoading || isFinished || totalItemCount==0){
                    return;
                }

                visibleItemCount = gridLayoutManager.getChildCount();
                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                // Example: 4 children on screen from position 14, plus 8 gives 26, which exceeds
                // 24 loaded items and appends a batch; with 40 loaded, nothing happens.
                if ((visibleItemCount + pastVisiblesItems + maxInvisibleItems) > totalItemCount) {
                    if (!Utils.isConnectToInternet(Utils.applicationContext)) {
                        Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
                        isLoading = false;
                        return;
                    } else {
                        // Append mode: no spinner and no clearing of the current items.
                        new LoadListPhotos(false).execute();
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
                    // Replace mode, the same mode the first display uses below.
                    new LoadListPhotos(true).execute();
                }

            }
        });


        if (bgrPhotoItems.isEmpty()) {
            new LoadListPhotos(true).execute();
        }


    }

    class LoadListPhotos extends AsyncTask<Void, Void, List<BgrPhotoItem>> {
        // true replaces the list, false appends to it
        boolean isStarted;

        public LoadListPhotos(boolean isStarted) {
            this.isStarted = isStarted;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Only replace loads show the spinner, so scroll-triggered appends load without it.
            if (isStarted)
                mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected List<BgrPhotoItem> doInBackground(Void... params) {
            // Stays null on a failed or empty response; the catch below swallows exceptions so
            // onPostExecute still runs.
            List<BgrPhotoItem> bgrPhotoItems = null;
            try {
                Call<BgrPhotoRecents> bgrPhotosCall = BgrApi.getBgrService().listShufflePhotos();
                if (bgrPhotosCall != null) {
                    BgrPhotoRecents bgrPhotos = bgrPhotosCall.execute().body();
                    if (bgrPhotos != null) {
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

            // On null or empty results the list stays unchanged, and a snackbar appears only when
            // the device is offline and the view is attached.
            if (bgrPhotoItems != null && !bgrPhotoItems.isEmpty()) {
                // Old items are dropped only once a replacement batch has arrived, so a failed
                // refresh leaves the grid as it was.
                if (isStarted) {
                    ShuffleFragment.this.bgrPhotoItems.clear();
                }
                ShuffleFragment.this.bgrPhotoItems.addAll(bgrPhotoItems);
                qhdPhotoAdapter.notifyDataSetChanged();
            } else if (getView() != null && !Utils.isConnectToInternet(Utils.applicationContext)) {
                Snackbar.make(getView(), "Please check your internet connection.", Snackbar.LENGTH_SHORT).show();
            }

            // Recounted after every load so the scroll threshold uses the current size.
            totalItemCount = ShuffleFragment.this.bgrPhotoItems.size();
            // Stops the spinner in every outcome, including appends that never started it.
            mSwipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(bgrPhotoItems);
        }
    }


}
