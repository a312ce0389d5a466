package app.tunnel.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The app's saved settings: the server host that OpenVPNClient saves and both services read.
public class AppPreferences {
    public static final String SERVER_KEY = "last_error";
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getServer() {
        return preferences.getString(SERVER_KEY, "");
    }

    public void setServer(String server) {
        preferences.edit().putString(SERVER_KEY, server).apply();
    }
}
