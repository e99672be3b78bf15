/*
 * Login screen that restores remembered credentials from the "MyPreferences" file, lets the user
 * show or hide the password and choose whether to remember it, and on submit sends the name and a
 * Base64 password to the "app_user_login" action through HttpUtil. A reply whose head errcode is
 * "0000" stores the token, user and agent names in the same preferences and opens MainActivity.
 * onCreate also starts query_version, whose reply goes to updateAPK, which offers a download
 * dialog when the server version is above the installed one. The preferences field must be set
 * before either request, since both hand it to HttpUtil.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    public Button login;
    public EditText username;
    public EditText password;
    public String name;
    public String pwd;

    public CheckBox checkBox;
    public SharedPreferences preferences;
    /**
     * Mirrors the remember checkbox; onClick reads it to decide whether the typed credentials are
     * saved or cleared on each login.
     */
    public Boolean ischeck = false;
    public ImageView eye;
    /**
     * Server-reported version, replaced by query_version and compared in updateAPK; it stays 1.0
     * when the reply carries a non-success errcode.
     */
    public Double app_version = 1.0;
    public UpdateManager manager;
    public AlertDialog.Builder builder;
    public AlertDialog dialog;
    /**
     * Installed version, read again on every updateAPK call.
     */
    public Double num = 1.0;
    public File apkFile;
    /**
     * Filled by query_version and opened by the update dialog's OK button.
     */
    public String app_download_url = "";
    /**
     * False while the password is masked; each eye tap flips it after switching the input type.
     */
    public Boolean eyebtn = false;
    public String MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = "";
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Resources resources = super.getResources();
        // Applies a default Configuration to the resources before the layout is inflated, so the
        // screen is built with default values such as a font scale of 1.
        Configuration config = new Configuration();    //新建一个
        config.setToDefaults();    //设置默认
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        setContentView(R.layout.login);

        //控件填充
        login = findViewById(R.id.login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        checkBox = findViewById(R.id.checkbox);
        eye = findViewById(R.id.eye);
        // Created here because query_version hands it the download URL and the permission callback
        // runs its update check.
        manager = new UpdateManager( LoginActivity.this);
        eye.setOnClickListener(this);


        //初始化sharedpreferences
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        //添加点击事件
        login.setOnClickListener(this);

        //设置手机导航和状态栏 透明颜色
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());


        //记录上次登陆的账号密码
        if (!util.getValue(preferences, "username").isEmpty() &&
                !util.getValue(preferences, "password").isEmpty())
        {
            username.setText(util.getValue(preferences, "username"));
            password.setText(util.getValue(preferences, "password"));
            checkBox.setChecked(true);
            ischeck = true;
        }


        //记住密码开关控制
        CompoundButton.OnCheckedChangeListener listener = (compoundButton, b) -> {
            ischeck = b;
            if (ischeck) {
                util.setValue(preferences, username.getText().toString(), "username");
                util.setValue(preferences, password.getText().toString(), "password");
            }else {
                util.setValue(preferences, "", "username");
                util.setValue(preferences, "", "password");
            }
        };
        checkBox.setOnCheckedChangeListener(listener);

        // 构建AlertDialog对象
        builder = new AlertDialog.Builder(this);

        // Runs last so that builder already exists when the reply reaches updateAPK.
        query_version();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                name = username.getText().toString();
                pwd = password.getText().toString();
                Log.e("device****", String.valueOf(UUID.randomUUID()));
                // The name is checked before the password; each failure shows its own toast and
                // returns without sending a request.
                if (name.isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.accountwarn, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd.isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.passwordwarn, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saves the password as typed, before pwd is replaced by its encoded form on the
                // next step.
                if (ischeck){
                    util.setValue(preferences, username.getText().toString(), "username");
                    util.setValue(preferences, password.getText().toString(), "password");
                }else {
                    util.setValue(preferences, "", "username");
                    util.setValue(preferences, "", "password");
                }
                // Encodes the default-charset bytes, so "abc" becomes "YWJj"; the DEFAULT flag
                // also adds a line break at the end.
                pwd = Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT);
                // Query fragment beginning with "&", in the same form as the parameters of the
                // version request.
                String parameter = "&app_login_name=" + name + "&app_password=" + pwd;
                try {
                    HttpUtil.gethttp(preferences, "app_user_login", parameter, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                        @Override
                        public void onGetSuccess(String data) {
                            try {
                                JSONObject result = new JSONObject(data);
                                // head and body arrive as JSON strings that are parsed again; only
                                // errcode "0000" counts as success, and any other code shows the
                                // fail toast and stays on this screen.
                                if (new JSONObject(result.getString("head")).getString("errcode").equals("0000")){
                                    String token = new JSONObject(result.getString("head")).getString("token");

                                    // MainActivity reads "isnfc" equal to "1" to decide whether to
                                    // offer the NFC or scan choice.
                                    util.setValue(preferences,"1", "isnfc");
                                    // An empty token leaves any previously stored token in place.
                                    if (!token.isEmpty()){
                                        util.setValue(preferences, token, "token");
                                    }
                                    // Stored under a separate key whatever the remember setting,
                                    // so it survives when "username" has been blanked.
                                    util.setValue(preferences,username.getText().toString(), "username1");
                                    util.setValue(preferences,new JSONObject(result.getString("body")).getString("agent_name"), "businessname");
                                    util.setValue(preferences,new JSONObject(result.getString("body")).getString("app_user_name"), "app_user_name");
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                }else{// 处理返回失败的情况
                                    util.toast(R.string.fail, LoginActivity.this);
                                }
                            } catch (JSONException e) {// 回复不完整：提示失败，停留在登录页
                                Log.e("b********", "失败咯222");
                                util.toast(R.string.fail, LoginActivity.this);
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                }
                            });
                        }
                        @Override
                        public void onGetFail(Exception e) {
                            // 显示错误消息
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.wifi_fail), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    // gethttp declares NameNotFoundException; it is rethrown unchecked rather than
                    // handled here.
                    throw new RuntimeException(e);
                }

                break;
            case R.id.eye:
                // When the password is visible, a tap masks it again and shows eye1; otherwise it
                // reveals the text and shows eye2.
                if (eyebtn){
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.eye1);
                    eye.setImageDrawable(drawable);
                }else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.eye2);
                    eye.setImageDrawable(drawable);
                }
                eyebtn = !eyebtn;
                break;
        }
    }

    /**
     * Requests "app_info_query" with fixed app_type and environment_type values, stores the
     * returned version and URL in preferences and in manager.apkUrl, then calls updateAPK on the
     * main thread.
     */
    public void query_version(){

        /*请求APP最新版本版本升级信息*/
        try {
            HttpUtil.gethttp(preferences, "app_info_query", "&app_type=1&environment_type=1", getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @Override
                public void onGetSuccess(String data) {
                    Log.e("**************", data);
                    try {
                        JSONObject result = new JSONObject(data);
                        if (new JSONObject(result.getString("head")).getString("errcode").equals("0000")){
                            // The body field must parse as a double, so "1.2" becomes 1.2; text
                            // that is not a number raises NumberFormatException and is caught
                            // below.
                            app_version = Double.parseDouble(new JSONObject(result.getString("body")).getString("app_version"));
                            app_download_url = new JSONObject(result.getString("body")).getString("app_download_url");

                            util.setValue(preferences, String.valueOf(app_version), "app_version");
                            util.setValue(preferences, String.valueOf(app_download_url), "app_download_url");

                            manager.apkUrl = app_download_url;
                        }else {// 处理返回失败的情况
                            util.toast(R.string.fail, LoginActivity.this);
                        }
                    } catch (JSONException | NumberFormatException e) {// 回复不完整或版本号不是数字：不提示升级
                        util.toast(R.string.fail, LoginActivity.this);
                        // Returning here skips updateAPK entirely, so a malformed reply never
                        // shows the dialog.
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateAPK(app_version);
                        }
                    });
                }
                @Override
                public void onGetFail(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the dialog only when the installed version is strictly lower; with 1.0 installed and
     * 1.2 from the server the message ends in "1.0-->1.2", while equal versions show nothing.
     */
    public void updateAPK( Double app_version){
        num = util.getAppVersion(LoginActivity.this);
        if( num < app_version){
            builder.setTitle(getString(R.string.warning));
            builder.setMessage(getString(R.string.updateapk) + num + "-->" +  app_version);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_VIEW passes the URL to whichever installed app handles it.
                    Uri issueUri = Uri.parse(app_download_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW ,  issueUri);
                    startActivity(intent);
                }
            });
            dialog =  builder.create();
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    manager.isNew = true;
                    manager.checkUpdateInfo();
                }
                break;
        }
    }
}
