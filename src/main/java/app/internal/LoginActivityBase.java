/*
 * Drives a login screen shared by subclasses, which supply onLoginReady. onCreate builds the form,
 * reads stored credentials from the XTREAM_PREFS preferences and, when user, password and server
 * address are all saved, starts an automatic login in QR or USER mode or switches to MAC mode.
 * Credential logins go through performLogin, which enqueues a remote call with a LoginAttempt
 * carrying the inputs; MAC mode instead posts macPollTask on macHandler, which onPause and
 * onDestroy cancel and onResume restarts in MAC mode. Camera permission result 1001 opens the
 * scanner under code 1002, whose result returns through onActivityResult into performLogin.
 */
package app.internal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvotra.series.apiteste.R;
import com.talvotra.ui.StartupCover;
import com.lanvefen.MobileLoginActivity;
import com.lanvefen.QrScanActivity;
import com.lanvefen.UnitVApp;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class LoginActivityBase extends AppCompatActivity {
    public boolean authenticated;
    /**
     * Counts login attempts: performLogin increments it, and a QR scan result resets it to zero
     * before logging in.
     */
    public int attempts;
    /**
     * Set by performLogin and verifyMac, cleared by showLoginError.
     */
    public boolean loading;
    public ProgressBar progressBar;
    /**
     * qrMode marks a QR-sourced login; macMode decides whether onResume restarts MAC polling.
     */
    public boolean qrMode;
    public boolean macMode;
    /**
     * Created in onCreate and appended to the same parent layout as progressBar.
     */
    public TextView loadingInfo;
    public final ApiRepository repository;
    public final AppConfig config;
    /**
     * Both handlers post to the main thread; onDestroy clears everything on mainHandler, while
     * macHandler carries macPollTask.
     */
    public final Handler mainHandler;
    public final Handler macHandler;
    public final MacPollTask macPollTask;

    /**
     * Resolves repository and config from the ServiceLocator at construction, before onCreate, so
     * both stay fixed for the activity's lifetime.
     */
    public LoginActivityBase() {
        UnitVApp app = UnitVApp.instance;
        this.repository = ServiceLocator.getInstance().getRepository();
        this.config = ServiceLocator.getInstance().getConfig();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.macHandler = new Handler(Looper.getMainLooper());
        this.macPollTask = new MacPollTask(this, 2);
    }

    /**
     * Estimates a bitmap's dominant colour by scaling it to 10x10 without filtering and averaging
     * the red, green and blue of pixels whose alpha exceeds 100. Sums stay far below overflow, at
     * most 100 × 255 per channel; division truncates, so red values summing to 4050 over 40 pixels
     * give 101. With no qualifying pixel, or any exception, a fixed dark fallback colour is
     * returned.
     */
    public static int averageColor(Bitmap bitmap) {
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 10, 10, false);
            scaled.getClass();
            int r = 0, g = 0, b = 0, count = 0;
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    int pixel = scaled.getPixel(x, y);
                    if (Color.alpha(pixel) > 100) {
                        r += Color.red(pixel);
                        g += Color.green(pixel);
                        b += Color.blue(pixel);
                        count++;
                    }
                }
            }
            if (count == 0) return Color.parseColor("#121216");
            return Color.rgb(r / count, g / count, b / count);
        } catch (Exception e) {
            return Color.parseColor("#121216");
        }
    }

    /**
     * Turns a colour into a dark, mostly opaque tint: saturation is raised to at least 0.6,
     * brightness is forced to 0.15 and alpha is set to 230 of 255. White, with hue 0 and
     * saturation 0, becomes roughly rgb(38, 15, 15). Any exception yields a fixed fallback.
     */
    public static int toDarkTint(int color) {
        try {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[1] = Math.max(hsv[1], 0.60f);
            hsv[2] = 0.15f;
            int result = Color.HSVToColor(hsv);
            return Color.argb(230, Color.red(result), Color.green(result), Color.blue(result));
        } catch (Exception e) {
            return Color.parseColor("#E6121216");
        }
    }

    /**
     * Maps a status text to a label: isActive wins over any text, then case-insensitive substring
     * checks put blocked keywords ahead of expiry ones, so "blocked, expired" gives Blocked and
     * "Conta vencida" gives Expired. Any other text, including null or empty, gives Inactive
     * whether or not it names inactivity.
     */
    public static String getAccountStatus(String str, boolean isActive) {
        if (isActive) return "Active";
        if (str == null) str = "";
        if (!StringsKt.contains(str, "bloquead", true) && !StringsKt.contains(str, "blocked", true)) {
            if (!StringsKt.contains(str, "vencid", true) && !StringsKt.contains(str, "expir", true) && !StringsKt.contains(str, "expired", true)) {
                if (!StringsKt.contains(str, "inativ", true) && !StringsKt.contains(str, "inactive", true)) return "Inactive";
                return "Inactive";
            }
            return "Expired";
        }
        return "Blocked";
    }

    /**
     * Removes only queued runs of macPollTask; it does not interrupt a run already in progress.
     */
    public final void stopMacPolling() {
        macHandler.removeCallbacks(this.macPollTask);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1002 is the request code used to start QrScanActivity. A cancelled
        // scan is ignored.
        if (requestCode != 1002) return;
        if (resultCode != RESULT_OK || intent == null) return;
        String dns = intent.getStringExtra("dns");
        if (dns == null) dns = "";
        String user = intent.getStringExtra("user");
        if (user == null) user = "";
        String pass = intent.getStringExtra("pass");
        if (pass == null) pass = "";

        // Missing extras were turned into empty strings above, so one empty or absent field
        // rejects the whole code.
        if (dns.length() <= 0 || user.length() <= 0 || pass.length() <= 0) {
            Toast.makeText(this, "QR Code inválido ou sem dados de login", Toast.LENGTH_SHORT).show();
            return;
        }

        ((EditText) findViewById(R.id.et_user)).setText(user);
        ((EditText) findViewById(R.id.et_password)).setText(pass);
        // A scanned code starts a fresh attempt count and leaves MAC mode so onResume will not
        // restart polling; fromQr is true here, unlike the saved-QR auto-login in onCreate.
        attempts = 0;
        qrMode = true;
        macMode = false;
        performLogin(dns, user, pass, true);
    }

    /**
     * Builds the form in user mode, runs the one-time cache migration and device validation, then
     * may auto-login from saved preferences; StartupCover.settle is reached on every completing
     * path, the MAC branch calling it before its early return.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final LoginActivityBase activity;
        View userField;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StartupCover.prepare(this);
        activity = this;
        View progressView = activity.findViewById(R.id.login_progress);
        progressView.getClass();
        // The progress view must exist: getClass throws NullPointerException if the lookup
        // returned null.
        progressBar = (ProgressBar) progressView;
        loadingInfo = new TextView(activity);
        TextView info = loadingInfo;
        info.setTextColor(Color.WHITE);
        info.setTextSize(12f);
        info.setGravity(Gravity.CENTER);
        info.setPadding(0, 10, 0, 0);
        ProgressBar progressBar = this.progressBar;
        if (progressBar == null) Intrinsics.throwUninitializedPropertyAccessException("progress");
        ViewParent parent = progressBar.getParent();
        parent.getClass();
        // The progress bar's parent must be a LinearLayout or this cast fails; the info text
        // becomes its last child.
        LinearLayout container = (LinearLayout) parent;
        TextView infoView = loadingInfo;
        if (infoView == null) Intrinsics.throwUninitializedPropertyAccessException("tvLoadingInfo");
        container.addView(infoView);
        View userLoginLayout = activity.findViewById(R.id.layout_user_login);
        View macLoginLayout = activity.findViewById(R.id.layout_mac_login);
        Button switchModeButton = (Button) activity.findViewById(R.id.btn_switch_mode);

        Button loginButton = (Button) activity.findViewById(R.id.btn_login);

        EditText macField = (EditText) activity.findViewById(R.id.et_mac);

        activity.findViewById(R.id.btn_qr_scan).setOnClickListener(new LoginButtonListener(activity, 2));
        Button generateTestButton = (Button) activity.findViewById(R.id.btn_generate_test);

        // Removing the key listener stops keyboard editing of the MAC field, whose text comes from
        // DeviceIdentifier.
        macField.setKeyListener(null);
        // Default state: user login visible, MAC layout hidden, switch button offering MAC login.
        switchModeButton.setVisibility(View.VISIBLE);
        switchModeButton.setText("Login via MAC");
        // Mobile builds hide test generation.
        generateTestButton.setVisibility(this instanceof MobileLoginActivity ? View.GONE : View.VISIBLE);
        macMode = false;
        userLoginLayout.setVisibility(View.VISIBLE);
        macLoginLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText("Entrar");
        macField.setText(DeviceIdentifier.getMacAddress(this));
        switchModeButton.setOnClickListener(new LoginButtonListener(activity, 3));
        loginButton.setOnClickListener(new LoginButtonListener(activity, 0));
        generateTestButton.setOnClickListener(new LoginButtonListener(activity, 1));
        activity.stopMacPolling();
        userField = activity.findViewById(R.id.et_user);
        userField.post(new AutoplayTask((EditText) userField, 3));
        runOnUiThread(new UiRunnable(this, 1));
        // The flag is written only after migrateCache returns, so a crash inside it repeats the
        // migration on the next launch.
        SharedPreferences prefs = activity.getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        if (!prefs.getBoolean("cache_migration_v3", false)) {
            ApiRepository repo = activity.repository;
            repo.migrateCache(activity);
            prefs.edit().putBoolean("cache_migration_v3", true).apply();
        }
        activity.validateDevice();
        // Preference reads are normalized to empty strings so the length checks below never see
        // null.
        String savedUser = prefs.getString("USER", "");
        if (savedUser == null) savedUser = "";
        String savedPass = prefs.getString("PASS", "");
        if (savedPass == null) savedPass = "";
        String savedDns = prefs.getString("DNS", "");
        if (savedDns == null) savedDns = "";
        String loginMode = prefs.getString("LOGIN_MODE", "");
        if (loginMode == null) loginMode = "";
        int resellerCode = prefs.getInt("SAVED_RESELLER_CODE", 0);
        String rememberedUser = prefs.getString("SAVED_USER", "");
        if (rememberedUser == null) rememberedUser = "";
        String rememberedPass = prefs.getString("SAVED_PASS", "");
        if (rememberedPass == null) rememberedPass = "";
        // Prefill order matters: a positive reseller code fills the user field first, then a
        // non-empty remembered user overwrites it.
        if (resellerCode > 0) ((EditText) findViewById(R.id.et_user)).setText(String.valueOf(resellerCode));
        if (rememberedUser.length() > 0) ((EditText) findViewById(R.id.et_user)).setText(rememberedUser);
        if (rememberedPass.length() > 0) ((EditText) findViewById(R.id.et_password)).setText(rememberedPass);
        // Auto-login needs all three saved values; otherwise the form stays in the default user
        // mode.
        if (savedUser.length() > 0 && savedPass.length() > 0 && savedDns.length() > 0) {
            // A string switch: the hash picks the case and equals confirms it, so an unknown mode
            // with a colliding hash falls through to settle.
            switch (loginMode.hashCode()) {
                case 2593:
                    if (loginMode.equals("QR")) {
                        // Restores QR mode but logs in with fromQr false, since these credentials
                        // come from storage rather than a new scan.
                        activity.qrMode = true;
                        activity.macMode = false;
                        View userLayout = activity.findViewById(R.id.layout_user_login);
                        View macLayout = activity.findViewById(R.id.layout_mac_login);
                        Button tvSwitch = (Button) activity.findViewById(R.id.btn_switch_mode);

                        Button tvLogin = (Button) activity.findViewById(R.id.btn_login);

                        Button tvGenerate = (Button) activity.findViewById(R.id.btn_generate_test);

                        userLayout.setVisibility(View.VISIBLE);
                        macLayout.setVisibility(View.GONE);
                        tvLogin.setVisibility(View.VISIBLE);
                        tvLogin.setText("Entrar");
                        tvSwitch.setText("Login via MAC");
                        tvGenerate.setVisibility(this instanceof MobileLoginActivity ? View.GONE : View.VISIBLE);
                        activity.stopMacPolling();
                        activity.performLogin(savedDns, savedUser, savedPass, false);
                        break;
                    }
                    break;
                case 2614219:
                    if (loginMode.equals("USER")) {
                        // Same flow as the QR case, except qrMode is left unchanged.
                        activity.macMode = false;
                        View userLayout = activity.findViewById(R.id.layout_user_login);
                        View macLayout = activity.findViewById(R.id.layout_mac_login);
                        Button tvSwitch = (Button) activity.findViewById(R.id.btn_switch_mode);

                        Button tvLogin = (Button) activity.findViewById(R.id.btn_login);

                        Button tvGenerate = (Button) activity.findViewById(R.id.btn_generate_test);

                        userLayout.setVisibility(View.VISIBLE);
                        macLayout.setVisibility(View.GONE);
                        tvLogin.setVisibility(View.VISIBLE);
                        tvLogin.setText("Entrar");
                        tvSwitch.setText("Login via MAC");
                        tvGenerate.setVisibility(this instanceof MobileLoginActivity ? View.GONE : View.VISIBLE);
                        activity.stopMacPolling();
                        activity.performLogin(savedDns, savedUser, savedPass, false);
                        break;
                    }
                    break;
                case 76079:
                    if (loginMode.equals("MAC")) {
                        // Shows the MAC layout, turns the login button into test generation except
                        // on mobile builds where it is hidden, and starts polling instead of
                        // logging in; removing before posting keeps one queued copy.
                        activity.macMode = true;
                        View userLayout = activity.findViewById(R.id.layout_user_login);
                        View macLayout = activity.findViewById(R.id.layout_mac_login);
                        Button tvSwitch = (Button) activity.findViewById(R.id.btn_switch_mode);

                        Button tvLogin = (Button) activity.findViewById(R.id.btn_login);

                        Button tvGenerate = (Button) activity.findViewById(R.id.btn_generate_test);

                        EditText macInput = (EditText) activity.findViewById(R.id.et_mac);

                        userLayout.setVisibility(View.GONE);
                        macLayout.setVisibility(View.VISIBLE);
                        if (this instanceof MobileLoginActivity) {
                            tvLogin.setVisibility(View.GONE);
                        } else {
                            tvLogin.setVisibility(View.VISIBLE);
                            tvLogin.setText("Gerar Teste");
                        }
                        macInput.setText(DeviceIdentifier.getMacAddress(this));
                        tvSwitch.setText("Voltar");
                        tvGenerate.setVisibility(View.GONE);
                        activity.macHandler.removeCallbacks(activity.macPollTask);
                        activity.macHandler.post(activity.macPollTask);
                        StartupCover.settle(activity);
                        return;
                    }
                    break;
            }
        }
        StartupCover.settle(activity);
    }

    @Override
    public final void onDestroy() {
        StartupCover.dispose(this);
        super.onDestroy();
        // A null token drops every pending callback and message on mainHandler; polling is stopped
        // separately because it lives on macHandler.
        mainHandler.removeCallbacksAndMessages(null);
        stopMacPolling();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground; onResume restarts it only in
        // MAC mode.
        stopMacPolling();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1001 is handled; an empty result array, which a cancelled request can
        // produce, counts as denied.
        if (requestCode != 1001) return;
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant opens the scanner with request code 1002, which onActivityResult handles.
            startActivityForResult(new Intent(this, QrScanActivity.class), 1002);
            return;
        }
        Toast.makeText(this, "Permissão de câmera é necessária para escanear QR Code", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (macMode) {
            // Removing first keeps a single queued poll if one was still pending.
            macHandler.removeCallbacks(macPollTask);
            macHandler.post(macPollTask);
        }
    }

    public abstract void onLoginReady();

    /**
     * Sends the saved reseller code (null when not positive), the package name and the MAC to
     * fetchStartupConfig; the ActivityCallback receives the outcome.
     */
    public final void validateDevice() {
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        int resellerCode = prefs.getInt("SAVED_RESELLER_CODE", 0);
        String packageName = getPackageName();
        packageName.getClass();
        String mac = DeviceIdentifier.getMacAddress(this);
        repository.fetchStartupConfig(resellerCode > 0 ? resellerCode : null, packageName, mac, new ActivityCallback(this, 2));
    }

    /**
     * Marks loading and counts the attempt before the request, so attempts includes requests still
     * in flight. The LoginAttempt keeps dns, user, pass and fromQr for the response callback, and
     * a service built for the given server enqueues the login call.
     */
    public final void performLogin(String dns, String user, String pass, boolean fromQr) {
        loading = true;
        attempts++;
        runOnUiThread(new UiRunnable(this, 0));
        LoginAttempt attempt = new LoginAttempt(this, dns, user, pass, fromQr);
        ((ApiRepository) repository.owner).createService(dns).login(user, pass).enqueue(new LoginResponseCallback(attempt, 0));
    }

    /**
     * progressBar and loadingInfo are set in onCreate. Calling this earlier throws through
     * Intrinsics.
     */
    public final void verifyMac(String mac) {
        loading = true;
        ProgressBar progressBar = this.progressBar;
        if (progressBar == null) Intrinsics.throwUninitializedPropertyAccessException("progress");
        progressBar.setVisibility(View.VISIBLE);
        TextView textView = loadingInfo;
        if (textView == null) Intrinsics.throwUninitializedPropertyAccessException("tvLoadingInfo");
        textView.setText("Verificando MAC...");
        // The first and third arguments are passed as null; only the MAC identifies the device
        // here.
        repository.requestMacAuth(null, mac, null, new ActivityCallback(this, 0));
    }

    /**
     * Reveals the startup cover, clears loading and hands the message display to the UI thread, so
     * it can be called from a non-UI callback thread.
     */
    public final void showLoginError(String str) {
        StartupCover.reveal(this);
        loading = false;
        runOnUiThread(new ShowInfoRunnable(this, str, 1));
    }
}
