/*
 * Preference screens whose one shared change listener both keeps summaries matched to stored
 * values and applies side effects: it schedules or cancels the sync alarm, picks the message tab
 * user agent, shows or cancels the quick bar, and asks the connection service to reload its
 * settings. The activity always shows GeneralPreferenceFragment in place of a header list and
 * colors the action bar and status bar from the theme. Fragments bind preferences through
 * bindPreferenceSummaryToValue, which calls the listener once straight away with the stored
 * string, so these side effects also run when a screen opens, not only when a value changes.
 */
package jaltezo.facebook.lite.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.CustomeSwitchPref;
import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.fragment.WebViewFragment;
import jaltezo.facebook.lite.service.BootDeviceBroadcastReceiver;
import jaltezo.facebook.lite.service.LiteServerConnectionService;
import jaltezo.facebook.lite.util.AppPreferences;

public class SettingsActivity extends AppCompatPreferenceActivity {
    public static final String TAG = SettingsActivity.class.getName();
    /**
     * Shared by both fragments. Every branch returns true, so the new value is always stored.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value is a String for list and ringtone preferences and a Boolean for switches;
            // toString covers both cases.
            String stringValue = value.toString();
            CharSequence charSequence = null;
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for an unknown value, such as the "" passed at bind
                // time when nothing is stored, and the summary is then set to null.
                int index = listPreference.findIndexOfValue(stringValue);
                if (index >= 0) {
                    charSequence = listPreference.getEntries()[index];
                }
                preference.setSummary(charSequence);
                if ("sync_frequency".equals(preference.getKey()) && Utils.applicationContext != null) {
                    // Index 6 cancels the alarm; any other index, including -1, sets it.
                    if (index == 6) {
                        BootDeviceBroadcastReceiver.cancelAlarm(Utils.applicationContext);
                    } else {
                        BootDeviceBroadcastReceiver.setAlarm(Utils.applicationContext);
                    }
                }
                if ("message_options".equals(preference.getKey())) {
                    Log.e(SettingsActivity.TAG, "index : " + index);
                    // Indices 0 and 2 store one desktop user agent and turn desktop mode off, 1
                    // stores another and turns it off, and 3 turns desktop mode on without
                    // changing the agent; any other index changes nothing.
                    if (index == 0 || index == 2) {
                        AppPreferences.setMessageTabUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.120 Safari/537.36");
                        AppPreferences.setUserDestopVersion(false);
                    } else if (index == 1) {
                        AppPreferences.setMessageTabUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0");
                        AppPreferences.setUserDestopVersion(false);
                    } else if (index == 3) {
                        AppPreferences.setUserDestopVersion(true);
                    }
                }
            } else if (preference instanceof RingtonePreference) {
                // An empty ringtone value means silent.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    // getRingtone returns null when the URI cannot be resolved, and the summary is
                    // then cleared.
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        // Fallback title, kept if getTitle throws.
                        String name = "Custome Ringstone";
                        try {
                            name = ringtone.getTitle(preference.getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        preference.setSummary(name);
                    }
                }
            } else if ("quick_bar_enable".equals(preference.getKey())) {
                Context context = Utils.applicationContext;
                // value is a Boolean here; turning the quick bar off cancels its notification.
                if (!((Boolean) value).booleanValue()) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(FacebookLightApplication.QUICK_BAR_NOTIFICATION_ID);
                    // Turning the bar off only cancels the notification and clears the in-memory
                    // flag here; turning it on records the setting and shows the bar.
                    FacebookLightApplication.isQuickBarShowing = false;
                } else {
                    AppPreferences.setQuickBarEnabled(true);
                    Utils.showQuickBar(context);
                }
            } else if (preference instanceof CustomeSwitchPref) {
                // Only the two notification switches ask the connection service to reload its
                // settings; the request is queued as work carrying the action string.
                if ("notifications_new_message".equals(preference.getKey()) || "notifications_general".equals(preference.getKey())) {
                    Intent intent = new Intent(Utils.applicationContext, LiteServerConnectionService.class);
                    intent.setAction("update_settings_actions");
                    LiteServerConnectionService.enqueueWork(Utils.applicationContext, intent);
                }
                // Switches keep their own summary.
                return true;
            } else {
                // Any other preference shows its raw value as the summary.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    @TargetApi(11)
    public static class GeneralPreferenceFragment extends android.preference.PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("message_ringtone"));
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("message_options"));
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("default_section"));
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("default_newsfeed_options"));
            findPreference("quick_bar_enable").setOnPreferenceChangeListener(SettingsActivity.preferenceChangeListener);
            findPreference("notifications_new_message").setOnPreferenceChangeListener(SettingsActivity.preferenceChangeListener);
            findPreference("notifications_general").setOnPreferenceChangeListener(SettingsActivity.preferenceChangeListener);
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("general_ringtone"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(11)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            setHasOptionsMenu(true);
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("message_ringtone"));
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("sync_frequency"));
            findPreference("quick_bar_enable").setOnPreferenceChangeListener(SettingsActivity.preferenceChangeListener);
            SettingsActivity.bindPreferenceSummaryToValue(findPreference("general_ringtone"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the listener and then calls it once with the stored string, or "" when nothing is
     * stored. For example, an unset ringtone gives "" and the summary shows silent. The preference
     * must exist in the loaded XML, or findPreference returns null and this throws.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    @Override
    public boolean onIsMultiPane() {
        // Two-pane headers are used only on extra-large screens.
        return isXLargeTablet(this);
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks out the size bits of screenLayout; a large screen fails this test and an
        // extra-large one passes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Allow-list of fragment classes this activity may host when a fragment name comes from an
        // intent.
        return PreferenceFragment.class.getName().equals(fragmentName) || GeneralPreferenceFragment.class.getName().equals(fragmentName) || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the action bar before the fragment is attached.
        setupActionBar();
        // The general fragment replaces the default header list.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // getThemeColor returns color resource ids, with index 0 the primary color and index 1
            // the dark one.
            int primaryColor = WebViewFragment.getThemeColor(this)[0];
            int primaryDarkColor = WebViewFragment.getThemeColor(this)[1];
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(primaryDarkColor));
            }
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(primaryColor));
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity; other menu items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
