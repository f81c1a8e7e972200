package app.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Addresses the app talks to. The backend base URL has a setting (prefs "app_config", key
 * "backend_url") that overrides the built-in default; the panel DNS is the one the backend's
 * start-up answer gave, else the DNS saved at login.
 */
public final class AppConfig {
    public static final String PREFS = "app_config";
    public static final String KEY_BACKEND_URL = "backend_url";
    public static final String KEY_DNS = "dns";

    private final Context context;

    public AppConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The configured backend base URL, or builtIn when none is set. */
    public static String backendUrl(Context context, String builtIn) {
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BACKEND_URL, "");
        return url == null || url.trim().isEmpty() ? builtIn : url.trim();
    }

    public String getDns() {
        String dns = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DNS, "");
        if (dns != null && dns.length() > 0) return dns;
        dns = context.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).getString("DNS", "");
        return dns == null ? "" : dns;
    }

    public void setDns(String dns) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_DNS, dns == null ? "" : dns).apply();
    }
}
