/*
 * Lets the logged-in user set a new password by typing it twice. The button requires both fields
 * to be filled and equal, Base64-encodes the password and sends it to app_user_update_password. On
 * errcode "0000" it clears the saved "password" preference, shows success and opens LoginActivity.
 * Any other code shows fail and keeps the screen open.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 修改密码：成功后清除记住的密码，回到登录页用新密码登录
public class UpdatePWDActivity extends AppCompatActivity implements View.OnClickListener {
    public SharedPreferences preferences;
    public EditText newpassword, againpassword;
    public Button btn;
    public ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        newpassword = findViewById(R.id.newpassword);
        againpassword = findViewById(R.id.againpassword);
        btn = findViewById(R.id.btn);
        back = findViewById(R.id.back);
        btn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // Text is taken raw, without trim, so spaces count. "a+b/c=1" against "a+b/c=2"
                // gives notmatch.
                String pwd = newpassword.getText().toString();
                String pwd1 = againpassword.getText().toString();
                // The empty check comes first, so one blank field shows input_error rather than
                // notmatch.
                if (pwd.isEmpty() || pwd1.isEmpty()) {
                    Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(pwd1)) {
                    Toast.makeText(this, R.string.notmatch, Toast.LENGTH_SHORT).show();
                    return;
                }
                // DEFAULT flags wrap lines and end with a newline. For example, "abc" encodes to
                // "YWJj" followed by a line break.
                pwd = Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT);
                try {
                    HttpUtil.gethttp(preferences, "app_user_update_password", "&app_password=" + pwd, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                        @Override
                        public void onGetSuccess(String data) {
                            try {
                                JSONObject result = new JSONObject(data);
                                if (new JSONObject(result.getString("head")).getString("errcode").equals("0000")) {
                                    // setValue takes the value before the key, so this stores ""
                                    // under "password", which getValue reads the same as a value
                                    // never saved.
                                    util.setValue(preferences, "", "password");
                                    util.toast(R.string.success, UpdatePWDActivity.this);
                                    startActivity(new Intent(UpdatePWDActivity.this, LoginActivity.class));
                                } else {
                                    util.toast(R.string.fail, UpdatePWDActivity.this);
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onGetFail(Exception e) {
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
