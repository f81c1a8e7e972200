/*
 * Shows a title, metadata line and full synopsis read from the TITLE, META and SYNOPSIS intent
 * extras, each defaulting to an empty string when absent. The back button finishes the activity.
 */
package com.lanvefen;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvotra.series.apiteste.R;

/** Tela com título, metadados e a sinopse completa do item. */
public final class SynopsisFullActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synopsis_full);
        String title = getIntent().getStringExtra("TITLE");
        if (title == null) title = "";
        String synopsis = getIntent().getStringExtra("SYNOPSIS");
        if (synopsis == null) synopsis = "";
        String meta = getIntent().getStringExtra("META");
        if (meta == null) meta = "";
        ((TextView) findViewById(R.id.tv_full_title)).setText(title);
        ((TextView) findViewById(R.id.tv_full_meta)).setText(meta);
        ((TextView) findViewById(R.id.tv_full_synopsis)).setText(synopsis);
        // finish returns to whichever screen launched this one.
        findViewById(R.id.btn_back_synopsis).setOnClickListener(v -> finish());
    }
}
