package com.privenix.stocktrack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;

import com.privenix.stocktrack.receivers.OnBootReceiver;

import java.util.List;

/**
 * Settings, reached from the drawer: the auto-refresh interval, the daily backup and restore.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return DataRefreshFragment.class.getName().equals(fragmentName)
                || BackupFragment.class.getName().equals(fragmentName);
    }

    /**
     * The refresh interval in seconds, picked with MyNumberPicker and stored as the int that the
     * refresh service reads.
     */
    public static class DataRefreshFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_data_refresh);
            findPreference("refresh_time").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final SharedPreferences prefs = preference.getSharedPreferences();
                    View view = getActivity().getLayoutInflater().inflate(R.layout.refresh_time, null);
                    final MyNumberPicker picker = (MyNumberPicker) view.findViewById(R.id.np_secs);
                    picker.setValue(prefs.getInt("refresh_time", 5));
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.pref_refresh_time).setView(view)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefs.edit().putInt("refresh_time", picker.getValue()).apply();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null).show();
                    return true;
                }
            });
        }
    }

    /** Turning auto backup on or off arms or cancels the daily backup; restore is its own dialog. */
    public static class BackupFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_backup_restore);
            findPreference("auto_backup").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    OnBootReceiver.resetAlarm(preference, getActivity());
                    return true;
                }
            });
        }
    }
}
