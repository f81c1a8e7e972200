package app.internal;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * One login against the panel. An answer with auth 1 saves the account where the other screens
 * read it (XTREAM_PREFS) and hands over to onLoginReady; anything else shows the login error.
 */
public final class LoginAttempt {
    private final LoginActivityBase activity;
    private final String dns;
    private final String user;
    private final String pass;
    private final boolean fromQr;

    public LoginAttempt(LoginActivityBase activity, String dns, String user, String pass, boolean fromQr) {
        this.activity = activity;
        this.dns = dns;
        this.user = user;
        this.pass = pass;
        this.fromQr = fromQr;
    }

    private static String text(JsonObject o, String key) {
        return ApiRepository.text(o, key, "");
    }

    /** body is the panel's answer, or null when the panel could not be reached. */
    public void finish(JsonObject body) {
        LoginActivityBase a = activity;
        if (a.isFinishing()) return;
        JsonObject info = body != null && body.has("user_info") && body.get("user_info").isJsonObject() ? body.getAsJsonObject("user_info") : null;
        if (info == null || !"1".equals(text(info, "auth"))) {
            a.showLoginError(body == null ? "Erro ao conectar ao servidor. Tente novamente." : "Usuário ou senha inválidos.");
            return;
        }
        String status = text(info, "status");
        a.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).edit()
                .putString("USER", user)
                .putString("PASS", pass)
                .putString("DNS", dns)
                .putString("LOGIN_MODE", fromQr ? "QR" : a.macMode ? "MAC" : "USER")
                .putString("USER_STATUS", LoginActivityBase.getAccountStatus(status, "Active".equalsIgnoreCase(status)))
                .putString("USER_EXP_DATE", text(info, "exp_date"))
                .apply();
        a.authenticated = true;
        a.loading = false;
        a.stopMacPolling();
        a.onLoginReady();
    }
}
