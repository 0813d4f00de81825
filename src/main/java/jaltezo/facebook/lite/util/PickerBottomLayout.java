package jaltezo.facebook.lite.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;

/**
 * The bar under the media grid: cancel (clears the selection), the selected count, delete and
 * share. Delete and share are enabled only while something is selected.
 */
public class PickerBottomLayout extends LinearLayout {
    public TextView cancelButton;
    private TextView countTextView;
    public TextView deleteButton;
    public TextView shareButton;

    public PickerBottomLayout(Context context, boolean darkTheme) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(darkTheme ? 0xff1a1a1a : Color.WHITE);
        int textColor = darkTheme ? Color.WHITE : 0xff19191a;
        cancelButton = addButton(context, R.string.cancel, textColor);
        // Text 0 skips setText, so the count starts empty and is tinted blue.
        countTextView = addButton(context, 0, 0xff2f8cd8);
        // This cast works because addButton has already attached the view with LinearLayout
        // params. With width 0 and weight 1, the count takes all the space between cancel and
        // delete, which pushes delete and share to the right.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) countTextView.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        deleteButton = addButton(context, R.string.delete, textColor);
        shareButton = addButton(context, R.string.share, textColor);
    }

    private TextView addButton(Context context, int text, int textColor) {
        TextView button = new TextView(context);
        // 0 means no text; a generated resource id is never 0.
        if (text != 0) {
            button.setText(text);
        }
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setPadding(Utils.dp(16), 0, Utils.dp(16), 0);
        addView(button, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        return button;
    }

    /** disableWhenEmpty: with nothing selected, delete and share are disabled (greyed). */
    public void updateSelectedCount(int count, boolean disableWhenEmpty) {
        // Zero shows an empty label, not "0".
        countTextView.setText(count > 0 ? String.valueOf(count) : "");
        // With disableWhenEmpty false, delete and share stay enabled even at count 0.
        boolean enabled = count > 0 || !disableWhenEmpty;
        for (View button : new View[]{deleteButton, shareButton}) {
            button.setEnabled(enabled);
            // The alpha follows the enabled state: half opacity while disabled.
            button.setAlpha(enabled ? 1f : 0.5f);
        }
    }
}
