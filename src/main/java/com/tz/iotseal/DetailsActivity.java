/*
 * Shows the seal record of one product. onCreate reads batch_number and product_number from the
 * launching Intent, binds every view and then calls queryDetail once. queryDetail sends an
 * app_product_detail request through HttpUtil and stores the response body in resultdata when
 * head.errcode is "0000". It then fills, on the UI thread, the upper-seal, off-seal and error
 * sections chosen by generate_state. Tapping any of the six thumbnails shows the same photo in the
 * full-size overlay (biglin and bigimg) by loading its URL again from resultdata, and tapping the
 * overlay hides it.
 */
package com.tz.iotseal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity implements  View.OnClickListener {
    private static final int REQUEST_CODE_SCAN=2;
    private ImageView back;
    private TextView product_number;
    private TextView on_seal_user;
    private TextView on_seal_time;
    private TextView on_seal_address;
    private TextView off_seal_user;
    private TextView off_seal_time;
    private TextView off_seal_address;
    private ImageView on_seal_photo1;
    private ImageView on_seal_photo2;
    private ImageView off_seal_photo1;
    private ImageView off_seal_photo2;
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private LinearLayout line4;
    private LinearLayout line5;
    private LinearLayout line6;
    private LinearLayout line7;
    private TextView escalation_user;
    private TextView escalation_time;
    private TextView escalation_address;
    private TextView abnormal_cause;
    private ImageView abnormal_photo1;
    private ImageView abnormal_photo2;
    /**
     * Response body of the last successful request; it stays null until queryDetail succeeds, and
     * both the view fill and the thumbnail clicks read their URLs from it.
     */
    public JSONObject resultdata;
    /**
     * Opened in onCreate from the private MyPreferences file and handed to HttpUtil.gethttp with
     * each request.
     */
    public SharedPreferences preferences;
    public ImageView bigimg;
    public LinearLayout biglin;
    private String state="";
    private String product_number1="";
    private String batch_number="";
    public String num ="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the resource configuration with a default-filled Configuration before
        // setContentView, so the layout is inflated with the values setToDefaults sets, such as a
        // font scale of 1, instead of the device settings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics()) ;
        setContentView(R.layout.activity_details);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        Intent intent=this.getIntent();
        // CustomAdapter's detail button sets both extras; if a caller omits one, the field becomes
        // null.
        batch_number=intent.getStringExtra("batch_number");
        product_number1=intent.getStringExtra("product_number");



        product_number=findViewById(R.id.product_number);
        on_seal_user=findViewById(R.id.on_seal_user);
        on_seal_time=findViewById(R.id.on_seal_time);
        on_seal_address=findViewById(R.id.on_seal_address);
        off_seal_user=findViewById(R.id.off_seal_user);
        off_seal_time=findViewById(R.id.off_seal_time);
        off_seal_address=findViewById(R.id.off_seal_address);
        on_seal_photo1=findViewById(R.id.on_seal_photo1);
        on_seal_photo2=findViewById(R.id.on_seal_photo2);
        off_seal_photo1=findViewById(R.id.off_seal_photo1);
        off_seal_photo2=findViewById(R.id.off_seal_photo2);
        escalation_user=findViewById(R.id.escalation_user);
        escalation_time=findViewById(R.id.escalation_time);
        escalation_address=findViewById(R.id.escalation_address);
        abnormal_cause=findViewById(R.id.abnormal_cause);
        abnormal_photo1=findViewById(R.id.abnormal_photo1);
        abnormal_photo2=findViewById(R.id.abnormal_photo2);

        // biglin and bigimg form the full-size photo overlay and are always toggled together in
        // onClick.
        bigimg=findViewById(R.id.bigimg);
        biglin=findViewById(R.id.biglin);
        // The overlay and all six thumbnails share this activity's onClick, which switches on the
        // view id.
        bigimg.setOnClickListener(this);
        on_seal_photo1.setOnClickListener(this);
        on_seal_photo2.setOnClickListener(this);
        off_seal_photo1.setOnClickListener(this);
        off_seal_photo2.setOnClickListener(this);
        abnormal_photo1.setOnClickListener(this);
        abnormal_photo2.setOnClickListener(this);

        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        line4=findViewById(R.id.line4);
        line5=findViewById(R.id.line5);
        line6=findViewById(R.id.line6);
        line7=findViewById(R.id.line7);


        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前页面，结束当前活动
                finish();
            }
        });

        // Called only after every view field is bound, because the response callback writes into
        // them.
        queryDetail();


    }

    public void queryDetail(){
        // Builds a query fragment that starts with '&'; for example, batch B1 and product P9 give
        // "&batch_number=B1&product_number=P9". Values are appended as they are, and a null extra
        // becomes the text "null".
        String params="&batch_number="+batch_number+"&product_number="+product_number1;

        try {
            // gethttp declares PackageManager.NameNotFoundException, which is caught at the end
            // and rethrown unchecked.
            HttpUtil.gethttp(preferences,"app_product_detail",params,getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @Override
                public void onGetSuccess(String text) {
                    try {
                        JSONObject jsonObject=new JSONObject(text);
                        // head is read with getString and parsed again, which works whether the
                        // server sends it as a nested object or as a JSON string; body is handled
                        // the same way.
                        JSONObject head=new JSONObject(jsonObject.getString("head"));
                        // Any code other than "0000" shows the fail toast and leaves resultdata as
                        // it was, which is null after a first failed request.
                        if (head.getString("errcode").equals("0000")){
                            resultdata=new JSONObject(jsonObject.getString("body"));
                        }
                        else {

                            util.toast(R.string.fail,DetailsActivity.this);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }






                    // Posted with runOnUiThread so the view changes run on the main thread
                    // whichever thread delivers onGetSuccess.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 请求失败时没有数据可显示
                            if (resultdata == null) {
                                return;
                            }
                            try {
                                // generate_state picks the sections to reveal; values other than
                                // 2, 4, 5 and 6 fill only the product number.
                                String generate_state=resultdata.getString("generate_state");
                                product_number.setText(resultdata.getString("product_number"));

                                // State 2 shows line2 and line5 and fills only the upper-seal text
                                // and photos.
                                if (generate_state.equals("2")){
                                    line2.setVisibility(View.VISIBLE);
                                    line5.setVisibility(View.VISIBLE);
                                    on_seal_user.setText(resultdata.getString("upper_seal_user_name"));
                                    on_seal_time.setText(resultdata.getString("upper_seal_time"));
                                    on_seal_address.setText(resultdata.getString("upper_seal_address"));
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_a")).into(on_seal_photo1);
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_b")).into(on_seal_photo2);

                                }
                                else if (generate_state.equals("4")){
                                    line2.setVisibility(View.VISIBLE);
                                    line5.setVisibility(View.VISIBLE);
                                    line3.setVisibility(View.VISIBLE);
                                    line6.setVisibility(View.VISIBLE);

                                    on_seal_user.setText(resultdata.getString("upper_seal_user_name"));
                                    on_seal_time.setText(resultdata.getString("upper_seal_time"));
                                    on_seal_address.setText(resultdata.getString("upper_seal_address"));
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_a")).into(on_seal_photo1);
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_b")).into(on_seal_photo2);

                                    off_seal_user.setText(resultdata.getString("off_seal_user_name"));
                                    off_seal_time.setText(resultdata.getString("off_seal_time"));
                                    off_seal_address.setText(resultdata.getString("off_seal_address"));
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("off_seal_pic_a")).into(off_seal_photo1);
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("off_seal_pic_b")).into(off_seal_photo2);
                                }
                                else if (generate_state.equals("5")||generate_state.equals("6")){
                                    line2.setVisibility(View.VISIBLE);
                                    line5.setVisibility(View.VISIBLE);
                                    line4.setVisibility(View.VISIBLE);
                                    line7.setVisibility(View.VISIBLE);
                                    if(!resultdata.getString("upper_seal_user_name").isEmpty()) {
                                        on_seal_user.setText(resultdata.getString("upper_seal_user_name"));
                                    }
                                    else {
                                        line2.setVisibility(View.INVISIBLE);
                                    }
                                    if(!resultdata.getString("upper_seal_time").isEmpty()) {
                                        on_seal_time.setText(resultdata.getString("upper_seal_time"));
                                    }
                                    else {
                                        line2.setVisibility(View.INVISIBLE);
                                    }
                                    if(!resultdata.getString("upper_seal_address").isEmpty()) {
                                        on_seal_address.setText(resultdata.getString("upper_seal_address"));
                                    }
                                    else {
                                        line2.setVisibility(View.INVISIBLE);
                                    }
                                    // Both photo URLs must be non-empty; if either is empty,
                                    // neither image is loaded.
                                    if(!resultdata.getString("upper_seal_pic_a").isEmpty()&&!resultdata.getString("upper_seal_pic_b").isEmpty()) {
                                        Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_a")).into(on_seal_photo1);
                                        Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_b")).into(on_seal_photo2);
                                    }
                                    else {
                                        line2.setVisibility(View.INVISIBLE);
                                    }

                                    // The error fields are filled without the emptiness checks
                                    // used for the upper-seal values.
                                    escalation_user.setText(resultdata.getString("err_user_name"));
                                    escalation_time.setText(resultdata.getString("err_time"));
                                    escalation_address.setText(resultdata.getString("err_address"));
                                    abnormal_cause.setText(resultdata.getString("err_describe"));
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("err_pic_a")).into(abnormal_photo1);
                                    Glide.with(DetailsActivity.this).load(resultdata.getString("err_pic_b")).into(abnormal_photo2);

                                }


                                } catch(JSONException e){
                                    throw new RuntimeException(e);
                                }

                            }
                        });

                    }

                @Override
                public void onGetFail(Exception e) {
                    // A failed request posts an empty action, so the screen keeps its initial
                    // layout with no fields filled.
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

    @Override
    public void onClick(View v){
        // Each thumbnail case opens the overlay and loads the full URL from resultdata again,
        // using the same key that filled its thumbnail; for example, on_seal_photo1 uses
        // upper_seal_pic_a.
        switch (v.getId()) {

            case R.id.on_seal_photo1:
                // The container and the image are shown together; the bigimg case hides both
                // again.
                biglin.setVisibility(View.VISIBLE);
                bigimg.setVisibility(View.VISIBLE);

                try {
                    Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_a")).into(bigimg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                break;
            case R.id.on_seal_photo2:
                biglin.setVisibility(View.VISIBLE);
                bigimg.setVisibility(View.VISIBLE);

                try {
                    Glide.with(DetailsActivity.this).load(resultdata.getString("upper_seal_pic_b")).into(bigimg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                break;
            case R.id.off_seal_photo1:
                biglin.setVisibility(View.VISIBLE);
                bigimg.setVisibility(View.VISIBLE);

                try {
                    Glide.with(DetailsActivity.this).load(resultdata.getString("off_seal_pic_a")).into(bigimg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;

            case R.id.off_seal_photo2:
                biglin.setVisibility(View.VISIBLE);
                bigimg.setVisibility(View.VISIBLE);

                try {
                    Glide.with(DetailsActivity.this).load(resultdata.getString("off_seal_pic_b")).into(bigimg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;

            case R.id.abnormal_photo1:
                biglin.setVisibility(View.VISIBLE);
                bigimg.setVisibility(View.VISIBLE);

                try {
                    Glide.with(DetailsActivity.this).load(resultdata.getString("err_pic_a")).into(bigimg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
            case R.id.abnormal_photo2:
                biglin.setVisibility(View.VISIBLE);
                bigimg.setVisibility(View.VISIBLE);

                try {
                    Glide.with(DetailsActivity.this).load(resultdata.getString("err_pic_b")).into(bigimg);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;

            // Tapping the enlarged photo closes the overlay.
            case R.id.bigimg:
                biglin.setVisibility(View.GONE);
                bigimg.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
