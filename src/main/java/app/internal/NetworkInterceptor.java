package app.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptors of the network manager. 0: gives requests without one the app's
 * User-Agent. 1: a GET that fails with an IOException is tried once more.
 */
public final class NetworkInterceptor implements Interceptor {
    private final ApiRepository manager;
    private final int kind;

    public NetworkInterceptor(ApiRepository manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        switch (kind) {
            case 0:
                return RequestInterceptor.proceedWithDefault(chain, "User-Agent", "UnitV/1.0 (Android)");
            default:
                if (!"GET".equals(request.method())) return chain.proceed(request);
                try {
                    return chain.proceed(request);
                } catch (IOException first) {
                    if (chain.call().isCanceled()) throw first;
                    return chain.proceed(request);
                }
        }
    }
}
