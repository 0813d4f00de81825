package jaltezo.facebook.lite.util;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jaltezo.facebook.lite.custome.Utils;

/**
 * Layout params from sizes and margins in dp; a negative size is MATCH_PARENT (-1) or
 * WRAP_CONTENT (-2) as it is.
 */
public class LayoutHelper {

    /**
     * Only sizes get this check; margins always go through Utils.dp, so a negative margin is
     * scaled rather than kept. Example: -2 stays WRAP_CONTENT, 42 becomes Utils.dp(42).
     */
    private static int size(float size) {
        return size < 0 ? (int) size : Utils.dp(size);
    }

    /**
     * No gravity and no margins; the FrameLayout defaults apply.
     */
    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        params.setMargins(Utils.dp(leftMargin), Utils.dp(topMargin), Utils.dp(rightMargin), Utils.dp(bottomMargin));
        return params;
    }

    /**
     * The margins are whole dp here, while createFrame takes fractional ones.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height), weight);
        params.gravity = gravity;
        params.setMargins(Utils.dp(leftMargin), Utils.dp(topMargin), Utils.dp(rightMargin), Utils.dp(bottomMargin));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
        params.gravity = gravity;
        return params;
    }
}
