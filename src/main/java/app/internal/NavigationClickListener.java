/*
 * Handles ProfileFragment's option clicks by kind, acting on the fragment's host activity; the
 * password change is handed to SettingsClickListener and the VPN to the fragment's controller.
 */
package app.internal;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lanvefen.HistoryActivity;
import com.lanvefen.MobileLoginActivity;

/**
 * ProfileFragment options: 0 favourites and 1 history (the history screen), 2 VPN, 3 change the
 * parental password, 4 renew, 5 log out (forgets the account and its catalogue, and returns to
 * login).
 */
public final class NavigationClickListener implements View.OnClickListener {
    private final ProfileFragment fragment;
    private final int kind;

    public NavigationClickListener(ProfileFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        FragmentActivity a = fragment.requireActivity();
        switch (kind) {
            case 0:
            // Favourites and history open the same screen.
            case 1:
                a.startActivity(new Intent(a, HistoryActivity.class));
                return;
            case 2:
                fragment.getVpnController().open();
                return;
            case 3:
                SettingsClickListener.changePassword(a);
                return;
            case 4:
                new AlertDialog.Builder(a).setTitle("Renovar assinatura")
                        .setMessage("Fale com seu revendedor para renovar seu acesso.")
                        .setPositiveButton("Entendi", null).show();
                return;
            case 5:
                // The five account keys are removed from preferences; apply writes the change in
                // the background.
                a.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).edit()
                        .remove("USER").remove("PASS").remove("USER_STATUS").remove("USER_EXP_DATE").remove("LOGIN_MODE")
                        .apply();
                AppState.isLoaded = false;
                Intent intent = new Intent(a, MobileLoginActivity.class);
                // The flags start login in a new task and clear the old one, so Back cannot return
                // to the screens of the forgotten account.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.startActivity(intent);
                a.finish();
                return;
        }
    }
}
