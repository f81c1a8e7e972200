package app.internal;

import com.google.gson.JsonObject;

import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit answer's body to a callback (case 28: the resolved feedbacks); a failed call or
 * an error status hands it null.
 */
public final class CallbackAdapter implements Callback<JsonObject> {
    public final Function1 callback;
    public final int kind;

    public CallbackAdapter(Function1 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        callback.invoke(response.isSuccessful() ? response.body() : null);
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        callback.invoke(null);
    }
}
