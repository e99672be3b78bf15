/*
 * Checks sign-in from the login screen: the empty-field warnings and a successful login reaching
 * MainActivity with its menu. It covers failing on a wrong password or on a reply without a body.
 * It also covers remembered credentials with the password eye, and the update dialog driven by the
 * served app_version. The version test restarts the Python server on an edited copy of
 * stubs/data.json, since startServer(String) replaces the running process and repoints the app.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndWarnsOfEmptyFields() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage("com.tz.iotseal");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // An empty account is warned about first; the password warning shows only once the account
        // is filled.
        login.login.performClick();
        assertEquals(text(R.string.accountwarn), ShadowToast.getTextOfLatestToast());
        login.username.setText("admin");
        login.login.performClick();
        assertEquals(text(R.string.passwordwarn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountReachesMainWithItsMenu() {
        Intent main = login("admin", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A successful sign-in leaves a non-empty token in preferences.
        assertTrue(!util.getValue(prefs(), "token").isEmpty());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        int[] entries = {R.id.sf, R.id.cf, R.id.fw, R.id.list, R.id.yc, R.id.set};
        // The menu entries appear after an asynchronous step, so the test waits on the last one
        // before checking all six.
        waitFor(() -> activity.findViewById(R.id.set).getVisibility() == View.VISIBLE);
        for (int id : entries) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void wrongPasswordOrAnIncompleteReplyFailsAndStays() throws Exception {
        assertNull(login("admin", "654321"));
        assertEquals(text(R.string.fail), ShadowToast.getTextOfLatestToast());
        // A rejected sign-in leaves the stored token empty.
        assertEquals("", util.getValue(prefs(), "token"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This reply has errcode 0000 and a token but no body, and it must still count as a
        // failure.
        answerAllWith("{\"head\": {\"errcode\": \"0000\", \"token\": \"t1\"}}");
        login.username.setText("admin");
        login.password.setText("123456");
        // Clears the earlier fail toast, so the wait below can only see the new one.
        ShadowToast.reset();
        login.login.performClick();
        waitFor(() -> ShadowToast.showedToast(text(R.string.fail)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordRefillsAndEyeToggles() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.username.setText("admin");
        first.password.setText("123456");
        // Checking the box with both fields filled saves them, so the next LoginActivity starts
        // prefilled and checked.
        first.checkBox.setChecked(true);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", next.username.getText().toString());
        assertEquals("123456", next.password.getText().toString());
        assertTrue(next.checkBox.isChecked());

        // Each eye tap switches between the visible-password and the hidden-password input type.
        next.eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, next.password.getInputType());
        next.eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, next.password.getInputType());
    }

    @Test
    public void newerServerVersionShowsUpdateDialogEqualShowsNone() throws Exception {
        LoginActivity same = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // app_version is stored when the version reply arrives. The short sleep and one more idle
        // give any dialog posted after that a chance to appear.
        waitFor(() -> !util.getValue(prefs(), "app_version").isEmpty());
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(same.dialog);

        Path data = Files.createTempFile("data", ".json");
        // 3.1 is newer than the app's 3.0, so the update dialog must show and be the latest
        // dialog.
        Files.writeString(data, Files.readString(Path.of("stubs/data.json")).replace("\"app_version\": \"3.0\"", "\"app_version\": \"3.1\""));
        startServer(data.toString());
        LoginActivity newer = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> newer.dialog != null);
        assertTrue(newer.dialog.isShowing());
        assertEquals(newer.dialog, ShadowDialog.getLatestDialog());

        // A three-part version such as 3.1.2 ends in the fail toast, and no dialog is created.
        Files.writeString(data, Files.readString(Path.of("stubs/data.json")).replace("\"app_version\": \"3.0\"", "\"app_version\": \"3.1.2\""));
        startServer(data.toString());
        LoginActivity dotted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast(text(R.string.fail)));
        assertNull(dotted.dialog);
    }
}
