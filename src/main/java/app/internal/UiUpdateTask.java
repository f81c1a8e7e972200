/*
 * Runs one of two main-thread tasks chosen by kind. Owner and arg hold different types depending
 * on the constructor, and each case casts them back the way its constructor stored them. Case 10
 * reads the finished camera-provider future, binds a preview and a QR analyzer to the scanner's
 * lifecycle and marks it as scanning. On any failure it shows a toast and closes the scanner. Case
 * 21 puts a refusal message with the device id into the splash's version text.
 */
package app.internal;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;
import com.lanvefen.QrScanActivity;
import com.lanvefen.SplashActivity;
import com.talvotra.series.apiteste.R;

/**
 * Main-thread tasks: 10 binds the scanner's camera once its provider is ready, 21 shows the TV
 * splash's refusal of a build that is not release-signed.
 */
public final class UiUpdateTask implements Runnable {
    private final Object owner;
    private final int kind;
    private final Object arg;

    /**
     * Keeps the future as owner and the scanner as arg; use it with kind 10.
     */
    public UiUpdateTask(ListenableFuture<ProcessCameraProvider> future, int kind, QrScanActivity activity) {
        this.owner = future;
        this.kind = kind;
        this.arg = activity;
    }

    /**
     * Keeps the splash as owner and the device id as arg; use it with kind 21.
     */
    public UiUpdateTask(SplashActivity activity, int kind, String deviceId) {
        this.owner = activity;
        this.kind = kind;
        this.arg = deviceId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (kind) {
            case 10: {
                QrScanActivity activity = (QrScanActivity) arg;
                // A scanner that is finishing or already destroyed is not bound to the camera.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    // The task is meant to run once the future is done, so get() returns its
                    // result. A failed future throws here and falls to the catch.
                    ProcessCameraProvider provider = ((ListenableFuture<ProcessCameraProvider>) owner).get();
                    // A host without a back camera has no device to scan with.
                    if (!provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) throw new IllegalStateException("nenhuma câmera disponível");
                    Preview preview = new Preview.Builder().build();
                    PreviewView viewFinder = activity.findViewById(R.id.camera_preview);
                    if (viewFinder != null) preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                    // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so
                    // each analysis works on the newest frame rather than a backlog.
                    ImageAnalysis analysis = new ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();
                    analysis.setAnalyzer(activity.executor, new QrFrameAnalyzer(activity));
                    // Clears any use cases bound earlier before the new preview and analysis are
                    // bound to the back camera.
                    provider.unbindAll();
                    provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
                    activity.scanning = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(activity, "Câmera indisponível: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                return;
            }
            case 21: {
                SplashActivity activity = (SplashActivity) owner;
                TextView info = activity.findViewById(R.id.tv_version);
                // arg is the device id given to the splash constructor, shown under the message.
                info.setText("Instalação não autorizada. Instale a versão oficial.\nID: " + arg);
                info.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
