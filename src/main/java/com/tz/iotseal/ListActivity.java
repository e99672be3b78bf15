/*
 * Shows a paged list of seal transport records loaded from the server, in one of two modes chosen
 * by the "state" intent extra. In mode "1" the user types a carrier and submits it to get
 * generate_state 2 rows; in any other mode the list loads at once and can be narrowed by a begin
 * and end date picked in a calendar panel. Searches, pull-to-refresh and the date filter all reset
 * pagenum and the row lists, then call queryList. Scrolling to the bottom calls loadMoreData,
 * which requests the next page and appends it. The shared fields (pagenum, totalpages, q,
 * begindate, enddate and the two row lists) carry state between these calls and the asynchronous
 * response handler.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tz.iotseal.http.HttpUtil;
import com.tz.iotseal.http.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the header, filter and detail controls. It is also the
 * item-button listener given to each CustomAdapter, so row button taps come back to onButtonClick
 * with the row position.
 */
public class ListActivity extends AppCompatActivity implements View.OnClickListener, ItemButtonClickListener {

    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_SCAN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setToDefaults sets fontScale to 1. updateConfiguration applies it to these Resources
        // before setContentView inflates the layout, so the system text size is not applied to
        // this screen's text.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();  // 设置默认字体
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(configuration, metrics);
        setContentView(R.layout.seal_list);
        util.transparentNavBar(getWindow()); // 调用工具类方法
        util.transparentStatusBar(getWindow()); // 调用工具类方法
        // Passed to every request through HttpUtil.gethttp.
        preferences = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        listView=findViewById(R.id.listview);
         transport_carrier_view=findViewById(R.id.transport_carrier);
         swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        dateimg=findViewById(R.id.dateimg);
        dateimg.setOnClickListener(this);
        back=findViewById(R.id.back);
        back.setOnClickListener(this);


        Intent intent=getIntent();
        // state fixes the mode for the activity's whole lifetime: "1" is carrier search, any other
        // value is the date-filtered list.
        state=intent.getStringExtra("state");

        // Captured by the keyboard listener below to hide the soft keyboard once a search has been
        // sent.
        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

      calendarView=findViewById(R.id.calendarView);
       begintime=findViewById(R.id.begintime);
        begintime.setOnClickListener(this);
        endtime=findViewById(R.id.endtime);
        endtime.setOnClickListener(this);
        ok=findViewById(R.id.ok);
        ok1=findViewById(R.id.ok1);
        transport_time_difference=findViewById(R.id.transport_time_difference);
        estimate_time_difference=findViewById(R.id.estimate_time_difference);
        transportation_time=findViewById(R.id.transportation_time);
        planning_time=findViewById(R.id.planning_time);
        close=findViewById(R.id.close);
        close.setOnClickListener(this);
        ok.setOnClickListener(this);
        ok1.setOnClickListener(this);
        date=findViewById(R.id.date);
        date1=findViewById(R.id.date1);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // 设置对话框的标题和消息
        dialogBuilder.setTitle(R.string.warning);
        dialogBuilder.setMessage(R.string.Not_planning_time);
        // 设置对话框的按钮
        dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // 确定按钮的点击事件
            dialog.cancel();
        });
        // Built once here and shown by onButtonClick whenever the tapped row has no transport
        // status or status "2".
        dialog = dialogBuilder.create();
        transparent_view=findViewById(R.id.transparent_view);
        linedate=findViewById(R.id.linedate);
        loadingDialog=new LoadingDialog(this);
        search=findViewById(R.id.search);
        search.setOnClickListener(this);

        // In search mode nothing loads until a carrier is submitted. The date icon is hidden, so
        // the date panel and its ok button cannot be reached. In the other mode the first page
        // loads right away with empty begin and end dates.
        if (state.equals("1")){
            dateimg.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(this);
        }else {
            dateimg.setVisibility(View.VISIBLE);
            queryList();
        }
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // 获取选择的日期
// 将月份加上1，使得一月为1，二月为2，以此类推
                month += 1;

