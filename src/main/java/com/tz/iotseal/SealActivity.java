/*
 * Runs the seal workflow for one product code taken from the launching intent. The entry state
 * selects the mode, and the first geocoded location update sends the code with its coordinates and
 * address to fetch the product detail. The detail reply fills page one and sets generate_state,
 * the product's server-side status; together with the entry state it decides which layouts, photos
 * and buttons appear. Page two takes up to four seal photos with the camera, and each is
 * compressed and uploaded on its own background task that stores the returned paths per slot.
 * Submit sends the two stored paths for the current status with the batch, product, location and
 * carrier data as an upper-seal or off-seal request, then opens MainActivity on success.
 */
package com.tz.iotseal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SealActivity  extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by the camera permission request and the capture intent; the two results come back
     * through different callbacks, onRequestPermissionsResult and onActivityResult, so reusing the
     * value does not mix them up.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Slots 1 and 2 (on_seal_photo, on_seal_photo1) hold the upper-seal pictures and slots 3 and 4
     * (off_seal_photo, off_seal_photo1) the off-seal pictures; the other three views show server
     * images and the status icon.
     */
    private ImageView on_seal_photo,on_seal_photo1,off_seal_photo,off_seal_photo1,product_drawing,fwimg,stateimg;
    private Uri imageUri;
    private Button btn,next;
    private ImageView back1;
    private ImageView back;
    public SharedPreferences preferences;
    public TextView appusername;
    private TextView SN,query_time,query_account,query_method,query_address;
    /**
     * Batch number, query type and product number copied from a successful detail reply; the empty
     * defaults remain until then, and bn and pn are what the submit and abnormal-report requests
     * send.
     */
    private String bn="",qt="",pn="";
    private EditText transportation_information;
    private String query_time1="";
    private String username="";
    /**
     * Product status from the detail reply, compared with "1", "2", "4", "5" and "6" below; it
     * stays null until the detail loads, which is what the next and btn handlers test.
     */
    private String generate_state;
    private TextView time;
    private TextView position;
    private TextView product_number;

    private TextView operator;
    private LinearLayout one,two;
    private TextView productionid;
    private TextView production_date;
    private LinearLayout sflin,cflin;
    private TextView number,product_specs;
    //二维码
    private static final int REQUEST_CODE_SCAN = 2;
    /**
     * The code is sent to the detail query; state is compared with "0" to "3", where "2" is the
     * read-only query mode and "3" the exception mode, going by the comments beside those checks.
     */
    private String code="",state="";
    private TextView toasttv;
    /**
     * errcode is set on the HTTP callback and read again in the UI runnable; resultdata keeps the
     * whole body so the runnable can pull further fields from it.
     */
    public String errcode;
    public JSONObject resultdata;
    public Toast toast = null;
    private String locationProvider = null;
    public static final int LOCATION_CODE = 301;
    private LocationManager locationManager;
    /**
     * Absolute path of the newest camera file, set by createImageFile before the capture starts
     * and copied by each upload task.
     */
    private String currentPhotoPath;
    /**
     * Server storage paths per slot, written only by a successful upload; an empty string means
     * the slot has no uploaded photo, which is what the submit checks test. Slots 1 and 2 go to
     * the upper-seal request, slots 3 and 4 to the off-seal request.
     */
    private String storage_path1="",storage_path2="",storage_path3="",storage_path4="";
    /**
     * Server access paths per slot, loaded into the matching ImageView as the preview after each
     * upload.
     */
    private String access_path1="",access_path2="",access_path3="",access_path4="";
    /**
     * loglat holds "longitude,latitude" and address the first geocoded line, both set together in
     * updateToNewLocation; transport_carrier is set only from a detail reply whose status is "2".
     */
    private String loglat = "",address="",transport_carrier;
    /**
     * Slot "1" to "4" of the photo being taken, set on each photo click just before the camera is
     * requested.
     */
    private String num;
    /**
     * Binds the views of both pages, reads the intent, sets the starting visibility and starts the
     * location request; all product data arrives later through queryDetail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A default Configuration is applied to the resources before the layout is inflated, so
        // resources resolved from here on use default values instead of the device's current
        // settings.
        Resources resources = super.getResources();
        Configuration newConfig = new Configuration();
        newConfig.setToDefaults();// 设置默认
        resources.updateConfiguration(newConfig, resources.getDisplayMetrics());// 更新默认配置
        setContentView(R.layout.activity_seal);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        // This private store supplies the display name, the query user name and the upload token
        // read later.
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        next=findViewById(R.id.next);
        next.setOnClickListener(this);
        //两个页面的父容器
        one=findViewById(R.id.one);
        two=findViewById(R.id.two);
        //第一个页面绑定组件
        productionid=findViewById(R.id.productionid);//生产批号
        production_date=findViewById(R.id.production_date);//生产日期
        stateimg=findViewById(R.id.stateimg);//签收状态
        query_time=findViewById(R.id.query_time);//查询时间
        query_account=findViewById(R.id.query_account);//查询账号
        query_method=findViewById(R.id.query_method);//查询方式
        query_address=findViewById(R.id.query_address);//地址
        fwimg=findViewById(R.id.fwimg);//防伪图
        product_drawing=findViewById(R.id.product_drawing);//产品图纸
        SN=findViewById(R.id.sn);//产品识别码
        transportation_information=findViewById(R.id.transportation_information);//运输信息
        position=findViewById(R.id.position);//操作地址
        product_number=findViewById(R.id.product_number);//产品编码
        operator=findViewById(R.id.operator);//操作人
        time=findViewById(R.id.time);//操作时间
        sflin=findViewById(R.id.sflin);//封装头级布局
        cflin=findViewById(R.id.cflin);//开封布局
        number=findViewById(R.id.number);//查询次数
        product_specs=findViewById(R.id.product_specs);//产品规格型号
        //第二个页面绑定组件
        //封签照片
        on_seal_photo=findViewById(R.id.on_seal_photo);
        on_seal_photo.setOnClickListener(this);
        on_seal_photo1=findViewById(R.id.on_seal_photo1);
        on_seal_photo1.setOnClickListener(this);
        off_seal_photo=findViewById(R.id.off_seal_photo);
        off_seal_photo.setOnClickListener(this);
        off_seal_photo1=findViewById(R.id.off_seal_photo1);
        appusername=findViewById(R.id.appusername);
        appusername.setText(util.getValue(preferences,"app_user_name"));
        off_seal_photo1.setOnClickListener(this);
        //提交点击按钮
        btn=findViewById(R.id.btn);
        btn.setOnClickListener(this);
        //返回按钮
        back=findViewById(R.id.back);
        back.setOnClickListener(this);
        back1=findViewById(R.id.back1);
        back1.setOnClickListener(this);
        //接收传过来的物料号
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        // Precondition: the launching intent must carry a "state" extra, because the state.equals
        // checks below throw a NullPointerException on null.
        state = intent.getStringExtra("state");
        Log.e("$$$$$$$$$$$$$$$$$$$$$",code);
        // Every known state starts on page one with page two hidden; only the query state "2" also
        // hides next, as it has no photo step. An unknown state keeps the layout's own visibility.
        if(state.equals("0")){//封装
            one.setVisibility(View.VISIBLE);
            two.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        }else if(state.equals("1")){
            one.setVisibility(View.VISIBLE);
            two.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        } else if(state.equals("2")){//查询
            one.setVisibility(View.VISIBLE);
            two.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        }else if(state.equals("3")){//异常
            one.setVisibility(View.VISIBLE);
            two.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
        }
        // The detail request is not sent here: it waits until a location update has been geocoded,
        // since queryDetail needs the coordinates and address.
        getLastLocation();//获取经纬度
    }
    //产品详情
    public void queryDetail(String loglat,String address){
        // The address is URL-encoded, so one containing '&' or '=' stays one parameter. The
        // leading '&' lets it be appended after whatever HttpUtil places first.
        String parameter = "&code=" + code+"&address_coordinate="+loglat+"&address="+Uri.encode(address);
        // Works in two steps: the HTTP callback parses the JSON and copies fields, then a runnable
        // posted with runOnUiThread updates the views, which may only be touched on the main
        // thread.
        try {
            HttpUtil.gethttp(preferences, "app_product_detail_by_code", parameter, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onGetSuccess(String data) {
                    //解析数据
                    try {
                        JSONObject responseBody = new JSONObject(data);
                        // getString returns the head value as text whether it arrives as a nested
                        // object or as an encoded JSON string, and new JSONObject parses either
                        // form; body is read the same way.
                        JSONObject head = new JSONObject(responseBody.getString("head"));
                        errcode = head.getString("errcode");
                        // Only "0000" counts as success; on any other code the data fields keep
                        // their previous values and the code and description are only logged, the
                        // user message coming from the runnable below.
                        if(errcode.equals("0000")){
                            JSONObject body = new JSONObject(responseBody.getString("body"));
                            resultdata = body;
                            //写进全局变量
                            bn=resultdata.getString("batch_number");
                            qt=resultdata.getString("query_type");
                            pn=resultdata.getString("product_number");
                            query_time1=resultdata.getString("query_time");
                        }else {//失败
                            String errcode = head.getString("errcode");
                            Log.e("$$$$$$$$$$$$$$$$$$$$$", errcode);
                            String errdesc = head.getString("errdesc");
                            Log.e("$$$$$$$$$$$$$$$$$$$$$", errdesc);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, or a missing head, errcode or expected body field, ends
                        // in an unchecked exception on the callback's thread instead of a message.
                        throw new RuntimeException(e);
                    }
                    // The runnable reads the errcode field assigned above, so it has to be posted
                    // after the parsing, as it is here.
                    runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            try {
                                if (errcode.equals("0000")) {
                                    // Setting generate_state here is what lets next and btn act;
                                    // until this line runs both taps are ignored.
                                    generate_state = resultdata.getString("generate_state");
                                    productionid.setText(bn);//生产批号
                                    String create_time = resultdata.getString("create_time");//生产日期
                                    production_date.setText(create_time);
                                    query_time.setText(query_time1);//查询时间
                                    // The same stored user name is shown as the query account and,
                                    // further down, as the operator.
                                    username =  util.getValue(preferences, "username1");
                                    query_account.setText(username);//查询用户名
                                    // Query type "1" shows the product-code label and "2" the
                                    // security-code label; any other value leaves the text
                                    // unchanged.
                                    if (qt.equals("1")) {
                                        query_method.setText(R.string.productcode);
                                    } else if (qt.equals("2")) {
                                        query_method.setText(R.string.securitycode);
                                    }//查询方式
                                    product_specs.setText(resultdata.getString("product_specs"));//产品规格型号
                                    // This first pass sets the status icon for statuses 1, 2 and
                                    // 4; some branches below set it again, and statuses 5 and 6
                                    // get theirs there.
                                    if (generate_state.equals("1")) {
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.img);
                                        stateimg.setImageDrawable(drawable);
                                    } else if (generate_state.equals("2")){
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.close1);
                                        stateimg.setImageDrawable(drawable);
                                    }else if (generate_state.equals("4")) {
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.open);
                                        stateimg.setImageDrawable(drawable);
                                    }
                                    // The branch depends on the pair of product status and entry
                                    // state. For example, status "2" with entry state "1" keeps
                                    // next visible, shows the server's upper-seal photos read-only
                                    // and opens cflin for the off-seal photos. Query state "2"
                                    // matches only the status 4, 5 and 6 branches, so with status
                                    // 1 or 2 it shows just the icon and the shared fields below.
                                    if (generate_state.equals("1") && state.equals("0")) {
                                        sflin.setVisibility(View.VISIBLE);
                                        cflin.setVisibility(View.GONE);
                                    } else if (generate_state.equals("1") && state.equals("1")) {//未封装
                                        sflin.setVisibility(View.VISIBLE);
                                        cflin.setVisibility(View.GONE);
                                        next.setVisibility(View.GONE);
                                        btn.setVisibility(View.GONE);
                                        Toast.makeText(SealActivity.this, R.string.productnotsealed, Toast.LENGTH_LONG).show();
                                    } else if (generate_state.equals("2") && state.equals("0")) {//已经封装
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.close1);
                                        stateimg.setImageDrawable(drawable);
                                        sflin.setVisibility(View.VISIBLE);
                                        transportation_information.setText(resultdata.getString("transport_carrier"));//运输信息
                                        transport_carrier =resultdata.getString("transport_carrier");
                                        transportation_information.setFocusable(false);
                                        transportation_information.setFocusableInTouchMode(false);
                                        cflin.setVisibility(View.GONE);
                                        next.setVisibility(View.GONE);
                                        btn.setVisibility(View.GONE);
                                        Toast.makeText(SealActivity.this, R.string.productseal, Toast.LENGTH_LONG).show();
                                    } else if (generate_state.equals("2") && state.equals("1")) {
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.close1);
                                        stateimg.setImageDrawable(drawable);
                                        sflin.setVisibility(View.VISIBLE);
                                        transportation_information.setText(resultdata.getString("transport_carrier"));//运输信息
                                        transport_carrier =resultdata.getString("transport_carrier");
                                        transportation_information.setFocusable(false);
                                        transportation_information.setFocusableInTouchMode(false);
                                        // Removing the click listeners stops the upper-seal slots
                                        // from starting the camera; instead they show the pictures
                                        // stored on the server.
                                        on_seal_photo.setOnClickListener(null);
                                        on_seal_photo1.setOnClickListener(null);
                                        String upper_seal_pic_a = resultdata.getString("upper_seal_pic_a");
                                        String upper_seal_pic_b = resultdata.getString("upper_seal_pic_b");
                                        Glide.with(getApplicationContext()).load(upper_seal_pic_a).into(on_seal_photo);
                                        Glide.with(getApplicationContext()).load(upper_seal_pic_b).into(on_seal_photo1);
                                        cflin.setVisibility(View.VISIBLE);
                                    } else if (generate_state.equals("4")){//开封
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.open);
                                        stateimg.setImageDrawable(drawable);
                                        sflin.setVisibility(View.VISIBLE);
                                        on_seal_photo.setOnClickListener(null);
                                        on_seal_photo1.setOnClickListener(null);
                                        transportation_information.setText(resultdata.getString("transport_carrier"));//运输信息
                                        transportation_information.setFocusable(false);
                                        transportation_information.setFocusableInTouchMode(false);
                                        next.setVisibility(View.GONE);
                                        btn.setVisibility(View.GONE);
                                        Toast.makeText(SealActivity.this, R.string.productoffseal, Toast.LENGTH_LONG).show();
                                    } else if(generate_state.equals("5") || generate_state.equals("6")) {//封装异常&开封异常
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.img5);
                                        stateimg.setImageDrawable(drawable);
                                        transportation_information.setText(resultdata.getString("transport_carrier"));//运输信息
                                        transportation_information.setFocusable(false);
                                        transportation_information.setFocusableInTouchMode(false);
                                        next.setVisibility(View.GONE);
                                        btn.setVisibility(View.GONE);
                                        Toast.makeText(SealActivity.this, R.string.abnormalproducts, Toast.LENGTH_LONG).show();
                                    } else if (generate_state.equals("1") && state.equals("3")) {//未封装&封装异常
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.img);
                                        stateimg.setImageDrawable(drawable);
                                        sflin.setVisibility(View.VISIBLE);
                                        cflin.setVisibility(View.GONE);
                                        next.setVisibility(View.GONE);
                                        Toast.makeText(SealActivity.this, R.string.errdesc1, Toast.LENGTH_LONG).show();
                                    } else if (generate_state.equals("2") && state.equals("3")) {//封装&封装异常
                                        Drawable drawable = ContextCompat.getDrawable(SealActivity.this, R.drawable.close1);
                                        stateimg.setImageDrawable(drawable);
                                        sflin.setVisibility(View.VISIBLE);
                                        transportation_information.setText(resultdata.getString("transport_carrier"));//运输信息
                                        transport_carrier =resultdata.getString("transport_carrier");
                                        transportation_information.setFocusable(false);
                                        transportation_information.setFocusableInTouchMode(false);
                                        on_seal_photo.setOnClickListener(null);
                                        on_seal_photo1.setOnClickListener(null);
                                        String upper_seal_pic_a = resultdata.getString("upper_seal_pic_a");
                                        String upper_seal_pic_b = resultdata.getString("upper_seal_pic_b");
                                        Glide.with(getApplicationContext()).load(upper_seal_pic_a).into(on_seal_photo);
                                        Glide.with(getApplicationContext()).load(upper_seal_pic_b).into(on_seal_photo1);
                                        cflin.setVisibility(View.GONE);
                                    }
                                    // These shared fields are filled for every successful reply
                                    // after whichever branch ran; the query address and operation
                                    // address both come from the geocoded location.
                                    query_address.setText(address);
                                    number.setText(resultdata.getString("query_count"));//查询次数
                                    String pic = resultdata.getString("product_picture");//产品图
                                    String pic1 = resultdata.getString("product_security_pictor");//防伪图纸
                                    Glide.with(getApplicationContext()).load(pic).into(product_drawing);
                                    Glide.with(getApplicationContext()).load(pic1).into(fwimg);
                                    SN.setText(pn);//产品识别码
                                    position.setText(address);//操作位置
                                    product_number.setText(pn);
                                    operator.setText(username);//操作人的用户名
                                    time.setText(util.date());//操作时间
                                } else {
                                    next.setVisibility(View.GONE);
                                    if (errcode.equals("10501")) {//无效的物料号
                                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_product), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.fail), Toast.LENGTH_LONG).show();
                                    }
                                    Intent intent = new Intent(SealActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }

                @Override
                public void onGetFail(Exception exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载失败（HttpUtil 已提示）：同查询失败一样回到首页
                            next.setVisibility(View.GONE);
                            startActivity(new Intent(SealActivity.this, MainActivity.class));
                        }
                    });
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // gethttp declares NameNotFoundException; it is rethrown here as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles every click registered in onCreate by view id; photo slots whose listener
     * queryDetail removed never reach this method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // generate_state is set only after queryDetail succeeds, so a tap on next before
                // the detail has loaded does nothing. With state "3" and a sealed product, next
                // opens the abnormal-report screen instead of the photo page.
                if (generate_state == null) {
                    break;
                }
                if(state.equals("3") && generate_state.equals("2")){
                    //封装异常
                    Intent intent = new Intent(SealActivity.this, AbnormalDetailsActivity.class);
                    intent.putExtra("state", "3");
                    intent.putExtra("batch_number",  bn);
                    intent.putExtra("product_number",  pn);
                    intent.putExtra("err_address_coordinate",  loglat);
                    intent.putExtra("err_address",  address);
                    startActivity(intent);
                } else {
                    // Page two replaces page one; back1 reverses this.
                    two.setVisibility(View.VISIBLE);
                    one.setVisibility(View.GONE);
                }
                break;
            // Going back to page one keeps every uploaded path, so photos already taken still
            // count when submit is pressed later.
            case R.id.back1:
                two.setVisibility(View.GONE);
                one.setVisibility(View.VISIBLE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.btn://提交按钮
                // The submit path depends on the product state returned by the server, not on the
                // entry state. "1" sends an upper seal and "2" sends an off seal. Any other value,
                // or none before the detail has loaded, does nothing.
                if("1".equals(generate_state)){//封装
                    //上封签状态
                    //封签A
                    String carrier = String.valueOf(transportation_information.getText());
                    if (storage_path1.isEmpty()) {
                        Toast.makeText(SealActivity.this, R.string.image1empty, Toast.LENGTH_LONG).show();
                        return;
                    } else if (storage_path2.isEmpty()) {
                        Toast.makeText(SealActivity.this, R.string.image2empty, Toast.LENGTH_LONG).show();
                        return;
                    }else if(carrier.isEmpty()){
                        Toast.makeText(SealActivity.this, R.string.shipping_information_empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //入参
                    updateState("app_product_upper_seal", bn, pn, loglat,address, storage_path1, storage_path2,carrier);
                }else if("2".equals(generate_state)){//查询-已经封装
                    // Slots 3 and 4 are checked with the same messages as the upper-seal slots; no
                    // carrier check is made on this path.
                    if (storage_path3.isEmpty()) {
                        Toast.makeText(SealActivity.this, R.string.image1empty, Toast.LENGTH_LONG).show();
                        return;
                    } else if (storage_path4.isEmpty()) {
                        Toast.makeText(SealActivity.this, R.string.image2empty, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //入参
                    // The off-seal request reuses the carrier loaded from the detail response,
                    // because the text box is read-only in that state.
                    updateState("app_product_off_seal", bn, pn, loglat,address, storage_path3, storage_path4,transport_carrier);
                }
                break;
            case R.id.on_seal_photo:
                try {
                    // num records which photo slot triggered the camera. Each upload keeps its
                    // own copy when the photo returns, so a second photo taken before the first
                    // upload finishes does not change which slot that upload is written to.
                    num="1";
                    dispatchTakePictureIntent();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            case R.id.on_seal_photo1:
                try {
                    num="2";
                    dispatchTakePictureIntent();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            case R.id.off_seal_photo:
                try {
                    num="3";
                    dispatchTakePictureIntent();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            case R.id.off_seal_photo1:
                try {
                    num="4";
                    dispatchTakePictureIntent();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reads no stored position: with fine-location permission it registers the listener on both
     * the GPS and network providers with zero time and distance limits, so every update is
     * delivered until removeUpdates runs; without permission it asks, and the answer continues in
     * onRequestPermissionsResult.
     */
    private void getLastLocation() {
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
        } else {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    //异步回调获取定位
    public final LocationListener locationListener = new LocationListener() {
        // The listener is registered from main-thread code without a Looper argument, so updates
        // arrive on the main thread; that is why updateToNewLocation can set query_address
        // directly.
        @Override
        public void onLocationChanged(final Location location) {
            updateToNewLocation(location);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    //获取异步回调经纬度和详细地址
    private Location updateToNewLocation(Location location) {
        // Reverse-geocodes each update to one address line. Only an update whose lookup returns an
        // address sets loglat and address and starts the detail query; a null location or an empty
        // lookup changes nothing. The returned Location is the argument itself, and the listener
        // ignores it.
        double latitude = 0.0;
        double longitude = 0.0;
        System.out.println("--------zhixing--2--------");
        String info = "";
        if (location != null) {
            // 获取纬度信息
            latitude = location.getLatitude();
            // 获取经度信息
            longitude = location.getLongitude();
            info = "纬度:" + latitude + "\n经度:" + longitude;
            System.out.println("经度：" + longitude + "纬度：" + latitude);
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                //解析得到的经纬度数据，获得具体的地址信息
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // Longitude comes first: for longitude 120.15 and latitude 30.28 the value is
                    // "120.15,30.28".
                    loglat =  location.getLongitude()+","+location.getLatitude();
                    Address address = addresses.get(0);
                    // The local Address variable shadows the address field, so the field has to be
                    // written through this.
                    this.address = address.getAddressLine(0);
                    query_address.setText(this.address);
                    // Updates are removed before the detail request, so later fixes cannot call
                    // queryDetail again. A failed lookup keeps the listener for the next fix;
                    // onDestroy removes it if none succeeds.
                    locationManager.removeUpdates(locationListener);
                    //获取地址和经纬度以后发送入参请求产品详情接口
                    queryDetail(loglat,this.address);
                    Log.i(ContentValues.TAG, "Address: " + this.address);
                }
            } catch (IOException e) {
                // A lookup that throws is only logged, and queryDetail is not called for that
                // update.
                Log.e(ContentValues.TAG, "IO Error: " + e.getMessage());
            }
        }
        if (latitude != 0.0) {
            System.out.println("--------反馈信息----------" + latitude);
        }
        return location;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationManager stays null when location permission was never granted, and then there is
        // nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
    /**
     * Handles the two permission requests this activity makes. A granted camera request opens the
     * camera at once, using the slot number the click already set; a refused one only shows a
     * message. A granted location request registers the same listener as getLastLocation; a
     * refused one finishes the activity, since the detail query is only sent after a geocoded
     * location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        openCamera();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    Toast.makeText(this, "相机权限被拒绝，请到设置中手动开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case LOCATION_CODE:
                //通过code判断是否是当前的请求，若结果在成功状态添加该请求的方法
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                    } catch (SecurityException e) {
                        // A SecurityException from registering the listener is only printed.
                        e.printStackTrace();
                    }
                } else {
                    // 用户拒绝授予权限
                    finish();
                }
                break;
        }
    }
    /**
     * The camera opens only while the CAMERA permission is held; otherwise the request's answer
     * continues in onRequestPermissionsResult under REQUEST_CODE.
     */
    private void dispatchTakePictureIntent() throws IOException {
        // 检测摄像头权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 如果没有权限，则请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE);
        } else {
            // 如果已经有权限，直接打开相机
            openCamera();
        }

    }
    /**
     * Creates the output file first and hands the camera a content URI for it through
     * EXTRA_OUTPUT, so the picture is later read from currentPhotoPath and not from the result
     * intent.
     */
    private void openCamera() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = createImageFile();
        if (photoFile != null) {
            // The authority string must match a FileProvider authority declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.tz.iotseal",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri = photoURI);
            startActivityForResult(takePictureIntent, REQUEST_CODE);
        }
    }
    /**
     * Names the file JPEG_ plus a yyyyMMdd_HHmmss timestamp; createTempFile adds a random part, so
     * two photos taken in the same second still get separate files. The directory is the
     * app-specific external pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed capture under REQUEST_CODE starts an upload; a cancelled one leaves the
        // slot's paths and preview as they were.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            // 使用 AsyncTask 执行网络请求
            AsyncTask<Void, Void, String> uploadTask = new AsyncTask<Void, Void, String>() {
                // The slot and file of this photo, kept apart from the activity's fields, which
                // the next photo changes while this upload runs.
                private final String num = SealActivity.this.num, currentPhotoPath = SealActivity.this.currentPhotoPath;
                @Override
                protected String doInBackground(Void... voids) {
                    // The compressed copy is uploaded, not the raw capture.
                    File imageFile = new File(util.compress(currentPhotoPath));
                    String errcode = null;
                    // 上传文件到服务器
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    String platform="app";
                    // Device and token are read from preferences for each upload and sent as form
                    // fields next to the file, alongside platform "app".
                    String device=util.getDevice(preferences);
                    String token=util.getValue(preferences, "token");
                    MultipartBody multipartBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("platform", platform)
                            .addFormDataPart("device", device)
                            .addFormDataPart("token", token)
                            .addFormDataPart("file", imageFile.getName(), requestBody)
                            .build();
                    // The upload is posted straight to the shared base URL plus the function name,
                    // not through HttpUtil.gethttp.
                    String url = HttpUtil.url + "common_file_upload";
                    Log.e("******************",url);
                    Request request = new Request.Builder()
                            .url(url)
                            .post(multipartBody)
                            .build();

                    try {
                        // execute() blocks until the reply arrives, which doInBackground allows as
                        // it runs off the main thread; the whole body is read into a string before
                        // parsing.
                        Response response = client.newCall(request).execute();
                        String responseData = response.body().string();
                        JSONObject responseBody = new JSONObject(responseData);
                        JSONObject head = new JSONObject(responseBody.getString("head"));
                        errcode = head.getString("errcode");
                        Log.e("******************",errcode);
                        // Only a "0000" reply writes the slot's paths, so a failed retake leaves
                        // that slot's earlier paths in place and the submit check still accepts
                        // them.
                        if(errcode.equals("0000")){
                            String body = responseBody.getString("body");
                            JSONObject jsonObject = new JSONObject(body);
                            if(num.equals("1")){
                                storage_path1=jsonObject.getString("storage_path");
                                access_path1=jsonObject.getString("access_path");
                            }else if (num.equals("2")){
                                storage_path2=jsonObject.getString("storage_path");
                                access_path2=jsonObject.getString("access_path");
                            }else if (num.equals("3")){
                                storage_path3=jsonObject.getString("storage_path");
                                access_path3=jsonObject.getString("access_path");
                            }else if (num.equals("4")){
                                storage_path4=jsonObject.getString("storage_path");
                                access_path4=jsonObject.getString("access_path");
                            }
                        }
                    } catch (Exception e) {
                        // Network, I/O and JSON errors are only printed; errcode then keeps its
                        // last value, null if no head was read, and onPostExecute shows the
                        // failure message for anything but "0000".
                        e.printStackTrace();
                    }
                    return errcode;
                }
                @Override
                protected void onPostExecute(String result) {
                    // The preview loads the server access path. After a failed upload, the slot's
                    // previous access path, or an empty one, is loaded instead, and a toast tells.
                    if (!"0000".equals(result)) {
                        Toast.makeText(SealActivity.this, R.string.fail, Toast.LENGTH_LONG).show();
                    }
                    if(num.equals("1")){
                        Glide.with(getApplicationContext()).load(access_path1).into(on_seal_photo);
                    }else if (num.equals("2")){
                        Glide.with(getApplicationContext()).load(access_path2).into(on_seal_photo1);
                    }else if (num.equals("3")){
                        Glide.with(getApplicationContext()).load(access_path3).into(off_seal_photo);
                    }else if (num.equals("4")){
                        Glide.with(getApplicationContext()).load(access_path4).into(off_seal_photo1);
                    }
                } }; uploadTask.execute();
        }
    }
    //封装/查询-已经封装-提交
    public void updateState(String functionid, String batch_number, String product_number, String coordinate
            ,String address, String pic1, String pic2,String carrier) {
        // 入参对象
        String parameter = "";
        // The status picks the field names: "1" uses upper_seal_ names and "2" off_seal_ names,
        // while functionid from the caller names the matching endpoint. Address and carrier are
        // Uri-encoded; the numbers, coordinate and storage paths are appended as they are. For
        // example, status "2" with paths S3 and S4 gives
        // "&batch_number=B&product_number=P&off_seal_address_coordinate=120.15,30.28&off_seal_address=...&off_seal_pic_a=S3&off_seal_pic_b=S4&transport_carrier=...".
        if(generate_state.equals("1")){
            parameter = "&batch_number=" + batch_number + "&product_number=" + product_number + "&upper_seal_address_coordinate="+ coordinate + "&upper_seal_address="+Uri.encode(address) + "&upper_seal_pic_a=" + pic1 + "&upper_seal_pic_b=" + pic2 +"&transport_carrier="+Uri.encode(carrier);
        }else if(generate_state.equals("2")){
            parameter = "&batch_number=" + batch_number + "&product_number=" + product_number + "&off_seal_address_coordinate="+ coordinate + "&off_seal_address="+Uri.encode(address) + "&off_seal_pic_a=" + pic1 + "&off_seal_pic_b=" + pic2 +"&transport_carrier="+Uri.encode(carrier);
        }

        try {
            HttpUtil.gethttp(preferences, functionid, parameter, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @Override
                public void onGetSuccess(String data) {
                    //解析数据
                    String errcode = null;
                    JSONObject responseBody = null;
                    try {
                        responseBody = new JSONObject(data);
                        JSONObject head = new JSONObject(responseBody.getString("head"));
                        errcode = head.getString("errcode");
                        // A "0000" reply starts MainActivity and shows the success toast; any
                        // other code shows the failure toast and leaves the user on page two to
                        // submit again.
                        if(errcode.equals("0000")){
                            Intent intent = new Intent(SealActivity.this, MainActivity.class);
                            startActivity(intent);
                            util.toast(R.string.success,SealActivity.this);
                        }else{
                            util.toast(R.string.fail,SealActivity.this);
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON ends in an unchecked exception on the callback's
                        // thread.
                        throw new RuntimeException(e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                @Override public void onGetFail(Exception exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载失败
                        }
                    });
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
