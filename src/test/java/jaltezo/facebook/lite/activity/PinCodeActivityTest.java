package jaltezo.facebook.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, job 2: the PIN lock. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {

    /**
     * Keys are found by view tag, "BUTTON_" plus the digit. 'c' maps to the clear key.
     */
    private static void enter(PinCodeActivity activity, String keys) {
        for (char key : keys.toCharArray()) {
            activity.findViewById(R.id.pin_code_keyboard).findViewWithTag(key == 'c' ? "BUTTON_CLEAR" : "BUTTON_" + key).performClick();
        }
    }

    /**
     * Counts activated dots, one for each digit currently typed.
     */
    private static int filledDots(PinCodeActivity activity) {
        ViewGroup dots = activity.findViewById(R.id.pin_code_dots);
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            filled += dots.getChildAt(i).isActivated() ? 1 : 0;
        }
        return filled;
    }

    @Test
    public void firstCodeIsStoredThenRightCodeOpensAndWrongCodeCounts() {
        PinCodeActivity activity = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        // No code is stored yet, so the first four digits become the code and the screen closes.
        enter(activity, "1234");
        assertEquals("1234", AppPreferences.getLockSecurityCode());
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        // "5c12": the 5 is cleared, leaving two digits.
        enter(activity, "5c12");
        assertEquals(2, filledDots(activity));
        // Completes "1299", which is wrong: the dots reset and the screen stays open.
        enter(activity, "99");
        assertFalse(activity.isFinishing());
        assertEquals(0, filledDots(activity));
        // attempts is private, so it is read by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(activity, "attempts"));
        enter(activity, "1234");
        assertTrue(activity.isFinishing());
    }
}
