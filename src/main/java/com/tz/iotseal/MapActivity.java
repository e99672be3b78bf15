/*
 * Shows where one product was sealed, unsealed and reported abnormal. onCreate reads the batch and
 * product numbers from the intent and queries app_product_detail. On success the callback hands
 * the body to the UI thread, which adds up to three markers in the fixed order upper_seal,
 * off_seal, err, skipping any record without a coordinate. The first marker actually added sets
 * zoom 15 and the map center, because the overlay list is empty only at that point.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

// 地图：施封、拆封、异常上报的位置各一个标记，以第一个为中心
public class MapActivity extends AppCompatActivity implements View.OnClickListener {
    public SharedPreferences preferences;
    public MapView map;
    public ImageView back;
    private String batch_number = "", product_number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid sends this user agent when fetching tiles. It is set before setContentView
        // inflates the MapView that loads them.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_map);
        util.transparentNavBar(getWindow());
        util.transparentStatusBar(getWindow());
        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        batch_number = intent.getStringExtra("batch_number");
        product_number = intent.getStringExtra("product_number");
        map = findViewById(R.id.map);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        queryDetail();
    }

    public void queryDetail() {
        String params = "&batch_number=" + batch_number + "&product_number=" + product_number;
        try {
            HttpUtil.gethttp(preferences, "app_product_detail", params, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                @Override
                public void onGetSuccess(String data) {
                    try {
                        JSONObject result = new JSONObject(data);
                        // A non-"0000" code shows fail and adds no markers.
                        if (!new JSONObject(result.getString("head")).getString("errcode").equals("0000")) {
                            util.toast(R.string.fail, MapActivity.this);
                            return;
                        }
                        JSONObject body = new JSONObject(result.getString("body"));
                        // Overlays are changed on the UI thread because the network callback may
                        // run elsewhere. invalidate then redraws the map once for all three
                        // additions.
                        runOnUiThread(() -> {
                            addMarker(body, "upper_seal", R.drawable.sfmap);
                            addMarker(body, "off_seal", R.drawable.cfmap);
                            addMarker(body, "err", R.drawable.ycmap);
                            map.invalidate();
                        });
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

    // 坐标为“经度,纬度”
    private void addMarker(JSONObject body, String prefix, int icon) {
        // optString gives "" when the key is missing, so a step that never happened is skipped
        // without an exception.
        String coordinate = body.optString(prefix + "_address_coordinate");
        if (coordinate.isEmpty()) {
            return;
        }
        // The coordinate is longitude first. For example, "120.15,30.28" splits into
        // ["120.15","30.28"] and becomes GeoPoint(30.28, 120.15), because GeoPoint takes latitude
        // first.
        String[] lnglat = coordinate.split(",");
        GeoPoint point = new GeoPoint(Double.parseDouble(lnglat[1]), Double.parseDouble(lnglat[0]));
        Marker marker = new Marker(map);
        marker.setPosition(point);
        marker.setIcon(ContextCompat.getDrawable(this, icon));
        // The title is the matching address text, shown when the marker is tapped.
        marker.setTitle(body.optString(prefix + "_address"));
        // If upper_seal has no coordinate, the off_seal marker is the first one added and becomes
        // the center.
        if (map.getOverlays().isEmpty()) {
            map.getController().setZoom(15.0);
            map.getController().setCenter(point);
        }
        map.getOverlays().add(marker);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
