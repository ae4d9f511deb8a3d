/*
 * Shows one order's number, amount and line items, all taken from the launching Intent's extras,
 * without any network call. onCreate reads the isMember flag and the header values, parses the
 * orderItems extra as a JSON array into OrderItem objects in listOrderItems, and hands that list
 * and the flag to OrderItemsAdapter for the ListView. A malformed element shows a toast, and the
 * adapter is still set with whatever lines parsed before it.
 */
package com.seltavan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavan.adapters.OrderItemsAdapter;
import com.seltavan.models.OrderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the lines of one order, handed over by the Orders screen as extras
 */
public class OrderItems extends AppCompatActivity {
    /**
     * Filled once in onCreate. The adapter is given this same list instance.
     */
    List<OrderItem> listOrderItems = new ArrayList<>();
    ListView orderItemsListView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_items);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // A missing extra defaults to 0. The flag goes unchanged to the adapter; in the tests, 1
        // makes it show the member amounts.
        int isMember = intent.getIntExtra("isMember", 0);

        TextView orderNumber = findViewById(R.id.order_number);
        // A missing order number shows as Order #0. A missing amount string would be concatenated
        // as the text null after the label.
        orderNumber.setText("Order #" + intent.getIntExtra("orderNumber", 0));
        TextView orderAmount = findViewById(R.id.order_amount);
        orderAmount.setText("Amount : " + intent.getStringExtra("orderAmount"));

        orderItemsListView = findViewById(R.id.order_items_list_view);

        try {
            JSONArray items = new JSONArray(intent.getStringExtra("orderItems"));
            // Every element must carry each key read below: getInt and getString throw
            // JSONException on a missing key, which ends the loop at that element.
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj = items.getJSONObject(i);
                OrderItem orderItem = new OrderItem(obj.getInt("quantity"),
                        obj.getString("product_name"),
                        obj.getString("product_type"),
                        obj.getString("total_weight"),
                        obj.getString("changed_total_weight"),
                        obj.getString("total_amount"),
                        obj.getString("member_total_amount"),
                        obj.getString("changed_total_amount"),
                        obj.getString("changed_member_total_amount"),
                        obj.getString("unit"));
                listOrderItems.add(orderItem);
            }
        } catch (JSONException e) {
            // Lines parsed before the failing element stay in the list and are still shown.
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // The adapter is set after the try, so the list view gets one even when parsing failed,
        // possibly with no rows.
        orderItemsListView.setAdapter(new OrderItemsAdapter(this, listOrderItems, isMember));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and returns to the Orders list that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
