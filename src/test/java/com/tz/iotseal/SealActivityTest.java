/*
 * Robolectric tests drive SealActivity through sealing, unsealing, querying and the refusal paths,
 * then read the stored product back through call() to check what was saved. Most tests go through
 * open(), which logs in, starts the activity with a code and a state extra, feeds it a GPS fix and
 * waits until a product is shown or another screen has been started. The Geocoder shadow makes
 * every reverse lookup return one fixed address. submitWithPhotos clicks each photo view, takes a
 * photo for it and submits, then expects a return to MainActivity.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/**
 * Listing the shadow here applies it to every test in this class, so no test reaches a real
 * geocoder.
 */
@Config(shadows = SealActivityTest.AddressShadow.class)
public class SealActivityTest extends AppTestBase {

    /** The geocoder's answer for the location fix. */
    @Implements(Geocoder.class)
    public static class AddressShadow {
        /**
         * The arguments are ignored, so any coordinates give the same one-element list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // The tests compare this exact string with both the shown address and the stored
            // upper_seal_address.
            address.setAddressLine(0, "浙江省杭州市西湖区");
            return List.of(address);
        }
    }

    /** Opens SealActivity as MainActivity does after a read, and gives it a location fix. */
    static SealActivity open(String code, String state) {
        login("admin", "123456");
        Intent intent = new Intent(app(), SealActivity.class).putExtra("code", code).putExtra("state", state);
        // setup() runs create, start and resume, so the activity has asked for location updates
        // before the fix below is simulated.
        SealActivity seal = Robolectric.buildActivity(SealActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // With latitude 30.28 and longitude 120.15 the sealing test expects the coordinate
        // "120.15,30.28", longitude first.
        fix.setLatitude(30.28);
        fix.setLongitude(120.15);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        // Either condition ends the wait: a known code fills R.id.sn, while an unknown code starts
        // MainActivity without filling it.
        waitFor(() -> !shown(seal, R.id.sn).isEmpty() || shadowOf(seal).peekNextStartedActivity() != null);
        return seal;
    }

    /**
     * The cast fails if the view with this id is not a TextView.
     */
    static String shown(SealActivity seal, int id) {
        return ((TextView) seal.findViewById(id)).getText().toString();
    }

    /**
     * path1 and path2 name activity fields read through field(); waiting until each is non-empty
     * keeps the second photo from being taken before the first one has been stored.
     */
    private void submitWithPhotos(SealActivity seal, int photo1, int photo2, String path1, String path2) throws Exception {
        seal.findViewById(photo1).performClick();
        takePhoto(seal);
        waitFor(() -> !this.<String>field(seal, path1).isEmpty());
        seal.findViewById(photo2).performClick();
        takePhoto(seal);
        waitFor(() -> !this.<String>field(seal, path2).isEmpty());
        seal.findViewById(R.id.btn).performClick();
        waitFor(() -> shadowOf(seal).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the started intent, unlike the peek used while waiting.
        assertEquals(MainActivity.class.getName(), shadowOf(seal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sealingTakesTwoPhotosAndACarrier() throws Exception {
        // The product starts at generate_state "1"; sealing it with state "0" moves it to "2".
        SealActivity seal = open("SEAL0001", "0");
        assertEquals("B20261101", shown(seal, R.id.productionid));
        assertEquals(text(R.string.productcode), shown(seal, R.id.query_method));
        assertEquals("浙江省杭州市西湖区", shown(seal, R.id.query_address));
        seal.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, seal.findViewById(R.id.two).getVisibility());
        assertEquals(View.GONE, seal.findViewById(R.id.one).getVisibility());

        // Submitting before any photo only shows the image1empty toast, and the unchanged
        // generate_state "1" shows nothing was saved.
        seal.findViewById(R.id.btn).performClick();
        assertEquals(text(R.string.image1empty), ShadowToast.getTextOfLatestToast());
        assertEquals("1", call("app_product_detail", "&batch_number=B20261101&product_number=P001").getString("generate_state"));

        ((TextView) seal.findViewById(R.id.transportation_information)).setText("JD-3003");
        submitWithPhotos(seal, R.id.on_seal_photo, R.id.on_seal_photo1, "storage_path1", "storage_path2");
        JSONObject product = call("app_product_detail", "&batch_number=B20261101&product_number=P001");
        assertEquals("2", product.getString("generate_state"));
        assertEquals("JD-3003", product.getString("transport_carrier"));
        assertEquals("120.15,30.28", product.getString("upper_seal_address_coordinate"));
        assertEquals("浙江省杭州市西湖区", product.getString("upper_seal_address"));
        assertTrue(product.getString("upper_seal_pic_b").contains("/files/upload/"));
    }

    @Test
    public void unsealingKeepsTheCarrierAndTakesTwoPhotos() throws Exception {
        // In unsealing, the product's existing carrier is shown but cannot be focused, and it
        // stays the stored carrier while generate_state goes to "4".
        SealActivity seal = open("SEAL0003", "1");
        TextView carrier = seal.findViewById(R.id.transportation_information);
        assertEquals("SF-1001", carrier.getText().toString());
        assertFalse(carrier.isFocusable());
        assertEquals(View.VISIBLE, seal.findViewById(R.id.cflin).getVisibility());
        seal.findViewById(R.id.next).performClick();
        submitWithPhotos(seal, R.id.off_seal_photo, R.id.off_seal_photo1, "storage_path3", "storage_path4");
        JSONObject product = call("app_product_detail", "&batch_number=B20261102&product_number=P003");
        assertEquals("4", product.getString("generate_state"));
        assertEquals("SF-1001", product.getString("transport_carrier"));
        assertEquals("张三", product.getString("off_seal_user_name"));
    }

    @Test
    public void unsealingAnUnsealedProductIsRefused() {
        // The same product that the sealing test starts from has generate_state "1", so asking to
        // unseal it is refused and both buttons are hidden.
        SealActivity seal = open("SEAL0001", "1");
        assertEquals(text(R.string.productnotsealed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, seal.findViewById(R.id.btn).getVisibility());
        assertEquals(View.GONE, seal.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void queryShowsTheProductByItsSecurityCodeWithoutNext() {
        // With state "2" a security code resolves to product P003, the method shows securitycode
        // and next is hidden.
        SealActivity seal = open("FW0003", "2");
        assertEquals("P003", shown(seal, R.id.sn));
        assertEquals(text(R.string.securitycode), shown(seal, R.id.query_method));
        assertEquals("3", shown(seal, R.id.number));
        assertEquals(View.INVISIBLE, seal.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void unknownCodeShowsNoProductAndReturnsToMain() {
        SealActivity seal = open("NOPE", "2");
        assertEquals(text(R.string.no_product), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(seal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextAndSubmitWaitForTheDetailAndClosingStopsTheLocationUpdates() {
        // No fix is simulated here, so the detail never loads and neither next nor btn leaves step
        // one.
        login("admin", "123456");
        Intent intent = new Intent(app(), SealActivity.class).putExtra("code", "SEAL0001").putExtra("state", "0");
        ActivityController<SealActivity> controller = Robolectric.buildActivity(SealActivity.class, intent).setup();
        SealActivity seal = controller.get();
        seal.findViewById(R.id.next).performClick();
        seal.findViewById(R.id.btn).performClick();
        assertEquals(View.VISIBLE, seal.findViewById(R.id.one).getVisibility());

        LocationManager locations = app().getSystemService(LocationManager.class);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Driving the lifecycle to destroy must leave no location listener registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
