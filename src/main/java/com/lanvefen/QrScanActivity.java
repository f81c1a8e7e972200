/*
 * Hosts a camera preview screen. onCreate inflates the layout, puts the preview view in the
 * compatible implementation mode, creates a single-thread executor, wires the back button and then
 * asks CameraX for the process camera provider. The provider future is passed to a UiUpdateTask
 * listener on the main executor, so the work done once the provider is ready runs on the UI
 * thread. A failure during setup shows a Portuguese error toast and finishes the activity, and
 * onDestroy shuts the executor down.
 */
package com.lanvefen;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.talvotra.series.apiteste.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.internal.UiUpdateTask;

public final class QrScanActivity extends AppCompatActivity {

    /**
     * Created in onCreate only after setContentView succeeds, so it stays null if layout inflation
     * throws.
     */
    public ExecutorService executor;
    public boolean scanning;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_qr_scan);

            PreviewView viewFinder = findViewById(R.id.camera_preview);
            if (viewFinder != null) {
                // COMPATIBLE makes PreviewView draw through a TextureView instead of a
                // SurfaceView.
                viewFinder.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            }

            executor = Executors.newSingleThreadExecutor();

            // If the layout lacks this id, the resulting NullPointerException is caught below and
            // the screen closes.
            findViewById(R.id.btn_scan_back).setOnClickListener(v -> finish());

            startCamera();
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, "Erro ao carregar a tela de scanner: " + t.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public final void startCamera() {
        try {
            ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
            // The listener runs once the future completes, whether it succeeded or failed.
            providerFuture.addListener(new UiUpdateTask(providerFuture, 10, this), ContextCompat.getMainExecutor(this));
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(this, "CameraX não inicializado: " + t.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // The null check covers the case where setup failed before the executor was created.
            if (executor != null) executor.shutdown();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
