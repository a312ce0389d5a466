package app.tunnel.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The app's saved settings: the server host that OpenVPNClient saves and both services read.
public class AppPreferences {
    public static final String LAST_ERROR = "last_error";
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getLastError() {
        return preferences.getString(LAST_ERROR, "");
    }

    public void setLastError(String server) {
        preferences.edit().putString(LAST_ERROR, server).apply();
    }
}
