/*
 * Builds the settings screen. Back, change-password, clear-cache and update-check buttons share
 * SettingsClickListener, told apart by an int tag. Two on/off rows, for grouping repeated channels
 * and showing adult channels, each keep a ToggleState seeded from XTREAM_PREFS and handed with its
 * views to a ToggleClickListener. updateToggleView renders a state as "Ativado" or "Desativado"
 * text plus a checkbox icon. The installed version name is shown, with "1.0" as the fallback.
 * deleteRecursively is a static helper for removing a file tree.
 */
package com.lanvefen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.series.apiteste.R;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

import app.internal.SettingsClickListener;
import app.internal.ToggleClickListener;
import app.internal.ToggleState;

public final class SettingsActivity extends AppCompatActivity {

    /**
     * Deletes depth first, children before their directory, and stops at the first failure,
     * returning false and leaving the rest in place. If the child listing is null, the directory
     * delete is still tried. A path that is neither directory nor file, such as a missing one,
     * returns false. For example, a directory holding files a and b deletes a, then b, then
     * itself, and returns true.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String s : children) {
                    if (!deleteRecursively(new File(file, s))) return false;
                }
            }
            return file.delete();
        }
        if (file.isFile()) return file.delete();
        return false;
    }

    /**
     * Only redraws the views and never writes preferences.
     */
    public static final void updateToggleView(ToggleState state, TextView tv, ImageView iv) {
        if (state.enabled) {
            tv.setText("Ativado");
            iv.setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            tv.setText("Desativado");
            iv.setImageResource(android.R.drawable.checkbox_off_background);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.btn_back_settings).setOnClickListener(new SettingsClickListener(this, 0));

        // Botão Alterar Senha
        findViewById(R.id.btn_change_password).setOnClickListener(new SettingsClickListener(this, 1));

        // Botão Limpar Cache
        findViewById(R.id.btn_clear_cache).setOnClickListener(new SettingsClickListener(this, 2));

        // Carregar prefs
        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);

        // Toggle: Agrupar Canais Repetidos
        ToggleState groupState = new ToggleState();
        // The toggle is off when the key is absent.
        groupState.enabled = prefs.getBoolean("GROUP_DUPLICATES", false);

        TextView tvGroupChannelsStatus = findViewById(R.id.tv_group_channels_status);
        ImageView ivGroupChannelsIcon = findViewById(R.id.iv_group_channels_icon);
        // This renders the same way updateToggleView does, written inline.
        if (groupState.enabled) {
            tvGroupChannelsStatus.setText("Ativado");
            ivGroupChannelsIcon.setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            tvGroupChannelsStatus.setText("Desativado");
            ivGroupChannelsIcon.setImageResource(android.R.drawable.checkbox_off_background);
        }
        // The listener gets the same ToggleState instance just seeded from prefs, plus the two
        // views to redraw.
        findViewById(R.id.btn_group_channels).setOnClickListener(new ToggleClickListener(groupState, prefs, this, tvGroupChannelsStatus, ivGroupChannelsIcon));

        // Toggle: Mostrar Canais +18
        ToggleState adultState = new ToggleState();
        adultState.enabled = prefs.getBoolean("SHOW_ADULT_CHANNELS", false);

        TextView tvAdultChannelsStatus = findViewById(R.id.tv_adult_channels_status);
        ImageView ivAdultChannelsIcon = findViewById(R.id.iv_adult_channels_icon);
        updateToggleView(adultState, tvAdultChannelsStatus, ivAdultChannelsIcon);
        // This constructor call passes the activity and prefs in the opposite order from the
        // group-channels row.
        findViewById(R.id.btn_adult_channels).setOnClickListener(new ToggleClickListener(adultState, this, prefs, tvAdultChannelsStatus, ivAdultChannelsIcon));

        // Botão Buscar Atualizações
        findViewById(R.id.btn_check_updates).setOnClickListener(new SettingsClickListener(this, 3));

        // Versão atual do app
        try {
            // Any exception, such as NameNotFoundException, shows "1.0". A null versionName leaves
            // the text empty.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version_code)).setText(version);
        } catch (Exception e) {
            ((TextView) findViewById(R.id.tv_version_code)).setText("1.0");
        }
    }
}
