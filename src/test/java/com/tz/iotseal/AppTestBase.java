/*
 * Gives every Robolectric test its own HTTP backend and helpers to drive the app. Before each test
 * a Python process serving stubs/data.json starts on a free port. Its first output line is the
 * base URL, which goes into HttpUtil.url so app requests go to it. After the test that process and
 * any fixed-reply server are stopped. Subclasses sign in through login, wait on asynchronous
 * replies with waitFor, read private state through field and answer camera intents with takePhoto.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.tz.iotseal.http.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server of stubs/ for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Python server process; each startServer(String) call replaces it, and stopServer
     * destroys it.
     */
    private Process server;
    /**
     * In-process server created by answerAllWith; stays null unless a test calls it.
     */
    private HttpServer fixed;
    /**
     * Base URL printed by the Python server; call keeps using it even after answerAllWith
     * redirects the app elsewhere.
     */
    protected String base;

    @Before
    public void startServer() throws Exception {
        startServer("stubs/data.json");
        // FileProvider keeps each authority's roots across tests, but each test has its own files dir
        ((java.util.Map<?, ?>) field(null, androidx.core.content.FileProvider.class, "sCache")).clear();
        // Grants camera, fine location and NFC to the application, so the app's permission checks
        // pass.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NFC);
    }

    protected void startServer(String data) throws Exception {
        // A previous process is destroyed first, so a test can restart with another data file and
        // only one server runs.
        if (server != null) {
            server.destroy();
        }
        // Port 0 asks for a free port, and readLine below blocks until the script prints its base
        // URL as the first stdout line.
        server = new ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--data", data).start();
        base = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        HttpUtil.url = base;
    }

    /** Points the app at a server that gives every request this one reply. */
    protected void answerAllWith(String reply) throws Exception {
        // Binds a free loopback port; the Python process keeps running, but the app stops talking
        // to it once HttpUtil.url is replaced.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count, so replies with
            // non-ASCII text are framed correctly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        // The "/" context matches every path, so whatever function name the app appends after
        // "/_seal/" reaches the same handler.
        HttpUtil.url = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/_seal/";
    }

    @After
    public void stopServer() {
        // A test may call this itself to make the server unreachable; the @After call then runs it
        // a second time.
        server.destroy();
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    protected static String text(int resId) {
        return app().getString(resId);
    }

    /** Runs the main looper until the condition holds; OkHttp answers on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds. The condition is checked after each idle and before the
        // timeout test, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Network callbacks post their UI work to the main looper, so it is drained before
            // every check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in through LoginActivity as a user does and returns the screen it starts, or null. */
    protected static Intent login(String name, String password) {
        // setup runs create, start and resume, so the views exist before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.username.setText(name);
        login.password.setText(password);
        login.login.performClick();
        // Either outcome ends the wait: a started activity means success, and the fail toast means
        // rejection.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || org.robolectric.shadows.ShadowToast.showedToast(text(R.string.fail)));
        // getNextStartedActivity consumes the intent, so callers get it once; it is null when only
        // the toast appeared.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Asks the server directly for a function's body, with the token the app keeps. */
    protected JSONObject call(String function, String params) throws Exception {
        // params is appended right after the token, so it must begin with "&" or be empty. The
        // token is the one the app stored at login.
        URL url = new URL(base + function + "?token=" + util.getValue(prefs(), "token") + params);
        String reply = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply's body field holds JSON encoded as a string, so it is parsed twice.
        return new JSONObject(new JSONObject(reply).getString("body"));
    }

    /** Answers the camera intent the activity started: writes a photo to its output and returns OK. */
    protected static void takePhoto(Activity activity) throws Exception {
        // The activity must have used startActivityForResult. The next line drains the same intent
        // from the plain started list, so later checks see only newer starts.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The JPEG is written to the path held in the activity's currentPhotoPath field before the
        // result is delivered.
        try (OutputStream stream = new FileOutputStream(AppTestBase.<String>field(activity, "currentPhotoPath"))) {
            // A 64x48 bitmap compressed at quality 90 gives a small but valid image file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    protected static <T> T field(Object object, String name) {
        // The lookup starts at the object's runtime class.
        return field(object, object.getClass(), name);
    }

    /** A field's value, declared on type or one of its superclasses. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, Class<?> type, String name) {
        try {
            // getDeclaredField sees only this class's own fields, so a miss recurses upward. If no
            // class declares the name, type becomes null and the next call fails with a
            // NullPointerException.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // object may be null for a static field, as with FileProvider's sCache.
            return (T) field.get(object);
        } catch (NoSuchFieldException e) {
            return field(object, type.getSuperclass(), name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
