/*
 * Tests the NFC reader screen with a shadowed tag technology. TagShadow replaces connect,
 * transceive and close on BasicTagTechnology, so any technology the reader opens on the mock tag
 * uses it. A READ of page 0x20 returns PAGE, and any other command returns an empty array. One
 * test delivers a discovered tag and checks the code passed on to SealActivity. The other checks
 * that NFC enabled after the screen opened arms foreground dispatch on resume.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@Config(shadows = NfcReadTest.TagShadow.class)
public class NfcReadTest extends AppTestBase {
    /** The tag's memory: page 0x20 onwards holds the product code. */
    static final byte[] PAGE = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6, (byte) 0x80,
            0, 0, 0, 0, 0, 0, 0, 0};

    /** The tag on the phone: answers READ (0x30) of page 0x20. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class TagShadow {
        @Implementation
        protected void connect() {
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) {
            // Only the exact two-byte command 0x30 0x20 gets PAGE; any other command gets zero
            // bytes.
            return Arrays.equals(data, new byte[]{0x30, 0x20}) ? PAGE : new byte[0];
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    public void tagPageBecomesTheCodeThatOpensSeal() {
        // Declares NFC support, so NfcAdapter.getDefaultAdapter has an adapter to return.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<com.tz.iotseal.nfc.MainActivity> controller = Robolectric.buildActivity(com.tz.iotseal.nfc.MainActivity.class,
                new Intent(app(), com.tz.iotseal.nfc.MainActivity.class).putExtra("state", "1"));
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        controller.setup();
        // A mock tag with one technology and empty extras is enough, because the shadow answers
        // every read.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        // The tag arrives through onNewIntent, as a tag found by foreground dispatch does.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        Intent seal = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SealActivity.class.getName(), seal.getComponent().getClassName());
        // The expected code is the first eight bytes of PAGE in uppercase hex; the eight zero
        // bytes after them are not part of it.
        assertEquals("04A1B2C3D4E5F680", seal.getStringExtra("code"));
        assertEquals("1", seal.getStringExtra("state"));
    }

    @Test
    public void nfcTurnedOnAfterOpeningArmsTheTagDispatchOnReturn() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // mPendingIntent is static, so a value left by an earlier test would hide the case under
        // test.
        Field pending = com.tz.iotseal.nfc.MainActivity.class.getDeclaredField("mPendingIntent");
        pending.setAccessible(true);
        pending.set(null, null);   // as when the app has just started
        ActivityController<com.tz.iotseal.nfc.MainActivity> controller = Robolectric.buildActivity(com.tz.iotseal.nfc.MainActivity.class,
                new Intent(app(), com.tz.iotseal.nfc.MainActivity.class).putExtra("state", "1"));
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app());
        // With NFC off during setup, the screen shows the nfc_erro toast.
        shadowOf(adapter).setEnabled(false);
        controller.setup();
        assertEquals(text(R.string.nfc_erro), ShadowToast.getTextOfLatestToast());
        shadowOf(adapter).setEnabled(true);
        // After NFC is enabled, pause then resume must register foreground dispatch, which shows
        // up as the adapter's recorded pending intent.
        controller.pause().resume();
        assertNotNull(shadowOf(adapter).getIntent());
    }
}
