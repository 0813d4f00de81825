package jaltezo.facebook.lite.custome;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jaltezo.facebook.lite.fragment.RecommendationVideoFragment.OnVideoFragmentInteractionListener;
import jaltezo.facebook.lite.models.VideoDetailsData;

/**
 * The rows of RecommendationVideoFragment: one line per video (its id); a tap hands the video's
 * id and source (HD when there is one) to the listener. A null list shows no rows.
 */
public class VideoRecommendationAdapter extends RecyclerView.Adapter<VideoRecommendationAdapter.ViewHolder> {

    private final Activity activity;
    private final List<VideoDetailsData> videos;
    private final OnVideoFragmentInteractionListener listener;

    public VideoRecommendationAdapter(Activity activity, List<VideoDetailsData> videos, OnVideoFragmentInteractionListener listener) {
        this.activity = activity;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code, not inflated, so no row layout is involved; the 16/12 dp padding
        // sets each id line's tap area.
        TextView row = new TextView(activity);
        row.setPadding(Utils.dp(16), Utils.dp(12), Utils.dp(16), Utils.dp(12));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The video is captured final, so a click sends the video bound here; rebinding the holder
        // replaces the listener.
        final VideoDetailsData video = videos.get(position);
        holder.title.setText(video.getVideoId());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty HD source falls back to SD, which is passed on even if it is
                // null too.
                listener.onVideoFragmentInteraction(video.getVideoId(), Utils.isEmpty(video.getHd_src()) ? video.getSd_src() : video.getHd_src());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called on it.
        return videos == null ? 0 : videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
