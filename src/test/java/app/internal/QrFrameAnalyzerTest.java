/*
 * Round trip through a QR code: ZXing encodes a JSON login as a QR code, which is turned into a
 * raw 240×240 luminance frame. The test then checks that QrFrameAnalyzer.decode returns the same
 * text and that toResult puts its dns, user and pass into Intent extras.
 */
package app.internal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import testsupport.AppTest;

public class QrFrameAnalyzerTest extends AppTest {

    @Test
    public void decodesLoginFromGeneratedQrFrame() throws Exception {
        String payload = "{\"dns\":\"http://127.0.0.1:18080\",\"user\":\"teste\",\"pass\":\"1234\"}";
        BitMatrix matrix = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        // Dark modules become 0 and light ones 255, one byte per pixel, row-major at index
        // y*240+x, like a greyscale camera plane.
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);

        String text = QrFrameAnalyzer.decode(frame, 240, 240, 240);
        Intent result = QrFrameAnalyzer.toResult(text);

        assertEquals(payload, text);
        assertEquals("http://127.0.0.1:18080", result.getStringExtra("dns"));
        assertEquals("teste", result.getStringExtra("user"));
        assertEquals("1234", result.getStringExtra("pass"));
    }
}