// 创建一个字符串来表示日期
                String selectedDate = year + "-" +
                        (month < 10 ? "0" + month : "" + month) + "-" +
                        (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth);
                // CalendarView months are zero-based, hence the +1 above, and both parts are
                // padded to two digits: month index 2 becomes "03" and day 7 becomes "07". num
                // picks the field. Begin gets 00:00:00 and end gets 23:59:59, so the range covers
                // both whole days. Picking a day only hides the calendar; the query runs when ok
                // is pressed.
                if (num.equals("0")){
                    begintime.setText(selectedDate);
                    begindate = selectedDate+" 00:00:00";
                    linedate.setVisibility(View.GONE);
                }else {
                    endtime.setText(selectedDate);
                    enddate = selectedDate+" 23:59:59";
                    linedate.setVisibility(View.GONE);
                }


            }
        });
        // Pull-to-refresh restarts from page 1 with fresh lists. The carrier text and any picked
        // dates are kept, because queryList reads them again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listItems = new ArrayList<>();
                listItemserr = new ArrayList<>();
                pagenum = 1;
                queryList();
            }
        });

        // 设置软键盘搜索按钮的点击监听器
        transport_carrier_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's send action or an Enter key press.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // For a key event only the ACTION_UP half runs the query, so one Enter press
                    // does not query twice. Both halves still return true, so the editor treats
                    // the key as consumed.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        listItems = new ArrayList<>();
                        listItemserr = new ArrayList<>();
                        pagenum = 1;
                        // 处理完成后，可以在这里进行一些操作
                        queryList();
                        // 如果需要关闭软键盘，可以调用以下代码
                        imm.hideSoftInputFromWindow(transport_carrier_view.getWindowToken(), 0);
                    }
                    // 返回 true 表示已经消耗了该事件
                    return true;
                }
                // 返回 false 表示未消耗该事件，可以继续传递给其他监听器或默认处理器
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page once scrolling stops with the last row visible.
                // loadMoreData ignores this when no further page exists.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    // 滑动到底部时加载更多数据
                    loadMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }
    /**
     * totalpages comes from the last successful response and starts at 0, so nothing loads before
     * the first page arrives. Example: with totalpages 3, reaching the bottom moves pagenum from 1
     * to 2, then to 3, then stops. The new page's rows are appended to the current lists rather
     * than replacing them.
     */
    private void loadMoreData() {
        // 执行加载更多数据的逻辑
        if (pagenum<totalpages){
        	pagenum++;
        	queryList();
        }
    }


    private String state="";
    public int pagesize = 10;
    /**
     * One-based page number sent with each request. It is reset to 1 by every new search, refresh
     * or date filter.
     */
    public int pagenum = 1;
    public String transport_carrier ="";
    /**
     * listItems holds the rows shown outside search mode, and listItemserr holds the rows shown in
     * search mode. Both grow across pages and are replaced by new empty lists whenever a query
     * starts over.
     */
    private List<Map<String, String>> listItems=new ArrayList<>();
    private List<Map<String, String>> listItemserr=new ArrayList<>();
    /**
     * Reads the carrier text on every call, picks the endpoint and generate_state by mode, and
     * sends one page request. The response is parsed into row maps and bound to listView in the
     * callback. Callers that start a new query set pagenum to 1 and replace the lists before
     * calling.
     */
    public void queryList(){
        transport_carrier=transport_carrier_view.getText().toString();
        String url="";
        String generate_state="";
          if (state.equals("1")){
            url="app_produce_list";
              // No request is sent for an empty carrier, so no loading dialog is shown and a
              // pull-to-refresh indicator is stopped.
              if (transport_carrier.isEmpty()){
                  swipeRefreshLayout.setRefreshing(false);
                  util.toast(R.string.shipping_information_empty,this);
                  return;
              }
              // Search mode calls app_produce_list with generate_state 2. The other mode calls
              // app_produce_list_user with an empty generate_state and relies on the date range.
              generate_state="2";
          }else {
              url="app_produce_list_user";
                generate_state="";
          }
          loadingDialog.showLoading();
          // The typed carrier is URL-encoded so that spaces, '&' or '=' stay in its value. begindate
          // and enddate are set by the calendar and are empty until a date is picked.
          String params= "&pagesize=" + pagesize+ "&pagenum=" + pagenum+ "&begin_date=" + begindate+ "&end_date=" + enddate+ "&transport_carrier=" + Uri.encode(transport_carrier)+ "&generate_state=" + generate_state;
            try {
                // View updates in both callbacks are posted with runOnUiThread.
                HttpUtil.gethttp(preferences, url, params, getApplicationContext(), new NetworkCallback<ArrayList<String>>() {
                    @Override
                    public void onGetSuccess(String response) {

                        String errcode="";

                        try {
                            // head and body are read with getString and parsed again. This accepts
                            // either a nested object or a JSON text string for each.
                            JSONObject responseBody = new JSONObject(response);
                            JSONObject head=new JSONObject(responseBody.getString("head"));
                            errcode=head.getString("errcode");
                            // The spinner is hidden only after "head" parses.
                            loadingDialog.hideLoading();
                            // On "0000", q takes the body's raw row JSON and totalpages takes the
                            // page count that loadMoreData compares against. A body without
                            // totalpages throws here.
                            if (errcode.equals("0000")){
                                JSONObject body=new JSONObject(responseBody.getString("body"));
                                if (body.has("q")){
                                    q=body.getString("q");
                                }else {
                                    q="";
                                    util.toast(R.string.nodate,ListActivity.this);
                                }

                                totalpages=body.getInt("totalpages");
                            }else if (errcode.equals("80006")){
                                q="";
                            } else {
                                // Any error code other than "0000" or "80006" drops the
                                // accumulated rows and clears q, so the UI block shows no rows.
                                listItems = new ArrayList<>();
                                listItemserr = new ArrayList<>();
                                q="";
                                util.toast(R.string.fail,ListActivity.this);
                            }
                        } catch (JSONException e) {
                            // A response that does not have this JSON shape is rethrown as an
                            // unchecked exception, so the UI block below never runs for it.
                            throw new RuntimeException(e);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                // q holds this response's rows. A response without "q", error
                                // code "80006" and any other error clear it, so the empty-list
                                // branch runs.
                                if (q == null || q.isEmpty()){
                                    CustomAdapter adapter = new CustomAdapter(ListActivity.this,  new ArrayList<>(), ListActivity.this);
                                    listView.setAdapter(adapter);
                                    Toast.makeText(ListActivity.this, R.string.nodate, Toast.LENGTH_LONG).show();
                                }else {
                                    JSONArray jsonArray;
                                    try {
                                        // q may hold an array or a single object. A lone object is
                                        // wrapped in a one-element array so the loop below handles
                                        // both the same way.
                                        jsonArray=new JSONArray(q);
                                    } catch (JSONException e) {
                                        // 尝试将 JSON 字符串解析为单个 JSONObject 对象
                                        JSONObject singleObject;
                                        try {
                                            singleObject = new JSONObject(q);
                                        } catch (JSONException ex) {
                                            throw new RuntimeException(ex);
                                        }
                                        // 如果解析成功，我们将其放入一个 JSONArray 对象中
                                        jsonArray = new JSONArray();
                                        jsonArray.put(singleObject);

                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = jsonArray.getJSONObject(i);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                        Map<String, String> itemData = new HashMap<>();
                                        try {
                                            // Rows whose generate_state is "1" are skipped, and
                                            // getString throws if a row lacks generate_state. Only
                                            // keys that are present are copied, so map lookups for
                                            // missing fields return null, which onButtonClick
                                            // checks for transport_status.
                                            if (!jsonObject.getString("generate_state").equals("1")){

                                                if (jsonObject.has("transport_carrier")) {
                                                    itemData.put("transport_carrier", jsonObject.getString("transport_carrier")); // 添加其他属性
                                                }
                                                if (jsonObject.has("upper_seal_time")) {
                                                    itemData.put("upper_seal_time", jsonObject.getString("upper_seal_time")); // 添加其他属性
                                                }
                                                if (jsonObject.has("off_seal_time")) {
                                                    itemData.put("off_seal_time", jsonObject.getString("off_seal_time")); // 添加其他属性
                                                }

                                                if (jsonObject.has("upper_seal_address")) {
                                                    itemData.put("upper_seal_address", jsonObject.getString("upper_seal_address")); // 添加其他属性
                                                }

                                                if (jsonObject.has("off_seal_address")) {
                                                    itemData.put("off_seal_address", jsonObject.getString("off_seal_address")); // 添加其他属性
                                                }
                                                if (jsonObject.has("off_seal_address_coordinate")) {
                                                    itemData.put("off_seal_address_coordinate", jsonObject.getString("off_seal_address_coordinate")); // 添加其他属性
                                                }
                                                if (jsonObject.has("upper_seal_address_coordinate")) {
                                                    itemData.put("upper_seal_address_coordinate", jsonObject.getString("upper_seal_address_coordinate")); // 添加其他属性
                                                }

                                                //订单号
                                                if (jsonObject.has("batch_number")) {
                                                    itemData.put("batch_number", jsonObject.getString("batch_number")); // 添加其他属性
                                                }
                                                //产品名称
                                                if (jsonObject.has("product_number")) {
                                                    itemData.put("product_number", jsonObject.getString("product_number")); // 添加其他属性
                                                }
                                                if (jsonObject.has("err_address_coordinate")) {
                                                    itemData.put("err_address_coordinate", jsonObject.getString("err_address_coordinate")); // 添加其他属性
                                                }

                                                if (jsonObject.has("err_address")) {
                                                    itemData.put("err_address", jsonObject.getString("err_address")); // 添加其他属性
                                                }

                                                if (jsonObject.has("err_time")) {
                                                    itemData.put("err_time", jsonObject.getString("err_time")); // 添加其他属性
                                                }

                                                if (jsonObject.has("transport_status")) {
                                                    itemData.put("transport_status", jsonObject.getString("transport_status")); // 添加其他属性
                                                }
                                                if (jsonObject.has("transport_estimate_time")) {
                                                    itemData.put("transport_estimate_time", jsonObject.getString("transport_estimate_time")); // 添加其他属性
                                                }



                                                if (jsonObject.has("transport_time_difference")) {
                                                    itemData.put("transport_time_difference", jsonObject.getString("transport_time_difference")); // 添加其他属性
                                                }

                                                if (jsonObject.has("estimate_time_difference")) {
                                                    itemData.put("estimate_time_difference", jsonObject.getString("estimate_time_difference")); // 添加其他属性
                                                }

                                                if (jsonObject.has("transport_time")) {
                                                    itemData.put("transport_time", jsonObject.getString("transport_time")); // 添加其他属性
                                                }

                                                // Every kept row records the mode, which makes the
                                                // map non-empty, so the check below always passes
                                                // for it.
                                                itemData.put("state", state); // 添加其他属性
                                                if (!itemData.isEmpty()) {
                                                    // In search mode, rows with generate_state "2" go to
                                                    // listItemserr. Every other kept row goes to
                                                    // listItems, which search mode does not display.
                                                    if (state.equals("1") && jsonObject.getString("generate_state").equals("2")){
                                                        listItemserr.add(itemData);
                                                    }else {
                                                        listItems.add(itemData);
                                                    }

                                                }
                                            }
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }

                                    }
                                    Log.e("********************************888",listItems.toString());
                                    // Page 1, or a list that has no adapter yet, always binds a
                                    // new adapter in the branches below.
                                    if (pagenum>1 && listView.getAdapter()!=null){
                                        // 下一页已追加到当前适配器的列表：只刷新，保持滚动位置
                                        ((CustomAdapter) listView.getAdapter()).notifyDataSetChanged();
                                    }else if (state.equals("1")){
                                        // In search mode an empty result leaves the previous
                                        // adapter in place and only shows a toast.
                                        if (listItemserr.size()>0){
                                            CustomAdapter adapter = new CustomAdapter(ListActivity.this,   listItemserr, ListActivity.this);
                                            listView.setAdapter(adapter);
                                        }else {
                                            Toast.makeText(ListActivity.this, R.string.nodate, Toast.LENGTH_LONG).show();
                                        }

                                    }else {
                                        // Outside search mode an empty result binds an empty
                                        // adapter, which clears the rows on screen.
                                        if (listItems.size()>0){
                                            CustomAdapter adapter = new CustomAdapter(ListActivity.this,   listItems, ListActivity.this);
                                            listView.setAdapter(adapter);
                                        }else {
                                            CustomAdapter adapter = new CustomAdapter(ListActivity.this,  new ArrayList<>(), ListActivity.this);
                                            listView.setAdapter(adapter);
                                            Toast.makeText(ListActivity.this, R.string.nodate, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onGetFail(Exception e) {
                        // A failed request leaves the lists, pagenum, q and totalpages unchanged;
                        // it only stops the spinner and the refresh indicator.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // HttpUtil 已提示网络失败
                                loadingDialog.hideLoading();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });

            } catch (PackageManager.NameNotFoundException e) {
                // gethttp declares NameNotFoundException, which is rethrown unchecked here.
                throw new RuntimeException(e);
            }


    }
    /**
     * Raw JSON text of the latest response's rows, either an array or one object, or "" when the
     * response has none.
     */
    public String q;
    private String begindate="";
    private String enddate="";
    /**
     * "0" when the begin field opened the calendar and "1" when the end field did; the date
     * listener reads it to know which field to fill.
     */
    private  String num="0";
    public TextView planning_time,estimate_time_difference,transportation_time,transport_time_difference;
    public AlertDialog dialog;

    private Button close,ok,ok1;
    private TextView begintime,endtime;
    private LinearLayout linedate,date1;
    private CalendarView calendarView;
    private View transparent_view;
    public ImageView search,back;
    public ImageView dateimg;
    private LinearLayout date;
    private SwipeRefreshLayout swipeRefreshLayout;
    public LoadingDialog loadingDialog;
    public SharedPreferences preferences;
    public ListView listView;
    public EditText transport_carrier_view;
    /**
     * Page count from the last "0000" response; it bounds loadMoreData.
     */
    public int totalpages=0;


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Opens the date filter panel over the list.
            case R.id.dateimg:
                //弹出筛选窗口
                date.setVisibility(View.VISIBLE);
                transparent_view.setVisibility(View.VISIBLE);
                // The overlay swallows every touch that reaches it, so the list beneath cannot be
                // scrolled or tapped until close, ok or ok1 hides it.
                transparent_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return true;
                    }
                });

                break;
            case R.id.back:
                finish();
                break;
            // close hides the panels but keeps any picked dates, which the next refresh or scroll
            // query still sends.
            case R.id.close:
                linedate.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                transparent_view.setVisibility(View.GONE);
                break;
            // The begin and end fields share one calendar; num records which of them opened it.
            case R.id.begintime:
                num="0";
                linedate.setVisibility(View.VISIBLE);
                break;
            case R.id.endtime:
                num="1";
                linedate.setVisibility(View.VISIBLE);
                break;
            case R.id.search:
                transport_carrier=transport_carrier_view.getText().toString();
                // An empty carrier is stopped here with a short toast. queryList checks again for
                // refresh and the keyboard action, which reach it without passing this case.
                if (transport_carrier.isEmpty()){
                    Toast.makeText(ListActivity.this, getString(R.string.shipping_information_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                listItems = new ArrayList<>();
                listItemserr = new ArrayList<>();
                pagenum = 1;
                queryList();

                break;
            // ok applies the date range and reloads from page 1. Only listItems is reset, because
            // this panel is reachable only outside search mode, where listItemserr is not shown.
            case R.id.ok:
                linedate.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                transparent_view.setVisibility(View.GONE);
                listItems = new ArrayList<>();
                pagenum = 1;
                queryList();
                break;
            // ok1 closes the time detail panel that onButtonClick opened.
            case R.id.ok1:
                transparent_view.setVisibility(View.GONE);
                date1.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * position indexes the list the adapter shows: listItemserr in search mode, else listItems.
     */
    @Override
    public void onButtonClick(int position) {
        List<Map<String, String>> listItems = state.equals("1") ? listItemserr : this.listItems;
        String transport_estimate_time = listItems.get(position).get("transport_estimate_time");
        String transport_time = listItems.get(position).get("transport_time");
        String transport_time_difference = listItems.get(position).get("transport_time_difference");
        String transport_status= listItems.get(position).get("transport_status");
        // A missing transport_status, or status "2", shows the prebuilt warning dialog instead of
        // details. Otherwise transport_estimate_time, transport_time and transport_time_difference
        // must be integer strings, because parseInt throws on null or non-numeric text.
        if (transport_status==null||transport_status.equals("2")){
            dialog.show();
        }else {
            transparent_view.setVisibility(View.VISIBLE);
            date1.setVisibility(View.VISIBLE);
            // Minutes over 60 are split into hours and remainder: 135 gives 2h 15min. A value of
            // 60 or less is shown as plain minutes, so 60 stays "60min". The same rule applies to
            // the two values below.
            if (Integer.parseInt(transport_estimate_time)>60){
                int residue=Integer.parseInt(transport_estimate_time)%60;
                int hour=Integer.parseInt(transport_estimate_time)/60;
                planning_time.setText(hour+"h "+residue+"min");

            }else {
                planning_time.setText(listItems.get(position).get("transport_estimate_time")+"min");
            }

            if (Integer.parseInt(transport_time)>60){
                int residue=Integer.parseInt(transport_time)%60;
                int hour=Integer.parseInt(transport_time)/60;
                transportation_time.setText(hour+"h "+residue+"min");

            }else {
                transportation_time.setText(listItems.get(position).get("transport_time")+"min");
            }
            if (Integer.parseInt(transport_time_difference)>60){
                int residue=Integer.parseInt(transport_time_difference)%60;
                int hour=Integer.parseInt(transport_time_difference)/60;
                this.transport_time_difference.setText(hour+"h "+residue+"min");
            }else {
                this.transport_time_difference.setText(listItems.get(position).get("transport_time_difference")+"min");
            }
            // estimate_time_difference is shown as received with "min" appended; it is not parsed
            // or split into hours.
            estimate_time_difference.setText(listItems.get(position).get("estimate_time_difference")+"min");



        }


    }


}
