/*
 * Holds shared constants and picks the ringtone to play, preferring a path saved in the app's
 * default shared preferences over the system default ringtone.
 */
package com.tordetec.smartwatch.fake_call;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

public abstract class Util {
    public static final String TAG = "fakecall";

    public static final String FIELD_HOST_APP_PACKAGE_NAME = "hostAppPackageName";
    public static final String EXTENSION_KEY = "com.tordetec.smartwatch.fake_call";

    public static Ringtone getRingtone(Context context) {
        // The system default is resolved first so it remains the result whenever no ringtone path
        // has been saved.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String ringtonePathKey = context.getString(R.string.ringtone_path_key);
        // The null default marks "no saved choice", which skips the parse below.
        String path = prefs.getString(ringtonePathKey, null);
        if (path != null) {
            uri = Uri.parse(path);
        }

        return RingtoneManager.getRingtone(context, uri);
    }
}
