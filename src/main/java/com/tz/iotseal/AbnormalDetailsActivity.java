/*
 * Collects an abnormal report for one product: its causes, two required site photos, and the
 * batch, product and location values passed in by the launching intent. Each photo button records
 * in num which slot it fills, then has the camera app write into a new temporary file, asking for
 * camera permission first if needed. When the picture comes back, a background task compresses and
 * uploads it. It stores the returned storage and access paths for that slot and shows the access
 * path in the slot's ImageView. Submit requires both storage paths and a non-empty cause text,
 * then sends everything to app_product_err and opens MainActivity on success.
 */
package com.tz.iotseal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 异常上报：原因、两张现场照片，提交后产品变为异常
public class AbnormalDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used both for the camera permission request and for the capture itself; the two are told
     * apart only by which callback receives it.
     */
    private static final int REQUEST_CODE = 1;
    public SharedPreferences preferences;
    private CheckBox checkbox1, checkbox2, checkbox3, checkbox4;
    private EditText othererr;
    private ImageView err_seal_photo1, err_seal_photo2, back;
    private Button btn;
    /**
     * Filled from the launching intent, each "" when absent. Only err_address is URL-encoded on
     * submit; the other three are appended as they are.
     */
    private String batch_number, product_number, err_address_coordinate, err_address;
    /**
     * Absolute path of the file handed to the camera. Each openCamera call overwrites it, which is
     * why the upload task copies it when it is created.
     */
    private String currentPhotoPath;
    /**
     * Slot, "1" or "2", that the next capture result belongs to; each photo button sets it just
     * before opening the camera.
     */
    private String num = "1";
    /**
     * Server-side paths returned by the upload. They stay empty until an upload for that slot
     * succeeds, and submit is refused while either is empty.
     */
    private String storage_path1 = "", storage_path2 = "";
    /**
     * URLs used only to display each uploaded photo in its ImageView.
     */
    private String access_path1 = "", access_path2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_abnormal);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        batch_number = extra(intent, "batch_number");
        product_number = extra(intent, "product_number");
        err_address_coordinate = extra(intent, "err_address_coordinate");
        err_address = extra(intent, "err_address");
        checkbox1 = findViewById(R.id.checkbox1);
        checkbox2 = findViewById(R.id.checkbox2);
        checkbox3 = findViewById(R.id.checkbox3);
        checkbox4 = findViewById(R.id.checkbox4);
        othererr = findViewById(R.id.othererr);
        err_seal_photo1 = findViewById(R.id.err_seal_photo1);
        err_seal_photo2 = findViewById(R.id.err_seal_photo2);
        btn = findViewById(R.id.btn);
        back = findViewById(R.id.back);
        err_seal_photo1.setOnClickListener(this);
        err_seal_photo2.setOnClickListener(this);
        btn.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    // 从列表进入时没有定位，缺少的值按空串发送
    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.err_seal_photo1:
                num = "1";
                dispatchTakePictureIntent();
                break;
            case R.id.err_seal_photo2:
                num = "2";
                dispatchTakePictureIntent();
                break;
            case R.id.btn:
                // The checks stop at the first missing item in the order photo 1, photo 2, causes.
                // With nothing filled in, only image1empty is shown.
                String describe = describe();
                if (storage_path1.isEmpty()) {
                    Toast.makeText(this, R.string.image1empty, Toast.LENGTH_LONG).show();
                } else if (storage_path2.isEmpty()) {
                    Toast.makeText(this, R.string.image2empty, Toast.LENGTH_LONG).show();
                } else if (describe.isEmpty()) {
                    Toast.makeText(this, R.string.input_error, Toast.LENGTH_LONG).show();
                } else {
                    report(describe);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    // 选中的原因，以“，”分隔；“其他”取输入的文字
    private String describe() {
        ArrayList<String> causes = new ArrayList<>();
        // Boxes 1 to 3 contribute their own label text, in box order.
        for (CheckBox checkBox : new CheckBox[]{checkbox1, checkbox2, checkbox3}) {
            if (checkBox.isChecked()) {
                causes.add(checkBox.getText().toString());
            }
        }
        // Box 4 counts only with non-blank text. If it is ticked with an empty field and nothing
        // else is ticked, describe returns "" and submit shows input_error.
        if (checkbox4.isChecked() && !othererr.getText().toString().trim().isEmpty()) {
            causes.add(othererr.getText().toString().trim());
        }
        // For example, box 1 plus other text "封条破损" gives "<box 1 label>，封条破损". No box gives "".
        return String.join("，", causes);
    }

    public void report(String describe) {
        // Address and description go through Uri.encode because they hold free text such as
        // Chinese characters and commas. The coordinate and storage paths are appended unchanged.
        String parameter = "&batch_number=" + batch_number + "&product_number=" + product_number
                + "&err_address_coordinate=" + err_address_coordinate + "&err_address=" + Uri.encode(err_address)
                + "&err_describe=" + Uri.encode(describe) + "&err_pic_a=" + storage_path1 + "&err_pic_b=" + storage_path2;
        try {
            HttpUtil.gethttp(preferences, "app_product_err", parameter, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @Override
                public void onGetSuccess(String data) {
                    try {
                        // "head" holds a JSON string rather than an object, so it is parsed a
                        // second time before errcode is read.
                        JSONObject head = new JSONObject(new JSONObject(data).getString("head"));
                        // Only "0000" counts as success and returns the user to MainActivity. Any
                        // other code just shows fail and leaves the form filled in.
                        if (head.getString("errcode").equals("0000")) {
                            startActivity(new Intent(AbnormalDetailsActivity.this, MainActivity.class));
                            util.toast(R.string.success, AbnormalDetailsActivity.this);
                        } else {
                            util.toast(R.string.fail, AbnormalDetailsActivity.this);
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
    }

    private void dispatchTakePictureIntent() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        try {
            // createTempFile adds its own unique part to this prefix, so two photos taken in the
            // same second still get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            currentPhotoPath = photoFile.getAbsolutePath();
            // The camera app writes through this content URI. getUriForFile throws if no
            // FileProvider with this authority covers the pictures directory.
            Uri photoURI = FileProvider.getUriForFile(this, "com.tz.iotseal", photoFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The result intent carries no image; onActivityResult reads the picture from the file
            // behind currentPhotoPath.
            startActivityForResult(takePictureIntent, REQUEST_CODE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera opens straight after the grant, with num still set by the button that
                // triggered the request.
                openCamera();
            } else {
                Toast.makeText(this, R.string.errdesc3, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 拍照完成：压缩后上传，照片框显示服务器上的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves both slots as they were.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        new AsyncTask<Void, Void, String>() {
            // 本张照片的位置和文件：上传期间再拍一张不影响本次上传
            private final String num = AbnormalDetailsActivity.this.num, currentPhotoPath = AbnormalDetailsActivity.this.currentPhotoPath;
            @Override
            protected String doInBackground(Void... voids) {
                // compress returns a downscaled copy, or the original path if decoding or writing
                // fails, so there is always a file to send.
                File imageFile = new File(util.compress(currentPhotoPath));
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("platform", "app")
                        .addFormDataPart("device", util.getDevice(preferences))
                        .addFormDataPart("token", util.getValue(preferences, "token"))
                        .addFormDataPart("file", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile))
                        .build();
                // execute blocks, which is allowed here because doInBackground runs off the main
                // thread. Try-with-resources closes the response.
                Request request = new Request.Builder().url(HttpUtil.url + "common_file_upload").post(multipartBody).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    JSONObject responseBody = new JSONObject(response.body().string());
                    // On a non-"0000" head or any exception the slot keeps its earlier paths, so a
                    // previous successful upload for that slot still counts.
                    if (new JSONObject(responseBody.getString("head")).getString("errcode").equals("0000")) {
                        JSONObject body = new JSONObject(responseBody.getString("body"));
                        if (num.equals("1")) {
                            storage_path1 = body.getString("storage_path");
                            access_path1 = body.getString("access_path");
                        } else {
                            storage_path2 = body.getString("storage_path");
                            access_path2 = body.getString("access_path");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after the upload attempt and shows whatever access path
                // the slot now holds.
                if (num.equals("1")) {
                    Glide.with(getApplicationContext()).load(access_path1).into(err_seal_photo1);
                } else {
                    Glide.with(getApplicationContext()).load(access_path2).into(err_seal_photo2);
                }
            }
        }.execute();
    }
}
