/*
 * Keeps the device's block flag and message in private preferences and refreshes them from the
 * backend. requestCheck asks the backend, and update stores the answer and reports whether it
 * turned a stored block into no block. Only that change runs the caller's action. observe and
 * whenUnblocked are the same request under other names.
 */
package app.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function0;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Whether the administrator blocked this device, as the backend last said (prefs
 * "block_status"). A check asks the backend again; when a blocked device is unblocked, the action
 * given runs on the main thread so the screen can retry.
 */
public final class BlockStatus {
    private static final String PREFS = "block_status";
    public static final String DEFAULT_MESSAGE = "Acesso bloqueado pelo administrador.";

    private BlockStatus() {}

    public static boolean isBlocked(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("blocked", false);
    }

    public static String getMessage(Context context) {
        String message = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("message", "");
        // A null or blank stored message falls back to DEFAULT_MESSAGE, so a blocked screen always
        // has text to show.
        return message == null || message.trim().isEmpty() ? DEFAULT_MESSAGE : message;
    }

    public static String getBlockMessage(Context context) {
        return getMessage(context);
    }

    /** Records an answer; true when it lifts an earlier block. */
    public static boolean update(Context context, boolean blocked, String message) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The old flag is read before the write. Stored true with an answer of false gives lifted
        // = true; true with true, or false with anything, gives false.
        boolean lifted = prefs.getBoolean("blocked", false) && !blocked;
        // apply writes asynchronously, but later reads through the same SharedPreferences already
        // see the new values.
        prefs.edit().putBoolean("blocked", blocked).putString("message", message == null ? "" : message).apply();
        return lifted;
    }

    public static void requestCheck(Activity activity, final Function0<?> onUnblocked) {
        // The application context is kept for the callback so the pending request does not hold on
        // to the activity.
        final Context context = activity.getApplicationContext();
        ServiceLocator.get().repository().backend()
                .blockStatus("block_status", DeviceIdentifier.getDeviceId(activity))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        // An error status, an empty body or a body without success = true leaves
                        // the stored state unchanged and runs nothing.
                        if (!response.isSuccessful() || body == null || !ApiRepository.bool(body, "success")) return;
                        boolean lifted = update(context, ApiRepository.bool(body, "blocked"), ApiRepository.text(body, "message", ""));
                        // Retrofit on Android delivers this callback on the main thread, so the
                        // action may touch views directly.
                        if (lifted && onUnblocked != null) onUnblocked.invoke();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Unreachable backend: the last known state stays.
                    }
                });
    }

    public static void observe(Activity activity, Function0<?> retry) {
        requestCheck(activity, retry);
    }

    public static void whenUnblocked(Activity activity, Function0<?> action) {
        requestCheck(activity, action);
    }
}
