/*
 * Handles the login screen's four buttons by kind, reading and changing the shared login
 * activity's loading, macMode and qrMode flags. The login and test paths check loading first, so a
 * second tap cannot start a parallel request. Switching mode also starts or stops the repeating
 * MAC poll held in the activity's handler.
 */
package app.internal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvefen.MobileLoginActivity;
import com.lanvefen.QrScanActivity;
import com.talvotra.series.apiteste.R;

/**
 * Login screen buttons: 0 login, 1 test generation, 2 QR scan, 3 switch between user and MAC mode.
 */
public final class LoginButtonListener implements View.OnClickListener {
    private final LoginActivityBase activity;
    private final int kind;

    public LoginButtonListener(LoginActivityBase activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        LoginActivityBase a = activity;
        switch (kind) {
            case 0:
                if (a.loading) return;
                // In MAC mode the button reads "Gerar Teste" and asks the backend for this MAC.
                if (a.macMode) {
                    a.verifyMac(DeviceIdentifier.getMacAddress(a));
                    return;
                }
                String user = ((EditText) a.findViewById(R.id.et_user)).getText().toString().trim();
                String pass = ((EditText) a.findViewById(R.id.et_password)).getText().toString().trim();
                // Both fields are trimmed first, so input of only spaces counts as empty and shows
                // the toast.
                if (user.length() == 0 || pass.length() == 0) {
                    Toast.makeText(a, "Preencha usuário e senha", Toast.LENGTH_SHORT).show();
                    return;
                }
                String dns = a.config.getDns();
                // The panel address comes with the backend's start-up answer.
                if (dns.length() == 0) {
                    a.showLoginError("Servidor indisponível. Tente novamente.");
                    a.validateDevice();
                    return;
                }
                // A manual login resets the attempt counter and leaves QR mode before performLogin
                // starts the request.
                a.attempts = 0;
                a.qrMode = false;
                a.performLogin(dns, user, pass, false);
                return;
            case 1:
                if (!a.loading) a.verifyMac(DeviceIdentifier.getMacAddress(a));
                return;
            case 2:
                // With the camera permission already granted the scanner opens at once; otherwise
                // the permission is requested, and the scan waits for the activity's permission
                // result.
                if (ContextCompat.checkSelfPermission(a, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    a.startActivityForResult(new Intent(a, QrScanActivity.class), 1002);
                } else {
                    ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.CAMERA}, 1001);
                }
                return;
            case 3:
                a.macMode = !a.macMode;
                Button switchMode = (Button) a.findViewById(R.id.btn_switch_mode);
                Button login = (Button) a.findViewById(R.id.btn_login);
                a.findViewById(R.id.layout_user_login).setVisibility(a.macMode ? View.GONE : View.VISIBLE);
                a.findViewById(R.id.layout_mac_login).setVisibility(a.macMode ? View.VISIBLE : View.GONE);
                // The test button shows only on the user-mode screen of the non-mobile activity.
                a.findViewById(R.id.btn_generate_test).setVisibility(a.macMode || a instanceof MobileLoginActivity ? View.GONE : View.VISIBLE);
                switchMode.setText(a.macMode ? "Voltar" : "Login via MAC");
                if (a.macMode) {
                    // Same layout as the saved MAC login: mobile hides the button, TV offers a test.
                    login.setVisibility(a instanceof MobileLoginActivity ? View.GONE : View.VISIBLE);
                    login.setText("Gerar Teste");
                    // Removing any pending poll before posting keeps a single poll chain even when
                    // the mode is toggled quickly; the poll then reschedules itself every 5 s.
                    a.macHandler.removeCallbacks(a.macPollTask);
                    a.macHandler.post(a.macPollTask);
                } else {
                    login.setVisibility(View.VISIBLE);
                    login.setText("Entrar");
                    // Leaving MAC mode stops the poll; the poll also ends by itself once macMode
                    // is false.
                    a.stopMacPolling();
                }
                return;
        }
    }
}
