package jaltezo.facebook.lite.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.activity.ViewerActivity;
import jaltezo.facebook.lite.custome.Utils;
import nl.almelor.saxrssreader.Client;

/**
 * Shown for a photo/view_full_size link: while it shows, it looks up the full-size image of the
 * link's photo (fbid) and then opens that image in the photo viewer.
 */
public class UrlFragment extends DialogFragment {

    private static final String URL_KEY = "url";

    public static UrlFragment newInstance(String url) {
        UrlFragment fragment = new UrlFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_url, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup starts with the view, and the dialog stays up until onPostExecute closes it.
        Utils.executeAsyncTask(new FullSizePhotoTask(), getArguments().getString(URL_KEY));
    }

    private class FullSizePhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Only the fbid query parameter is used; a link without it gives a null id.
                String photoId = Utils.getQueryParams(urls[0]).get("fbid");
                Client client = new Client();
                client.setContext(Utils.applicationContext);
                return client.getPhotoFullSizeURL(photoId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String fullSizeUrl) {
            // The dialog may have been closed or the activity gone while the task ran;
            // getActivity() would then be null below.
            if (!isAdded()) {
                return;
            }

            if (Utils.isEmpty(fullSizeUrl)) {
                Toast.makeText(getActivity(), R.string.full_size_photo_failed, Toast.LENGTH_LONG).show();
            } else {
                ArrayList<String> listUrls = new ArrayList<>();
                listUrls.add(fullSizeUrl);
                Intent viewerActivity = new Intent(getActivity(), ViewerActivity.class);
                viewerActivity.setAction("view_photo");
                // The viewer takes a list of URLs and a start index: here one photo at index 0.
                viewerActivity.putExtra("photo_url", listUrls);
                viewerActivity.putExtra("start_position", 0);
                startActivity(viewerActivity);
            }
            // Allows state loss because the result can arrive after the activity saved its state.
            dismissAllowingStateLoss();
        }
    }
}
