package jaltezo.facebook.lite.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.thefinestartist.finestwebview.FinestWebView;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;

/**
 * The popup for a link that leads outside Facebook: open it in the in-app browser, open it in
 * the system browser, or copy it.
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {

    private static final String URL_KEY = "url";

    /**
     * The url travels in the arguments Bundle, which survives the fragment being recreated; a
     * field set here would not.
     */
    public static BottomSheetFragment instanciate(String url) {
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the arguments set by instanciate.
        final String url = getArguments().getString(URL_KEY);

        ((TextView) view.findViewById(R.id.popup_link_url)).setText(url);

        view.findViewById(R.id.popup_link_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FinestWebView.Builder(getActivity()).show(url);
                // Every action closes the sheet once it has acted.
                dismiss();
            }
        });

        view.findViewById(R.id.popup_link_open_in_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No installed app may handle the URL; startActivity then throws, and a toast
                // shows instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.no_browser_found, Toast.LENGTH_SHORT).show();
                }
                // The sheet closes whether or not a browser was found.
                dismiss();
            }
        });

        view.findViewById(R.id.popup_link_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setClipboard(getActivity(), url);
                Toast.makeText(getActivity(), R.string.popup_link_copied, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }
}
