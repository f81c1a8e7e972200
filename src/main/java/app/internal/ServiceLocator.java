package app.internal;

import com.lanvefen.UnitVApp;

/** Hands the screens what UnitVApp wired in onCreate. */
public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private ServiceLocator() {}

    public static ServiceLocator get() { return INSTANCE; }

    public static ServiceLocator getInstance() { return INSTANCE; }

    public static UnitVApp app() { return UnitVApp.instance; }

    /** The data repository: backend base URL, Gson, cache names; its owner is the network manager. */
    public ApiRepository repository() { return UnitVApp.instance.repository; }

    public ApiRepository getRepository() { return repository(); }

    public ApiRepository getApiRepository() { return repository(); }

    public ApiRepository getApiClient() { return repository(); }

    /** The network manager: main (primary) and stream (secondary) OkHttp clients. */
    public ApiRepository api() { return UnitVApp.instance.networkManager; }

    public ApiRepository getNetwork() { return api(); }

    public ApiRepository getNetworkManager() { return api(); }

    public AppConfig getConfig() { return UnitVApp.instance.dnsManager; }
}
