package app.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The VPN button of a screen: its icon shows whether a VPN is active and a click opens the system
 * VPN settings. The screen is set as activity, host or callback, the icon's id as iconId or
 * buttonId; mode 0 is the only mode.
 */
public final class VpnController {
    private final Context context;
    public Object activity;
    public Object host;
    public Object callback;
    public int iconId;
    public int buttonId;
    public int mode;
    /** The last state read by updateState, saved in app_prefs as "vpn_active". */
    public boolean active;

    public VpnController(Context context) {
        this.context = context;
    }

    public void initialize() {
        active = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("vpn_active", false);
    }

    public void start() {
        initialize();
    }

    public void load() {
        initialize();
    }

    /** Reads whether a VPN network is active now and saves it. */
    public void updateState() {
        boolean vpn = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps != null) vpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        active = vpn;
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("vpn_active", vpn).apply();
        applySavedState();
    }

    /** Dims the icon while no VPN is active. */
    public void applySavedState() {
        View icon = icon();
        if (icon != null) icon.setAlpha(active ? 1f : 0.5f);
    }

    public void refresh() {
        updateState();
    }

    public void open() {
        Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private View icon() {
        int id = iconId != 0 ? iconId : buttonId;
        if (id == 0) return null;
        Object owner = activity != null ? activity : host != null ? host : callback;
        if (owner instanceof Activity) return ((Activity) owner).findViewById(id);
        if (owner instanceof Fragment && ((Fragment) owner).getView() != null) return ((Fragment) owner).getView().findViewById(id);
        return null;
    }
}
