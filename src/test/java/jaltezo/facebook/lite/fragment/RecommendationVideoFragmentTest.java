package jaltezo.facebook.lite.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.VideoRecommendationAdapter;
import jaltezo.facebook.lite.models.VideoDetailsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 9, job 5: recommendations, hosted as the fragment's comment asks. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationVideoFragmentTest {

    /** A plain FragmentActivity that hands in the listener, as the fragment asks of its host. */
    public static class Host extends FragmentActivity implements RecommendationVideoFragment.OnVideoFragmentInteractionListener {
        /**
         * Records each tap as "title url", in order.
         */
        final List<String> tapped = new ArrayList<>();

        @Override
        public void onVideoFragmentInteraction(String title, String url) {
            tapped.add(title + " " + url);
        }
    }

    @Test
    public void reloadShowsLoadingThenTheEmptyView() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecommendationVideoFragment fragment = RecommendationVideoFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The progress bar must show at once. The load then finishes on another thread and, with
        // no videos, ends on the empty text.
        fragment.reloadVideo("7", "https://m.facebook.com/watch/?v=7");
        assertEquals(View.VISIBLE, host.findViewById(R.id.progressBar).getVisibility());
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper so the result
        // posted from the background is applied.
        for (int i = 0; i < 100 && host.findViewById(R.id.empty_textview).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_textview).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((RecyclerView) host.findViewById(R.id.list)).getAdapter().getItemCount());

        // a row, tapped: the listener gets the video
        VideoDetailsData video = new VideoDetailsData("8", null, null, null, "https://v.example/8.mp4");
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) new VideoRecommendationAdapter(host, Collections.singletonList(video), host);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        // The listener receives the video's first constructor value as the title and its last as
        // the url.
        assertEquals(Collections.singletonList("8 https://v.example/8.mp4"), host.tapped);
        // A null list counts as zero items.
        assertEquals(0, new VideoRecommendationAdapter(host, null, host).getItemCount());
    }
}
