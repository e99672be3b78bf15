/*
 * Home menu shown after login: queryMenu asks "app_query_role_power_list" for the user's permitted
 * entries and makes one tile visible for each recognised power_address. The three seal tiles set
 * state to "0", "1" or "2", then open the NFC activity or the QR CaptureActivity according to the
 * stored "isnfc" and "mode" values; while mode is unset they show an overlay whose nfc and scan
 * buttons store it. A camera permission reply comes back through onRequestPermissionsResult, which
 * launches the scanner, and the scan result returns through onActivityResult, which forwards the
 * code and the current state to SealActivity. state is the shared link between a tile tap and
 * these two later callbacks.
 */
package com.tz.iotseal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.CaptureActivity;
import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout cf;
    private LinearLayout list;
    private LinearLayout fw;
    private LinearLayout sf;
    private LinearLayout yc;
    private LinearLayout set;
    /**
     * "0", "1" or "2" for the sf, cf and fw tiles; set before any camera request so that
     * onActivityResult, which may run much later, knows which flow started the scan.
     */
    private String state = "";
    public SharedPreferences preferences;
    /**
     * Permission list from the server; it stays null until a reply with errcode "0000" arrives.
     */
    public JSONArray q;
    /**
     * Request code passed to CaptureActivity; onActivityResult acts on resultCode and state, not
     * on this value.
     */
    private static final int REQUEST_CODE_SCAN = 2;
    public LinearLayout date;
    public Button nfc;
    public Button scan;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;
    public View view1;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Resources resources = super.getResources();
        Configuration config = new Configuration();    //新建一个
        config.setToDefaults();    //设置默认
        // Applies a default Configuration to the resources before the layout is inflated, as
        // LoginActivity does.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        setContentView(R.layout.activity_main);

        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());

        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        /*请求菜单权限*/
        queryMenu();

        sf = findViewById(R.id.sf);
        cf = findViewById(R.id.cf);
        fw = findViewById(R.id.fw);
        list = findViewById(R.id.list);
        yc = findViewById(R.id.yc);
        set = findViewById(R.id.set);
        view1 = findViewById(R.id.view1);
        nfc = findViewById(R.id.nfc);
        scan = findViewById(R.id.scan);
        date = findViewById(R.id.date);

        sf.setOnClickListener(this);
        cf.setOnClickListener(this);
        fw.setOnClickListener(this);
        list.setOnClickListener(this);
        yc.setOnClickListener(this);
        set.setOnClickListener(this);
        nfc.setOnClickListener(this);
        scan.setOnClickListener(this);
    }

    public void queryMenu(){
        try {
            // An empty parameter string is sent; the server is expected to work out which user
            // from the state HttpUtil takes from preferences.
            HttpUtil.gethttp(preferences, "app_query_role_power_list", "", getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @Override
                public void onGetSuccess(String data) {

                    try {
                        JSONObject result = new JSONObject(data);
                        if (new JSONObject(result.getString("head")).getString("errcode").equals("0000")){
                            Log.e("权限来喽", result.toString());
                            // body is a JSON string parsed again, and its "q" array holds strings
                            // that are themselves JSON objects, each parsed inside the loop below.
                            JSONObject body = new JSONObject(result.getString("body"));
                            q = body.getJSONArray("q");
                        }else {// 处理返回失败的情况
                            util.toast(R.string.fail, MainActivity.this);
                        }
                    } catch (JSONException e) {
                        // A malformed success reply is rethrown unchecked rather than shown as a
                        // toast.
                        throw new RuntimeException(e);
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 未取得权限列表时不显示菜单
                            if (q == null) {
                                return;
                            }
                            for (int i=0;i<q.length();i++){
                                try {
                                    // Maps "101" to sf, "102" to cf, "103" to fw, "104" to list,
                                    // "105" to yc and "106" to set; unknown codes are skipped, and
                                    // this loop only ever shows tiles, never hides them.
                                    switch (new JSONObject(q.getString(i)).getString("power_address")){
                                        case "101":
                                            sf.setVisibility(View.VISIBLE);
                                            break;
                                        case "102":
                                            cf.setVisibility(View.VISIBLE);
                                            break;
                                        case "103":
                                            fw.setVisibility(View.VISIBLE);
                                            break;
                                        case "104":
                                            list.setVisibility(View.VISIBLE);
                                            break;
                                        case "105":
                                            yc.setVisibility(View.VISIBLE);
                                            break;
                                        case "106":
                                            set.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });
                }
                @Override
                public void onGetFail(Exception e) {
                    // 显示错误消息
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Network failure shows a fixed toast and leaves the menu as it is.
                            Toast.makeText(MainActivity.this, "失败咯", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cf:
                state = "1";

                // "isnfc" is written as "1" by a successful login; any other value skips the mode
                // choice and goes straight to the camera scan.
                if (util.getValue(preferences, "isnfc").equals("1"))
                {
                    // With no mode stored, the overlay and chooser appear; the touch listener
                    // returns true, which consumes touches on the overlay so the tiles beneath
                    // cannot be tapped until nfc or scan is chosen.
                    if (util.getValue(preferences, "mode").isEmpty()){
                        view1.setVisibility(View.VISIBLE);
                        date.setVisibility(View.VISIBLE);
                        view1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }else if (util.getValue(preferences, "mode").equals("1")) {// NFC
                        // The NFC screen gets the same state value, so it knows which of the three
                        // flows started it.
                        Intent intent = new Intent(MainActivity.this, com.tz.iotseal.nfc.MainActivity.class);
                        intent.putExtra("state", state);
                        startActivity(intent);
                    } else if (util.getValue(preferences, "mode").equals("2")) {// 扫码
                        // Without camera permission the prompt is shown and this tap ends; a grant
                        // later launches the scanner from onRequestPermissionsResult using the
                        // state set above.
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                        } else {
                            // The same empty animation is used for enter and exit, so the scanner
                            // opens without a transition.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);
                            ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
                        }
                    }
                }
                else // 扫码
                {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                    } else {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);
                        ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
                    }
                }
                break;
            // Opens the list with a fixed state of "0" and leaves the state field unchanged.
            case R.id.list: {
                Intent intent = new Intent(MainActivity.this, ListActivity.class);
                intent.putExtra("state", "0");
                startActivity(intent);
                break;
            }
            case R.id.fw:
                // Same flow as the cf tile, tagged "2".
                state = "2";
                if (util.getValue(preferences, "isnfc").equals("1"))
                {
                    if (util.getValue(preferences, "mode").isEmpty()){
                        view1.setVisibility(View.VISIBLE);
                        date.setVisibility(View.VISIBLE);
                        view1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }else if (util.getValue(preferences, "mode").equals("1")) {// NFC
                        Intent intent = new Intent(MainActivity.this, com.tz.iotseal.nfc.MainActivity.class);
                        intent.putExtra("state", state);
                        startActivity(intent);
                    } else if (util.getValue(preferences, "mode").equals("2")) {// 扫码
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                        } else {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);
                            ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
                        }
                    }
                }
                else // 扫码
                {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                    } else {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);
                        ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
                    }
                }
                break;
            case R.id.sf:
                // Same flow as the cf tile, tagged "0"; here the overlay's touch blocker is
                // installed before the chooser is shown, which makes no difference to the result.
                state = "0";
                if (util.getValue(preferences, "isnfc").equals("1"))
                {
                    if (util.getValue(preferences, "mode").isEmpty()){
                        view1.setVisibility(View.VISIBLE);
                        view1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        date.setVisibility(View.VISIBLE);
                    }else if (util.getValue(preferences, "mode").equals("1")) {// NFC
                        Intent intent = new Intent(MainActivity.this, com.tz.iotseal.nfc.MainActivity.class);
                        intent.putExtra("state", state);
                        startActivity(intent);
                    } else if (util.getValue(preferences, "mode").equals("2")) {// 扫码
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                        } else {
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);
                            ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
                        }
                    }
                }
                else // 扫码
                {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                    } else {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);
                        ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
                    }
                }
                break;
            // yc and set open their screens directly, without a mode check.
            case R.id.yc:
                Intent intent2 = new Intent(MainActivity.this, AbnormalActivity.class);
                startActivity(intent2);
                break;
            case R.id.set:
                Intent intent1 = new Intent(MainActivity.this, SetActivity.class);
                startActivity(intent1);
                break;
            case R.id.nfc:
                // Stores mode "1" and hides the overlay but does not continue the earlier tap, so
                // the user taps the tile again to start the NFC flow; later taps skip the chooser.
                view1.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                util.setValue(preferences, "1", "mode");
                break;
            case R.id.scan:
                // Stores mode "2" the same way; the next tile tap goes to the camera check.
                view1.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                util.setValue(preferences, "2", "mode");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing Intent shows errdesc2; on success the scanner's "result
        // scan" extra is forwarded.
        if (resultCode == Activity.RESULT_OK && null != data) {
            // All three branches build the same SealActivity intent and differ only in the state
            // they pass; any other state, such as "" when no seal tile was tapped, is ignored
            // without a toast.
            if(state.equals("0")){
                Intent intent1 = new Intent(MainActivity.this, SealActivity.class);
                intent1.putExtra("code", data.getStringExtra("result scan"));
                intent1.putExtra("state", state);
                startActivity(intent1);
            }else if(state.equals("1")){
                Intent intent1 = new Intent(MainActivity.this, SealActivity.class);
                intent1.putExtra("code", data.getStringExtra("result scan"));
                intent1.putExtra("state", state);
                startActivity(intent1);
            }else if(state.equals("2")){
                Intent intent1 = new Intent(MainActivity.this, SealActivity.class);
                intent1.putExtra("code", data.getStringExtra("result scan"));
                intent1.putExtra("state", state);
                startActivity(intent1);
            }
        }else {
            Toast.makeText(this, R.string.errdesc2, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; a grant launches the scanner at once, so the tile
        // tap that asked for permission carries on, and a denial shows errdesc3.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);// 无动画效果
                ActivityCompat.startActivityForResult(this, new Intent(MainActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
            } else {
                Toast.makeText(this, R.string.errdesc3, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
