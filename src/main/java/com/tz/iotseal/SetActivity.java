/*
 * Settings screen that shows the stored business and user names, compares the installed version
 * with a target version, and lets the user pick a mode, change the password, log out or install an
 * update. onCreate reads SharedPreferences, fixes the target version and download address, and
 * then calls updateAPK, whose isupdate flag decides whether tapping the update row does anything.
 * Mode buttons write "mode" as "1" or "2" and open MainActivity. The logout dialog is built once
 * in onCreate and shown on demand. downapk copies the download into app.apk on a background
 * thread, and onPostExecute hands that file to the package installer.
 */
package com.tz.iotseal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class SetActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * date and view1 form the mode picker and its overlay; both are shown by the setmode row and
     * hidden again when a mode is chosen.
     */
    public LinearLayout date, setmode;
    public Button outlogin,nfc,scan;
    public ImageView back;
    public TextView name,update,name1;
    public View  view1;
    public LinearLayout updatebtn;
    public Button reddot;
    public File apkFile;
    /**
     * Both versions stay at 1.0 only until onCreate sets them; updateAPK compares them
     * numerically.
     */
    public Double app_version = 1.0;
    public Double num = 1.0;
    public AlertDialog dialog;
    public String app_download_url="";
    /**
     * Set by updateAPK; onClick checks it before starting a download.
     */
    public Boolean isupdate=false;
    private LinearLayout updatepwd;
    public SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = super.getResources();
        // Applying a default Configuration before setContentView makes the layout inflate with
        // default resource settings, such as a font scale of 1, rather than the device's own.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        setContentView(R.layout.set);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        updatepwd=findViewById(R.id.updatepwd);
        updatepwd.setOnClickListener(this);
        back=findViewById(R.id.back);
        back.setOnClickListener(this);
        outlogin=findViewById(R.id.outlogin);
        outlogin.setOnClickListener(this);
        name=findViewById(R.id.name);
        name1=findViewById(R.id.name1);
        reddot=findViewById(R.id.reddot);
        update=findViewById(R.id.update);
        view1=findViewById(R.id.view1);
        nfc=findViewById(R.id.nfc);
        scan=findViewById(R.id.scan);
        date=findViewById(R.id.date);
        setmode=findViewById(R.id.setmode);
        updatebtn=findViewById(R.id.updatebtn);
        updatebtn.setOnClickListener(this);
        name.setText( util.getValue(preferences,"businessname"));
        name1.setText(util.getValue(preferences,"username1"));
        // When "isnfc" is "1", the target version is fixed at 3.0 and the mode picker row is
        // shown; otherwise both the version and the download address come from preferences.
        if (util.getValue(preferences,"isnfc").equals("1")){
            setmode.setVisibility(View.VISIBLE);
            app_version= Double.valueOf("3.0");
            app_download_url="3.0";
        }else  {
            // Double.valueOf throws NumberFormatException on non-numeric text, so "app_version"
            // must be stored as a decimal string.
            app_version= Double.valueOf(util.getValue(preferences,"app_version"));
            app_download_url=util.getValue(preferences,"app_download_url");
            setmode.setVisibility(View.GONE);
        }
        num=util.getAppVersion(this);
        nfc.setOnClickListener(this);
        scan.setOnClickListener(this);
        setmode.setOnClickListener(this);
        // Must follow the assignments to app_version and num, because updateAPK reads both.
        updateAPK();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.loggingout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clears "isnfc" to an empty string before opening the login screen.
                util.setValue(preferences,"","isnfc");
                Intent intent=new Intent(SetActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog= builder.create();
    }
    /**
     * Sets the label, the red dot and isupdate from one comparison. Example: num 1.0 and
     * app_version 1.2 give the update text with "(1.2)", isupdate true and a visible dot; equal
     * versions show the current-version text and hide the dot.
     */
    public void updateAPK(){

        if (num < app_version) {
            update.setText(getString(R.string.updateapk)+"("+app_version+")");
            isupdate=true;
            reddot.setVisibility(View.VISIBLE);
        } else  {
            update.setText(getString(R.string.currentversion)+"("+app_version+")");
            isupdate=false;
            reddot.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nfc:
                // Hides the picker and overlay before storing the chosen mode, so they are closed
                // when the user returns here.
                view1.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                util.setValue(preferences,"1","mode");
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.outlogin:
                dialog.show();
                break;
            case R.id.scan:
                view1.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                util.setValue(preferences,"2","mode");
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.setmode:
                view1.setVisibility(View.VISIBLE);
                date.setVisibility(View.VISIBLE);
                // The overlay consumes all touches while the mode picker is shown
                view1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            case R.id.updatebtn:
                // Without a newer version the tap is ignored and nothing is downloaded.
                if (!isupdate) {
                    break;
                }
                try {
                    downapk();
                } catch (IOException e) {
                    // downapk handles its I/O errors inside the task, so this wrap only matters if
                    // it throws while starting.
                    throw new RuntimeException(e);
                }
                break;
            case R.id.updatepwd:
                startActivity(new Intent(this, UpdatePWDActivity.class));
                break;
        }
    }
    public void downapk() throws IOException {
        // The dialog cannot be cancelled, which keeps the user on this screen until onPostExecute
        // dismisses it on either outcome.
        ProgressDialog   progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Loading......");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // A null result reports failure to onPostExecute; a bad address, a failed connect,
                // a failed response or a failed read all take that route, while other I/O errors
                // throw instead.
                URL url = null;
                try {
                    url = new URL(app_download_url);
                } catch (MalformedURLException e) {
                    return null;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    return null;
                }
                try {
                    conn.setRequestMethod("GET");
                } catch (ProtocolException e) {
                    throw new RuntimeException(e);
                }

                // The file name is fixed, so each download overwrites the previous app.apk in the
                // app's external files directory.
                apkFile = new File(getExternalFilesDir(null), "app.apk");
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(apkFile);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }

                InputStream inputStream = null;
                try {
                    inputStream = conn.getInputStream();
                } catch (IOException e) {// 网络断开或服务器出错：下载失败
                    return null;
                }
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies up to 4096 bytes per pass until read returns -1 at end of stream; only
                // bytesRead bytes are written, because the last chunk is usually shorter than the
                // buffer.
                while (true) {
                    try {
                        if (!((bytesRead = inputStream.read(buffer)) != -1)) break;
                    } catch (IOException e) {
                        return null;
                    }
                    try {
                        outputStream.write(buffer, 0, bytesRead);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The dialog belongs to the main thread, so its message is changed through
                // runOnUiThread.
                runOnUiThread(() -> progressDialog.setMessage("Loading......."));
                // An empty string marks success; only null is treated as failure.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {// 下载失败：关闭进度框并提示
                    progressDialog.dismiss();
                    util.toast(R.string.fail, SetActivity.this);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileProvider builds a content URI the installer can read; the authority string
                // must match the provider's declared authority, or getUriForFile throws
                // IllegalArgumentException.
                intent.setDataAndType(FileProvider.getUriForFile(SetActivity.this, "com.tz.iotseal", apkFile), "application/vnd.android.package-archive");
                // The installer is launched in its own task through this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                progressDialog.dismiss();
            }
        }.execute();
    }
}
