/*
 * Offers two ways to start an abnormal report: a product code lookup and a transport information
 * search. The product button reads the "mode" preference. "1" opens the NFC reader screen; any
 * other value scans a code with the camera, asking for camera permission first when it is missing.
 * A scanned code goes to SealActivity, and both the NFC screen and SealActivity receive state "3".
 * The search opens ListActivity with state "1". The camera path runs onClick, then
 * onRequestPermissionsResult if permission had to be requested, then startScan, and ends in
 * onActivityResult, which forwards the code.
 */
package com.tz.iotseal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.CaptureActivity;

// 异常上报入口：产品码查询（state 3）和运输信息查询（ListActivity state 1）
public class AbnormalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_SCAN = 2;
    /**
     * Sent as "state" to both destinations of the product code button, the NFC screen and
     * SealActivity, so both routes carry the same value.
     */
    private final String state = "3";
    public SharedPreferences preferences;
    public ImageView back;
    public Button cpxlhcx, yzxicx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        back = findViewById(R.id.back);
        cpxlhcx = findViewById(R.id.cpxlhcx);
        yzxicx = findViewById(R.id.yzxicx);
        back.setOnClickListener(this);
        cpxlhcx.setOnClickListener(this);
        yzxicx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cpxlhcx:
                // getValue returns "" for a missing key, so an unset mode never equals "1" and
                // falls through to the camera route.
                if (util.getValue(preferences, "mode").equals("1")) {// NFC
                    Intent intent = new Intent(AbnormalActivity.this, com.tz.iotseal.nfc.MainActivity.class);
                    intent.putExtra("state", state);
                    startActivity(intent);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
                } else {// 扫码
                    startScan();
                }
                break;
            case R.id.yzxicx:
                Intent intent = new Intent(AbnormalActivity.this, ListActivity.class);
                // The search always passes the literal "1", not the state field used by the
                // product lookup.
                intent.putExtra("state", "1");
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void startScan() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.empty, R.anim.empty);// 无动画效果
        ActivityCompat.startActivityForResult(this, new Intent(AbnormalActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN, options.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is treated as a finished scan, and its "result scan"
        // extra becomes the code. A cancelled scan or one without data shows errdesc2 instead.
        if (resultCode == Activity.RESULT_OK && null != data) {
            Intent intent = new Intent(AbnormalActivity.this, SealActivity.class);
            intent.putExtra("code", data.getStringExtra("result scan"));
            intent.putExtra("state", state);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.errdesc2, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as a denial and shows errdesc3.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                Toast.makeText(this, R.string.errdesc3, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
