/*
 * Checks the record detail screen and the settings screen against data served by the Python
 * server. The detail and settings-display tests sign in first and build the activity through
 * Robolectric. They then idle the main looper until server-filled views change. The settings tests
 * also drive the mode picker, the logout dialog and the update row, which downloads from
 * stubs/files.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DetailsAndSetTest extends AppTestBase {

    /** Opens DetailsActivity as a list row's detail button does. */
    static DetailsActivity details(String batch, String product) {
        // Signing in stores the token that the detail request sends.
        login("admin", "123456");
        // The batch_number and product_number extras pick the record to show.
        Intent intent = new Intent(app(), DetailsActivity.class).putExtra("batch_number", batch).putExtra("product_number", product);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The product number view stays empty until the reply is bound, so a non-empty value marks
        // the load as done.
        waitFor(() -> !shown(details.getWindow().getDecorView(), R.id.product_number).isEmpty());
        return details;
    }

    static String shown(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sealedAndUnsealedRecordShowsBothSectionsAndEnlargesPhotos() {
        DetailsActivity details = details("B20261102", "P004");
        View screen = details.getWindow().getDecorView();
        assertEquals("P004", shown(screen, R.id.product_number));
        assertEquals("2026-11-02 08:00:00", shown(screen, R.id.on_seal_time));
        assertEquals("上海市浦东新区世纪大道", shown(screen, R.id.off_seal_address));
        // For record P004, rows line2, line3, line5 and line6 are expected visible and line4 gone.
        for (int id : new int[]{R.id.line2, R.id.line3, R.id.line5, R.id.line6}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.line4).getVisibility());

        // Tapping an unseal photo shows the enlarged overlay biglin, and tapping the big image
        // hides it again.
        screen.findViewById(R.id.off_seal_photo2).performClick();
        assertEquals(View.VISIBLE, details.biglin.getVisibility());
        details.bigimg.performClick();
        assertEquals(View.GONE, details.biglin.getVisibility());
    }

    @Test
    public void settingsShowTheUserSaveTheModeAndLogOut() {
        login("admin", "123456");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("天正物流代理", set.name.getText().toString());
        assertEquals("admin", set.name1.getText().toString());
        // The version row is the currentversion label followed by the version in parentheses.
        assertEquals(app().getString(R.string.currentversion) + "(3.0)", set.update.getText().toString());

        // setmode opens the picker; choosing scan stores mode "2" and starts MainActivity.
        set.setmode.performClick();
        assertEquals(View.VISIBLE, set.date.getVisibility());
        set.scan.performClick();
        assertEquals("2", util.getValue(prefs(), "mode"));
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // Logout asks first. The positive button clears isnfc asynchronously, so the test waits
        // for that before looking for LoginActivity.
        set.outlogin.performClick();
        assertTrue(set.dialog.isShowing());
        set.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> util.getValue(prefs(), "isnfc").isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateRowDownloadsOnlyWhenANewerVersionIsKnownAndTellsOfAFailedDownload() {
        // setValue takes the value before the key. Here the stored server version equals the app's
        // 3.0, so tapping update opens no dialog.
        util.setValue(prefs(), "3.0", "app_version");
        util.setValue(prefs(), base + "files/app.apk", "app_download_url");
        SetActivity current = Robolectric.buildActivity(SetActivity.class).setup().get();
        current.updatebtn.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // A newer stored version shows the red dot and makes the tap start the download.
        util.setValue(prefs(), "3.1", "app_version");
        SetActivity newer = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(View.VISIBLE, newer.reddot.getVisibility());
        newer.updatebtn.performClick();
        waitFor(() -> shadowOf(newer).peekNextStartedActivity() != null);
        Intent install = shadowOf(newer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file saved in the external files dir must have the same length as
        // stubs/files/app.apk.
        assertEquals(new File("stubs/files/app.apk").length(), new File(newer.getExternalFilesDir(null), "app.apk").length());

        // The server has no file at this path, so the download fails. The fail toast appears, the
        // latest dialog is closed and no install intent is started.
        util.setValue(prefs(), base + "files/missing.apk", "app_download_url");
        SetActivity failing = Robolectric.buildActivity(SetActivity.class).setup().get();
        failing.updatebtn.performClick();
        waitFor(() -> ShadowToast.showedToast(text(R.string.fail)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }
}
