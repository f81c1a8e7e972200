package app.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/** The ids the backend knows this device by, kept in XTREAM_PREFS once made. */
public final class DeviceIdentifier {
    private DeviceIdentifier() {}

    public static String get(Context context) {
        return getDeviceId(context);
    }

    /** ANDROID_ID, or a random id when the system has none; saved as DEVICE_ID. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        String id = prefs.getString("DEVICE_ID", null);
        if (id != null && id.length() > 0) return id;
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        prefs.edit().putString("DEVICE_ID", id).apply();
        return id;
    }

    /**
     * The wlan0/eth0 hardware address, else a locally administered address derived from the
     * device id; upper case "AA:BB:..". Saved as MAC_ADDRESS, which is read first.
     */
    public static String getMacAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        String mac = prefs.getString("MAC_ADDRESS", null);
        if (mac != null && mac.length() > 0) return mac;
        byte[] address = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!name.equals("wlan0") && !name.equals("eth0")) continue;
                byte[] hw = nif.getHardwareAddress();
                if (hw != null && hw.length == 6) { address = hw; break; }
            }
        } catch (Exception ignored) {
        }
        if (address == null) {
            try {
                address = MessageDigest.getInstance("SHA-256").digest(getDeviceId(context).getBytes("UTF-8"));
                address[0] = (byte) ((address[0] & 0xfc) | 0x02);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 6; i++) out.append(i == 0 ? "" : ":").append(String.format(Locale.ROOT, "%02X", address[i]));
        mac = out.toString();
        prefs.edit().putString("MAC_ADDRESS", mac).apply();
        return mac;
    }
}
