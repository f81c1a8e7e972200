/*
 * Passes a Retrofit login call to LoginAttempt.finish, turning a non-2xx answer or a network
 * failure into null, which finish reports as a connection error.
 */
package app.internal;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 0: the panel's login answer, handed to its LoginAttempt (null when the call failed).
 */
public final class LoginResponseCallback implements Callback<JsonObject> {
    private final LoginAttempt attempt;
    private final int kind;

    public LoginResponseCallback(LoginAttempt attempt, int kind) {
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Only kind 0 reacts. A 2xx answer with a null body also reaches finish as null.
        if (kind == 0) attempt.finish(response.isSuccessful() ? response.body() : null);
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (kind == 0) attempt.finish(null);
    }
}
