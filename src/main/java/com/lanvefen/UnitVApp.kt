/*
 * Builds the objects the whole process shares when the application starts. It stores itself in
 * instance and runs integrity and environment checks, and only if those checks pass does it build
 * two ApiRepository objects and start a prefetch thread. The first, networkManager, holds two
 * OkHttp clients that have separate dispatchers and pools but share interceptor instances. The
 * second, repository, takes networkManager as its owner and holds a decrypted value, a Gson
 * instance and storage names. A check that fails returns early, which leaves these lateinit fields
 * unset. onLowMemory and onTrimMemory release Glide's memory cache according to the level.
 */
package com.lanvefen

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import app.internal.ApiRepository
import app.internal.AppConfig
import app.internal.NetworkInterceptor
import app.internal.PrefetchTask
import app.internal.RequestInterceptor
import com.talvotra.security.IntegrityChecker
import java.util.concurrent.ConcurrentHashMap
import com.bumptech.glide.Glide
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

class UnitVApp : Application() {

    companion object {
        /**
         * Singleton para acesso universal ao contexto
         */
        lateinit var instance: UnitVApp
    }

    lateinit var dnsManager: AppConfig
    /**
     * networkManager and repository are both ApiRepository objects, but their primary, secondary,
     * store and cacheStore fields hold different kinds of values.
     */
    lateinit var networkManager: ApiRepository
    lateinit var repository: ApiRepository

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    public override fun onCreate() {
        super.onCreate()

        // Verificação de integridade
        IntegrityChecker.verifyInstallation(this)
        instance = this

        try {
            // If the native library is missing, the error is swallowed and startup continues.
            System.loadLibrary("security_vault")
        } catch (e: UnsatisfiedLinkError) {}

        val security = SecurityUtils
        // A failed check returns before any repository is built.
        if (!security.isEnvironmentSafe(this)) {
            onSecurityViolation()
            return
        }

        try {
            // A package counts only when it equals one of the three names exactly. Any exception
            // in this step is swallowed and startup continues.
            val maliciousPackages = security.detectThreats()
            val blacklist = listOf("frida", "debugger", "hooking")
            
            for (pkg in maliciousPackages) {
                if (pkg in blacklist) {
                    onSecurityViolation()
                    return
                }
            }
        } catch (e: Exception) {}

        dnsManager = AppConfig(this)

        val manager = ApiRepository()
        manager.owner = this
        manager.appConfig = dnsManager

        // The main client allows 16 concurrent requests and 4 per host, and the stream client
        // allows 24 and 6.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 16
        dispatcher.maxRequestsPerHost = 4
        val streamDispatcher = Dispatcher()
        streamDispatcher.maxRequests = 24
        streamDispatcher.maxRequestsPerHost = 6
        // Each pool keeps idle connections for 2 minutes, at most 5 for the main client and at
        // most 8 for the stream client.
        val pool = ConnectionPool(5, 2L, TimeUnit.MINUTES)
        val streamPool = ConnectionPool(8, 2L, TimeUnit.MINUTES)
        // networkInterceptor is one instance that both clients use.
        val networkInterceptor = NetworkInterceptor(manager, 0)
        val secondNetworkInterceptor = NetworkInterceptor(manager, 1)
        val requestInterceptor = RequestInterceptor(0)
        val secondRequestInterceptor = RequestInterceptor(1)

        // Main client: 30s connect, 90s read, 30s write
        val builder = ApiRepository.newClientBuilder()
        builder.dispatcher(dispatcher)
        builder.connectionPool(pool)
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(90L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        // Both clients are limited to HTTP/1.1.
        val protocol = Protocol.HTTP_1_1
        builder.protocols(listOf(protocol))
        // OkHttp runs application interceptors in the order they are added, so logging comes last
        // and sees each request after the four interceptors before it have handled it.
        builder.interceptors().add(networkInterceptor)
        builder.interceptors().add(requestInterceptor)
        builder.interceptors().add(secondRequestInterceptor)
        builder.interceptors().add(secondNetworkInterceptor)
        val logging = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines.
        logging.level = HttpLoggingInterceptor.Level.BASIC
        builder.interceptors().add(logging)
        manager.primary = builder.build()

        // Stream client: 30s connect, 60s read, 30s write
        val streamBuilder = ApiRepository.newClientBuilder()
        streamBuilder.dispatcher(streamDispatcher)
        streamBuilder.connectionPool(streamPool)
        streamBuilder.connectTimeout(30L, TimeUnit.SECONDS)
        streamBuilder.readTimeout(60L, TimeUnit.SECONDS)
        streamBuilder.writeTimeout(30L, TimeUnit.SECONDS)
        streamBuilder.retryOnConnectionFailure(true)
        streamBuilder.protocols(listOf(protocol))
        // The stream client has only the first network interceptor, with no request interceptors
        // and no logging.
        streamBuilder.interceptors().add(networkInterceptor)
        manager.secondary = streamBuilder.build()
        manager.store = ConcurrentHashMap<Any, Any>()
        manager.cacheStore = ConcurrentHashMap<Any, Any>()
        networkManager = manager

        val repo = ApiRepository()
        // Unlike networkManager, whose owner is the app, this repository's owner is
        // networkManager.
        repo.owner = networkManager
        repo.appConfig = dnsManager
        // The fixed string goes through IntegrityChecker.decryptConfig first and then through
        // SecurityUtils.decrypt.
        repo.primary = SecurityUtils.decrypt(IntegrityChecker.decryptConfig("b8eb9653f42bc87ac9dfd32cfa3776fd3948c9b8b89cc3e1003f8d8abaef587f4f28fc31a841a82c8d3182c23bd100a7"))
        repo.secondary = com.google.gson.Gson()
        repo.store = "DataRepository"
        repo.cacheStore = "app_cache_unitv"
        repo.cacheKey = "cache_account_key"
        repository = repo

        // Started last, after both repositories are assigned, on a plain thread rather than the
        // main thread.
        Thread(PrefetchTask(this, 14)).start()
    }

    fun onSecurityViolation() {
        // No action is taken when a check fails
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Clears Glide's whole memory cache.
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // TRIM_MEMORY_RUNNING_MODERATE (5) or TRIM_MEMORY_RUNNING_LOW (10): pass the level to Glide
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            Glide.get(this).trimMemory(level)
            // Force GC hint to system
            System.gc()
        }
        // TRIM_MEMORY_RUNNING_CRITICAL (15), UI_HIDDEN (20), BACKGROUND (40), MODERATE (60) or COMPLETE (80)
        else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN ||
            level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
            level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
            level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE
        ) {
            Glide.get(this).clearMemory()
        }
    }
}
