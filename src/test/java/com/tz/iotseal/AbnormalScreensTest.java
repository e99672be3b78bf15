/*
 * Robolectric tests for the abnormal entry screen, the abnormal report, the password change and
 * the map, run with the address shadow from SealActivityTest. The tests use AppTestBase helpers:
 * login to sign in, call to read a product record by endpoint name, and waitFor and field to wait
 * on background work and read private fields. They expect records B20261102/P003 and P004 to hold
 * the values asserted below.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = SealActivityTest.AddressShadow.class)
public class AbnormalScreensTest extends AppTestBase {

    /**
     * Takes the next started intent, checks its target class and builds that activity from the
     * same intent, so its extras reach onCreate.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void abnormalEntriesStartTheQueryAndTheSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("admin", "123456")).setup().get();
        main.findViewById(R.id.yc).performClick();
        AbnormalActivity abnormal = follow(main, AbnormalActivity.class);

        abnormal.yzxicx.performClick();
        // The transport search always passes state "1".
        assertEquals("1", shadowOf(abnormal).getNextStartedActivity().getStringExtra("state"));

        // The activity reads mode from these same preferences on each click, so the change applies
        // without recreating it.
        util.setValue(prefs(), "1", "mode");
        abnormal.cpxlhcx.performClick();
        Intent nfc = shadowOf(abnormal).getNextStartedActivity();
        assertEquals(com.tz.iotseal.nfc.MainActivity.class.getName(), nfc.getComponent().getClassName());
        assertEquals("3", nfc.getStringExtra("state"));

        // Any mode other than "1" takes the camera route. The scanner starts at once, so camera
        // permission is already granted in this setup.
        util.setValue(prefs(), "2", "mode");
        abnormal.cpxlhcx.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(abnormal).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner intent also sits in the plain started-activity queue. Removing it here makes
        // the next read return SealActivity.
        shadowOf(abnormal).getNextStartedActivity();
        // Delivers the result as the scanner would, with the code under "result scan".
        shadowOf(abnormal).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result scan", "SEAL0003"));
        Intent seal = shadowOf(abnormal).getNextStartedActivity();
        assertEquals(SealActivity.class.getName(), seal.getComponent().getClassName());
        assertEquals("SEAL0003", seal.getStringExtra("code"));
        assertEquals("3", seal.getStringExtra("state"));
    }

    @Test
    public void reportTurnsASealedProductAbnormal() throws Exception {
        SealActivity seal = SealActivityTest.open("SEAL0003", "3");
        seal.findViewById(R.id.next).performClick();
        AbnormalDetailsActivity report = follow(seal, AbnormalDetailsActivity.class);
        ((CheckBox) report.findViewById(R.id.checkbox1)).setChecked(true);
        // Submitting with a cause but no photos only shows image1empty, and the product stays in
        // generate_state "2".
        report.findViewById(R.id.btn).performClick();
        assertEquals(text(R.string.image1empty), ShadowToast.getTextOfLatestToast());
        assertEquals("2", call("app_product_detail", "&batch_number=B20261102&product_number=P003").getString("generate_state"));

        report.findViewById(R.id.err_seal_photo1).performClick();
        takePhoto(report);
        // The upload runs in an AsyncTask, so the test waits until the storage path is filled.
        waitFor(() -> !AppTestBase.<String>field(report, "storage_path1").isEmpty());
        report.findViewById(R.id.err_seal_photo2).performClick();
        takePhoto(report);
        waitFor(() -> !AppTestBase.<String>field(report, "storage_path2").isEmpty());
        ((CheckBox) report.findViewById(R.id.checkbox4)).setChecked(true);
        ((EditText) report.findViewById(R.id.othererr)).setText("封条破损");
        // Box 1 plus the other text should later appear joined by "，" as the abnormal cause.
        report.findViewById(R.id.btn).performClick();
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        JSONObject product = call("app_product_detail", "&batch_number=B20261102&product_number=P003");
        // After the report the product is in state "5" and holds the coordinate and address
        // supplied through the shadowed location.
        assertEquals("5", product.getString("generate_state"));
        assertEquals("120.15,30.28", product.getString("err_address_coordinate"));
        DetailsActivity details = DetailsAndSetTest.details("B20261102", "P003");
        assertEquals(View.VISIBLE, details.findViewById(R.id.line4).getVisibility());
        assertEquals("产品损坏，封条破损", DetailsAndSetTest.shown(details.getWindow().getDecorView(), R.id.abnormal_cause));
        assertEquals("浙江省杭州市西湖区", DetailsAndSetTest.shown(details.getWindow().getDecorView(), R.id.escalation_address));
    }

    @Test
    public void passwordChangeLetsTheNewPasswordInAndTheOldOneNot() {
        login("admin", "123456");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.updatepwd).performClick();
        UpdatePWDActivity change = follow(set, UpdatePWDActivity.class);
        // The two entries differ only in their last character, so the first click must stop at
        // notmatch.
        change.newpassword.setText("a+b/c=1");
        change.againpassword.setText("a+b/c=2");
        change.btn.performClick();
        assertEquals(text(R.string.notmatch), ShadowToast.getTextOfLatestToast());

        change.againpassword.setText("a+b/c=1");
        change.btn.performClick();
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // Once the change goes through, login works with the new password and returns null for the
        // old one.
        assertEquals(MainActivity.class.getName(), login("admin", "a+b/c=1").getComponent().getClassName());
        assertNull(login("admin", "123456"));
    }

    @Test
    public void mapMarksEachCoordinateOfTheRecord() {
        login("admin", "123456");
        Intent intent = new Intent(app(), MapActivity.class).putExtra("batch_number", "B20261102").putExtra("product_number", "P004");
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).create();
        MapActivity map = controller.get();
        map.map.setUseDataConnection(false);   // tiles stay on the machine: no lookup of the tile server
        controller.start().resume().visible();
        // P004 has seal and unseal coordinates but no error coordinate, so exactly two markers
        // appear, in the order addMarker was called.
        waitFor(() -> map.map.getOverlays().size() == 2);
        Marker upper = (Marker) map.map.getOverlays().get(0);
        Marker off = (Marker) map.map.getOverlays().get(1);
        assertEquals(30.28, upper.getPosition().getLatitude(), 1e-9);
        assertEquals(121.50, off.getPosition().getLongitude(), 1e-9);
        // The center comes from the first marker (latitude 30.28); the looser tolerance allows for
        // map projection rounding.
        assertEquals(30.28, map.map.getMapCenter().getLatitude(), 1e-3);
    }
}
