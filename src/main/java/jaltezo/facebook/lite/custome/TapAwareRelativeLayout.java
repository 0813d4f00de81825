package jaltezo.facebook.lite.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose click listener also fires on taps that its children (the WebView)
 * consume. The touch events still go to the children as usual.
 */
public class TapAwareRelativeLayout extends RelativeLayout {

    private GestureDetector tapDetector;

    public TapAwareRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TapAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                // The return value is ignored by dispatchTouchEvent. The click only piggybacks on
                // the event.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so a tap fires the click even when
        // the WebView consumes it. What the children receive is unchanged.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
