package jaltezo.facebook.lite.custome;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The switch of the notification settings; SettingsActivity tells the notification server when
 * one of these changes.
 */
public class CustomeSwitchPref extends SwitchPreference {

    /**
     * This is the constructor used when the preference is inflated from XML. It adds no behaviour.
     */
    public CustomeSwitchPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
