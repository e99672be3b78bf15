/*
 * Binds a list of string maps, one map per record, to rows inflated from R.layout.list_view for an
 * AdapterView. getView fills each row's text fields from fixed map keys. It hides the off-seal and
 * error rows when their addresses are empty and turns transport_status into a coloured status
 * badge. A tap on the badge goes back to the caller through ItemButtonClickListener with the row
 * position. The map and detail buttons start AbnormalDetailsActivity, MapActivity or
 * DetailsActivity, each passing batch_number and product_number from the same map.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

// 自定义适配器类
public class CustomAdapter extends BaseAdapter  {
    /**
     * Used both to inflate row layouts and to launch activities from the row buttons.
     */
    private Context context;
    /**
     * Held by reference, not copied; each map is one row, and getView reads keys such as
     * off_seal_address, err_address, state and transport_status from it.
     */
    private List<Map<String, String>> items;
    /**
     * May be null; the badge click checks it before calling onButtonClick.
     */
    private ItemButtonClickListener listener;

    public CustomAdapter(Context context, List<Map<String, String>> items, ItemButtonClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself as the id, so ids shift when rows are inserted or removed.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one and inflates only when none exists;
        // attachToRoot false leaves attaching to the AdapterView.
        if (null==convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view,parent,false);
        }
        // Applied on every bind: 20 pixels top and bottom, none at the sides.
        convertView.setPadding(0, 20, 0, 20);



        TextView name= convertView.findViewById(R.id.ysxx);
        TextView upper_seal_time= convertView.findViewById(R.id.sftime);
        TextView off_seal_time= convertView.findViewById(R.id.cftime);
        TextView upper_seal_address= convertView.findViewById(R.id.sfaddress);
        TextView off_seal_address= convertView.findViewById(R.id.cfaddress);

        LinearLayout line1= convertView.findViewById(R.id.line1);
        LinearLayout line2= convertView.findViewById(R.id.line2);
        LinearLayout line3= convertView.findViewById(R.id.line3);
        LinearLayout line4= convertView.findViewById(R.id.line4);
        TextView err_time= convertView.findViewById(R.id.escalation_time);
        TextView err_address= convertView.findViewById(R.id.escalation_address);
        TextView state= convertView.findViewById(R.id.ysstate);
        Button map= convertView.findViewById(R.id.map);
        Button detail= convertView.findViewById(R.id.detail);

        // Both branches set visibility because a recycled row keeps what its previous record left;
        // a row once hidden for an empty off-seal address would otherwise stay hidden for a record
        // that has one.
        if (items.get(position).get("off_seal_address").isEmpty()) {
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        else {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);

        }

        // Same rule for the error rows: an empty err_address hides line3 and line4, anything else
        // shows them.
        if (items.get(position).get("err_address").isEmpty()) {
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
        }
        else {
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);

        }

        name.setText(items.get(position).get("transport_carrier"));
        upper_seal_time.setText(items.get(position).get("upper_seal_time"));
        off_seal_time.setText(items.get(position).get("off_seal_time"));
        upper_seal_address.setText(items.get(position).get("upper_seal_address"));
        off_seal_address.setText(items.get(position).get("off_seal_address"));
        err_time.setText(items.get(position).get("err_time"));
        err_address.setText(items.get(position).get("err_address"));



        String record_state=items.get(position).get("state");
        String transport_status=items.get(position).get("transport_status");



        // Badge mapping: "1" normal, "2" time_fail, "3" timeout, "4" timeout2, where the last two
        // share state_shape3; null or any other value hides the badge. Each shown case sets
        // VISIBLE again because the recycled view may have been hidden.
        if (transport_status!=null){
            if (transport_status.equals("1")){
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.normal);
                state.setBackgroundResource(R.drawable.state_shape1);
            }
            else if (transport_status.equals("2")){
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.time_fail);
                state.setBackgroundResource(R.drawable.state_shape2);
            }
            else if (transport_status.equals("3")){
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.timeout);
                state.setBackgroundResource(R.drawable.state_shape3);
            }
            else if (transport_status.equals("4")){
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.timeout2);
                state.setBackgroundResource(R.drawable.state_shape3);
            }
            else {
                state.setVisibility(View.GONE);
            }
        }
        else {
            state.setVisibility(View.GONE);
        }

        // The label matches what the click below does: state "1" shows the escalation label, every
        // other state the map label.
        if (record_state.equals("1")){
            map.setText(R.string.escalation);
        }
        else {
            map.setText(R.string.mapsbtn);
        }
        // A new listener replaces the old one on every bind, so a reused view reports the position
        // it currently shows.
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(position);
                }
            }
        });

        // This uses record_state as captured at bind time, so the screen opened follows the record
        // shown on the row. State "1" opens AbnormalDetailsActivity and also passes state; anything
        // else opens MapActivity.
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (record_state.equals("1")){
                    Intent intent=new Intent(context, AbnormalDetailsActivity.class);
                    intent.putExtra("batch_number", items.get(position).get("batch_number"));
                    intent.putExtra("product_number", items.get(position).get("product_number"));
                    intent.putExtra("state", items.get(position).get("state"));
                    context.startActivity(intent);
                }
                else {
                    Intent intent=new Intent(context, MapActivity.class);
                    intent.putExtra("batch_number", items.get(position).get("batch_number"));
                    intent.putExtra("product_number", items.get(position).get("product_number"));
                    context.startActivity(intent);
                }

            }
        });

        // Opens DetailsActivity whatever the state; the two ids are looked up in items at click
        // time.
        detail.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, DetailsActivity.class);
                intent.putExtra("batch_number", items.get(position).get("batch_number"));
                intent.putExtra("product_number", items.get(position).get("product_number"));
                context.startActivity(intent);
            }
        });

        return convertView;

    }

}
