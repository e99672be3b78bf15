/*
 * Reads an NFC tag while this screen is in front and opens the seal screen with what was read.
 * onCreate checks the NFC permission before initNfc builds the pending intent, filters and tech
 * lists. onResume and onPause switch foreground dispatch on and off, so tags reach onNewIntent
 * only while the screen is visible. Each tag is read through NfcA with one fixed command, and the
 * reply is passed on as hex together with the incoming state.
 */
package com.tz.iotseal.nfc;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tz.iotseal.R;
import com.tz.iotseal.SealActivity;
import com.tz.iotseal.nfc.mifare.MifareClassCard;
import com.tz.iotseal.nfc.utils.Converter;
import com.tz.iotseal.util;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvTech;
    private TextView tvId;
    private ImageView img;
    /**
     * These static fields are shared by every instance of the activity and are set only by
     * initNfc.
     */
    private static NfcAdapter mAdapter;
    private static IntentFilter[] mFilters;
    private static String[][] mTechLists;
    private static PendingIntent mPendingIntent;
    MifareClassic mfc;
    private boolean isNFC;
    private NfcV mNfcV;
    public ImageView back;
    /**
     * Taken from the launching intent and forwarded unchanged to SealActivity with every read.
     */
    public String state;
    ListView list=null;
    MifareClassCard mifareClassCard=null;
ArrayList <String> blockData;
    ListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_nfc);

        util.transparentNavBar(this.getWindow());
        util.transparentStatusBar(this.getWindow());

        Intent intent = this.getIntent();
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
         state = intent.getStringExtra("state");
        // Request code 1 must match the check in onRequestPermissionsResult, which calls initNfc
        // once the permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.NFC)
                != PackageManager.PERMISSION_GRANTED) {
            // 未给与权限，动态申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.NFC},
                    1);
        }else {
            initNfc();
        }

    }

    /**
     * Returns early when the device has no NFC or it is switched off, leaving mPendingIntent null
     * so that onResume retries later. The pending intent reopens this activity with SINGLE_TOP, so
     * a tag is delivered to onNewIntent of the running instance. The tech lists accept a tag that
     * offers NfcA or IsoDep.
     */
    private void initNfc() {
        // 1、获取NfcAdapter对象
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mAdapter == null) {
            // 或者你的手机不支持NFC功能
            Toast.makeText(this, this.getResources().getString(R.string.nfc_erro2), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mAdapter.isEnabled()) {
            // 没有使能NFC功能
            Toast.makeText(this,this.getResources().getString(R.string.nfc_erro), Toast.LENGTH_SHORT).show();
            return;
        }
        // 2、创建用来接受扫描到NFC的意图过滤器集合

        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        try {
            mFilters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 3、创建一个用于存放TAG中用于存放NFC卡的类别的意图过滤器集合
        mTechLists = new String[][]{{NfcA.class.getName()}, {IsoDep.class.getName()}};
    }
    @Override
    protected void onResume() {
        super.onResume();
        // If NFC is off, dispatch stays disabled until a later resume finds it on.
        if (mAdapter != null) {
            if (!mAdapter.isEnabled()) {

            } else {
                if (mPendingIntent == null) {// 打开页面时NFC未开启，开启后回到页面时补建
                    initNfc();
                }
                mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            if (!mAdapter.isEnabled()) {

            } else {
                // Foreground dispatch may only stay active while the activity is resumed, so it is
                // released here.
                mAdapter.disableForegroundDispatch(this);
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("*******************", "**************" + 1);
        Tag tagFromIntent;
        String action = intent.getAction();
        if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) ||
                action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) ||
                action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Log.e("*******************", tagFromIntent.getTechList()[0]);
            NfcA nfcA= NfcA.get(tagFromIntent);
            try {
                nfcA.connect();
                // The two-byte command is sent unchanged, and Converter turns the raw reply into
                // the hex text passed on as "code".
                byte[] cmd = new byte[]{0x30, 0x20};
                byte[] cmdData = nfcA.transceive(cmd);
                String readData = Converter.getHexString(cmdData,8);
                Log.e("NFC", "读取到的数据: " + readData);
                Intent intent2=new Intent(MainActivity.this,SealActivity.class);
                intent2.putExtra("code",readData);
                intent2.putExtra("state",state);
                startActivity(intent2);
            } catch (Exception e) {
                // A failure in connect, transceive or conversion is only logged; no screen opens
                // and the user gets no message.
                Log.e("NFC", "读取到的数据失败");
            } finally {
                try {
                    // Runs whether or not the read succeeded, releasing the tag connection; errors
                    // from close are ignored.
                    nfcA.close();
                } catch (Exception e) {
                    // 忽略关闭失败
                }
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initNfc();
            } else {
                Toast.makeText(this, "NFC Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back image is the only view wired to this listener, and it closes the screen.
        if(view.getId()==R.id.back){
            finish();
        }

    }
}
