/*
 * Shows a vertical list of recommended videos for one video id, with a spinner while loading and
 * an empty message when there is nothing to show. onCreate reads the id from arguments, and
 * onCreateView wires the RecyclerView to a shared videos list and starts a load. reloadVideo
 * clears the list and loads again for a new id. LoadVideoRecommendationTask shows the spinner
 * before its background work, then refreshes the adapter and chooses between the list and the
 * empty view.
 */
package jaltezo.facebook.lite.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.custome.VideoRecommendationAdapter;
import jaltezo.facebook.lite.models.VideoDetailsData;

import java.util.ArrayList;
import java.util.List;

public class RecommendationVideoFragment extends Fragment {

    String videoId;
    private VideoRecommendationAdapter adapter;
    /**
     * The adapter gets this same list object, so clearing or filling it changes what the list
     * shows after notifyDataSetChanged.
     */
    private List<VideoDetailsData> videos;
    private ProgressBar progressBar;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    public static RecommendationVideoFragment newInstance() {
        return new RecommendationVideoFragment();
    }

    public void hideLoading() {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoId = getArguments().getString("videoId");
            getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendation_video_list, container, false);

        // Created only once; since the instance is retained, a recreated view reuses the same
        // list.
        if (videos == null) {
            videos = new ArrayList<>();
        }

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        emptyView = view.findViewById(R.id.empty_textview);
        progressBar = view.findViewById(R.id.progressBar);

        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // The host activity must implement OnVideoFragmentInteractionListener, because the
            // cast throws otherwise.
            adapter = new VideoRecommendationAdapter(getActivity(), videos, (OnVideoFragmentInteractionListener) getActivity());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        loadRecommendations();

        // Keeps this fragment's fields across configuration changes, while a load still starts on
        // every view creation.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Clears the old items and refreshes the adapter before loading, so the previous video's
     * recommendations disappear at once.
     */
    public void reloadVideo(String videoId, String urlLink) {
        if(videos != null) {
            videos.clear();
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.videoId = videoId;
        loadRecommendations();
    }

    public void showLoading() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void loadRecommendations() {
        // With no id no task runs, so the spinner and empty view stay as they were.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Utils.executeAsyncTask(new LoadVideoRecommendationTask());
    }

    /**
     * Passed to the adapter, using the host activity as the implementation.
     */
    public interface OnVideoFragmentInteractionListener {
        void onVideoFragmentInteraction(String title, String url);
    }

    public class LoadVideoRecommendationTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... videoIds) {
            try {
                FacebookLightApplication.getFbApiClient(Utils.applicationContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Void success) {
            super.onPostExecute(success);
            // Hides the spinner and refreshes the list, then shows the empty message for a null or
            // empty list and hides it otherwise.
            hideLoading();
            adapter.notifyDataSetChanged();
            if (videos == null || videos.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
                Log.e("Recommendation", "video recommendation: " + videos.get(0).toString());
            }
        }
    }

}
