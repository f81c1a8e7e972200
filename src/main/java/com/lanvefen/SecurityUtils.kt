package com.lanvefen

import android.content.Context
import android.content.pm.PackageManager
import android.os.Debug
import app.internal.AppConfig
import java.io.File
import java.security.MessageDigest

/**
 * Start-up checks. isReleaseSigned passes only the pinned release certificate (the one
 * IntegrityChecker pins).
 */
object SecurityUtils {
    private const val PIN = "3c7a46490db601a68aefc2c73dcdbf526f0eb1c168b08325c50d9a2feb502cd8"
    private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su")
    private val HOOKS = listOf("frida", "xposed", "substrate", "hooking")

    /** False on a rooted device (an su binary) or while a debugger is attached. */
    fun isEnvironmentSafe(context: Context): Boolean {
        if (SU_PATHS.any { File(it).exists() }) return false
        return !Debug.isDebuggerConnected()
    }

    /** The hooking frameworks whose libraries are mapped into this process. */
    fun detectThreats(): List<String> {
        val maps = File("/proc/self/maps")
        if (!maps.canRead()) return emptyList()
        val text = maps.readText().lowercase()
        return HOOKS.filter { text.contains(it) }
    }

    /** The backend base URL: the setting when one is saved, else the built-in value given. */
    fun decrypt(value: String): String = AppConfig.backendUrl(UnitVApp.instance, value)

    @Suppress("DEPRECATION")
    fun isReleaseSigned(context: Context): Boolean {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val signatures = info.signatures
            if (signatures == null || signatures.size != 1) return false
            val digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())
            PIN == digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun getStoredDeviceId(context: Context): String? =
        context.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).getString("DEVICE_ID", null)
}
