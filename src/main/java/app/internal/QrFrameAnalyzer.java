package app.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvefen.QrScanActivity;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * Reads the luminance plane of each camera frame and looks for a QR code holding the login as
 * JSON ({"dns", "user", "pass"}). The first code found ends the scan with RESULT_OK; missing
 * fields come back empty, and the login screen rejects them.
 */
public final class QrFrameAnalyzer implements ImageAnalysis.Analyzer {
    private final QrScanActivity activity;

    public QrFrameAnalyzer(QrScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void analyze(ImageProxy image) {
        try {
            if (!activity.scanning) return;
            ImageProxy.PlaneProxy plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            String text = decode(data, plane.getRowStride(), image.getWidth(), image.getHeight());
            if (text == null) return;
            activity.scanning = false;
            Intent result = toResult(text);
            activity.runOnUiThread(() -> {
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            });
        } finally {
            image.close();
        }
    }

    /** The text of a QR code in a luminance frame, or null when the frame holds none. */
    public static String decode(byte[] luminance, int rowStride, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, rowStride, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public static Intent toResult(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            json = new JSONObject();
        }
        return new Intent()
                .putExtra("dns", json.optString("dns", ""))
                .putExtra("user", json.optString("user", ""))
                .putExtra("pass", json.optString("pass", ""));
    }
}
