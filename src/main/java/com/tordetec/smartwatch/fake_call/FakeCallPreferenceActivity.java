/*
 * Settings screen for the caller name, the alarm delay and the ringtone, all kept in the default
 * shared preferences that FakeCallWidget and RingActivity read. onCreate loads the preference XML,
 * attaches listeners that keep each summary showing the current choice, and opens the system
 * ringtone picker on click. onActivityResult then stores the picked ringtone's title and URI. A
 * blank caller name is shown as the default caller text.
 */
package com.tordetec.smartwatch.fake_call;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class FakeCallPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference);

		// Each new name is trimmed before display, and a blank one falls back to the default text
		// through updateSummary.
		EditTextPreference caller = (EditTextPreference) findPreference(getText(R.string.caller_key));
		caller.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String summary = newValue.toString().trim();
				updateSummary(R.string.caller_key, R.string.caller_default_value, summary);
				return true;
			}
		});
		// Passing null makes updateSummary read the stored value, so the summary is correct as
		// soon as the screen opens.
		updateSummary(R.string.caller_key, R.string.caller_default_value, null);

		final Resources res = getResources();
		final ListPreference delay = (ListPreference) findPreference(getString(R.string.delay_key));
		// getEntry gives the label for the stored value at startup; later changes need the
		// listener below, because onPreferenceChange runs before the new value is saved.
		delay.setSummary(delay.getEntry());
		delay.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String[] entries = res.getStringArray(R.array.delay_entries);
				String[] entryValues = res.getStringArray(R.array.delay_entry_values);
				// Finds the index of the new value and shows the label at the same index, so a
				// value at index 2 shows entries[2]; if nothing matches, the summary stays as it
				// was.
				for (int i = 0; i < entryValues.length; i++) {
					if (entryValues[i].equals(newValue.toString())) {
						delay.setSummary(entries[i]);
						break;
					}
				}
				return true;
			}
		});
		
		Preference ringtone = findPreference(getText(R.string.ringtone_path_key));
		ringtone.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				// The R.id constant serves as the request code that onActivityResult matches; the
				// silent choice is hidden and the default ringtone is offered.
				startActivityForResult(intent, R.id.activity_ringtone_picker);
				return true;
			}
		});
		updateRingtoneSummary(ringtone);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case R.id.activity_ringtone_picker:
				// A null URI leaves both the stored ringtone and the summary unchanged.
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
					String name = ringtone.getTitle(this);
					String path = uri.toString();
					saveRingtone(name, path);
					Preference pref = findPreference(getText(R.string.ringtone_path_key));
					pref.setSummary(name);
				}
				break;
			}
		}
	}

	/**
	 * Always removes the caller key, whatever key updateSummary was called with.
	 */
	private void removeEmptyCaller() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(getString(R.string.caller_key));
		editor.commit();
	}

	private void updateRingtoneSummary(Preference pref) {
		Ringtone ringtone = Util.getRingtone(this);
		if (ringtone == null) {
			pref.setSummary(null);
		} else {
			String name = ringtone.getTitle(this);
			pref.setSummary(name);
		}
	}

	private void saveRingtone(String name, String path) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(getString(R.string.ringtone_name_key), name);
		editor.putString(getString(R.string.ringtone_path_key), path);
		editor.commit();
	}

	/**
	 * Shows the given summary, or the stored value (or the default if none is stored) when summary
	 * is null. A value that is blank after trimming, such as "  ", removes the stored caller and
	 * shows the default instead.
	 */
	private void updateSummary(int keyId, int valueId, String summary) {
		Preference pref = findPreference(getText(keyId));
		String defaultValue = getString(valueId);

		if (summary == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			summary = settings.getString(getString(keyId), defaultValue);
		}

		if (summary != null) {
			summary = summary.trim();
			if (summary.length() == 0) {
				removeEmptyCaller();
				summary = defaultValue;
			}
		}

		pref.setSummary(summary);
	}
}
