package jaltezo.facebook.lite.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What an empty list shows: a progress spinner while it loads, then (showTextView) its text.
 */
public class EmptyTextProgressView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public EmptyTextProgressView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        // INVISIBLE rather than GONE, so the text keeps its place in layout while the spinner
        // shows in the same centre.
        textView.setVisibility(View.INVISIBLE);
        addView(textView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showTextView() {
        // Nothing switches back to the spinner; once the text shows, the view stays in that state.
        progressBar.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.VISIBLE);
    }
}
