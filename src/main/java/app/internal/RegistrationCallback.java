/*
 * Logs the result of the TV splash's device registration for kind 8 and returns Unit; any other
 * kind is ignored, and nothing here stops or redirects the splash.
 */
package app.internal;

import android.util.Log;

import com.google.gson.JsonObject;
import com.lanvefen.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 8: the backend's answer to the TV splash's device registration. The splash moves on either way.
 */
public final class RegistrationCallback implements Function1<JsonObject, Unit> {
    private final SplashActivity activity;
    private final int kind;

    public RegistrationCallback(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(JsonObject body) {
        if (kind == 8) {
            // Success needs a non-null body whose "success" field is true; a null body is logged
            // as a failure, with "null" in the message.
            boolean ok = body != null && body.has("success") && body.get("success").getAsBoolean();
            if (ok) Log.i("SplashActivity", "device registered: " + body.get("device_id"));
            else Log.w("SplashActivity", "device registration failed: " + body);
        }
        return Unit.INSTANCE;
    }
}
