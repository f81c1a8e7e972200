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
                return proceedWithDefault(chain, "Accept", "application/json, */*");
            default:
                return chain.proceed(request.newBuilder().header("Cache-Control", "no-cache").build());
        }
    }

    /** Proceeds with the header set to the value, unless the request has the header already. */
    static Response proceedWithDefault(Chain chain, String name, String value) throws IOException {
        Request request = chain.request();
        if (request.header(name) != null) return chain.proceed(request);
        return chain.proceed(request.newBuilder().header(name, value).build());
    }
}
