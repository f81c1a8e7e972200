package app.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Headers of the main client's requests. 0: asks for JSON. 1: asks for a fresh answer rather
 * than a cached one, since the panel's lists change.
 */
public final class RequestInterceptor implements Interceptor {
    private final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        switch (kind) {
            case 0:
                if (request.header("Accept") != null) return chain.proceed(request);
                return chain.proceed(request.newBuilder().header("Accept", "application/json, */*").build());
            default:
                return chain.proceed(request.newBuilder().header("Cache-Control", "no-cache").build());
        }
    }
}
