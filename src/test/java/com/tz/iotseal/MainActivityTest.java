/*
 * Drives the home screen's mode choice and the scan path to sealing. The first test taps sf and cf
 * with no stored mode, which opens the picker. The picker saves "2" for scanning or "1" for NFC,
 * and with mode "1" the cf entry opens the NFC reader. The second test feeds camera frames to the
 * capture screen: a flat frame is ignored, a frame with a drawn QR code finishes it, and its
 * result starts SealActivity with the decoded code.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class MainActivityTest extends AppTestBase {

    @Test
    public void modePickerSavesModeAndNfcModeOpensReader() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("admin", "123456")).setup().get();
        waitFor(() -> main.findViewById(R.id.sf).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.sf).performClick();
        assertEquals(View.VISIBLE, main.view1.getVisibility());
        assertEquals(View.VISIBLE, main.date.getVisibility());
        main.scan.performClick();
        assertEquals("2", util.getValue(prefs(), "mode"));
        assertEquals(View.GONE, main.date.getVisibility());

        // Clears the mode, so the next tap shows the picker again.
        util.setValue(prefs(), "", "mode");
        main.findViewById(R.id.cf).performClick();
        main.nfc.performClick();
        assertEquals("1", util.getValue(prefs(), "mode"));
        main.findViewById(R.id.cf).performClick();
        // With mode "1" stored, tapping cf opens the NFC reader with state "1".
        Intent nfc = shadowOf(main).getNextStartedActivity();
        assertEquals(com.tz.iotseal.nfc.MainActivity.class.getName(), nfc.getComponent().getClassName());
        assertEquals("1", nfc.getStringExtra("state"));
    }

    @Test
    public void scannedFrameReachesSealWithItsCode() throws Exception {
        // Presetting isnfc and mode lets MainActivity open without login, and the sf tap goes
        // straight to the scanner.
        util.setValue(prefs(), "1", "isnfc");
        util.setValue(prefs(), "2", "mode");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sf).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity capture = controller.get();
        Camera camera = field(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 preview frame holds width*height luminance bytes plus half as many chroma bytes;
        // for example 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A uniform grey frame holds no code, so the capture must keep running.
        Arrays.fill(frame, (byte) 200);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("SEAL0001", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Draws the 200x200 QR matrix into the luminance plane at offset (20, 20), black
                // for set modules and white otherwise. This needs a preview at least 220 pixels
                // wide and high.
                frame[(y + 20) * size.width + x + 20] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Passes the capture's result intent back to main, which must start SealActivity with the
        // code and state "0".
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Intent seal = shadowOf(main).getNextStartedActivity();
        assertEquals(SealActivity.class.getName(), seal.getComponent().getClassName());
        assertEquals("SEAL0001", seal.getStringExtra("code"));
        assertEquals("0", seal.getStringExtra("state"));
    }
}
